// Stand-in for the ShareSDK share service (cn.sharesdk.onekeyshare.OnekeyShare), which no registry
// serves. It keeps what was set, and show() hands it on as a plain Intent.ACTION_SEND chooser, as
// sharing does on a phone without the SDK.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		StringBuilder sb = new StringBuilder();
		if (title != null) {
			sb.append(title);
		}
		if (text != null) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(text);
		}
		if (url != null) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		context.startActivity(Intent.createChooser(send, title));
	}

}
