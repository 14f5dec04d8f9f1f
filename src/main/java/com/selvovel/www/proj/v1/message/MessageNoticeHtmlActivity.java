/*
 * Shows notices inside a WebView page that calls back into the app to fetch them. onCreate calls
 * dbManager.updateById for the notice entry, shows a progress dialog, enables JavaScript, exposes
 * NotifyPlugin to the page as "notice" and loads the page. When page script calls
 * notice.showNotifyMsg, the plugin fetches notices on a new thread. Back on the UI thread, it
 * dismisses the dialog and then either hands the whole JSON response to the page's show function
 * or shows msg_show_layout.
 */
package com.selvovel.www.proj.v1.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.SFToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知Html页面
 */
public class MessageNoticeHtmlActivity extends BaseActivity{
	
	private WebView webView;
	private HttpService httpService;
	private SFProgressDialog sfProgressDialog;
	private DBManager dbManager;
	
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	/**展示错误信息布局**/
	private LinearLayout msg_show_layout;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpService = new HttpService(this);
		setContentView(R.layout.notice_html_main);
		
		webView = (WebView)findViewById(R.id.notice_webView);
		dbManager = new DBManager(this);
		dbManager.updateById(DatabaseHelper.MESSAGE_NOTICE);
		// Only showNotifyMsg dismisses this dialog, so it stays up until the page calls that
		// method.
		sfProgressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("消息通知");
		
		msg_show_layout = (LinearLayout)findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		
		webView.getSettings().setJavaScriptEnabled(true);//启用js  
		// On API 17 and later, page script can reach only methods annotated with
		// JavascriptInterface. The page sees this object as window.notice.
		webView.addJavascriptInterface(new NotifyPlugin(), "notice");
		webView.loadUrl("https://app.example/proj/notice/index.html");
		// This override only defers to the default alert handling.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	
	
	
	/**
	 * 消息通知插件
	 */
	private final class NotifyPlugin{
		
		public NotifyPlugin(){}
		
		/**
		 * The WebView invokes this on its own background thread, not the UI thread. Every view and
		 * dialog change is therefore posted with runOnUiThread.
		 */
		@JavascriptInterface
		public void showNotifyMsg(){
			new Thread(new Runnable() {
				public void run() {
					try {
						final String json = httpService.findNotices();
						MessageNoticeHtmlActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								try{
									if(sfProgressDialog != null){
										sfProgressDialog.dismiss();
									}
									JSONObject obj = new JSONObject(json);
									// The page is shown only when state is 0 and data holds at
									// least one item. A non-zero state, an empty array or
									// unparsable JSON all show msg_show_layout instead.
									if(obj.getInt("state")==0){
										JSONArray array = obj.getJSONArray("data");
										if(array.length() > 0){
											// The response object is inlined as a JavaScript
											// literal argument, e.g.
											// show({"state":0,"data":[...]}).
											webView.loadUrl("javascript:show("+obj.toString()+")");
											webView.setVisibility(View.VISIBLE);
											msg_show_layout.setVisibility(View.GONE);
										}else{
											webView.setVisibility(View.GONE);
											msg_show_layout.setVisibility(View.VISIBLE);
										}
									}else{
										webView.setVisibility(View.GONE);
										msg_show_layout.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									webView.setVisibility(View.GONE);
									msg_show_layout.setVisibility(View.VISIBLE);
								}
							}
						});
					} catch (Exception e) {
						// A network failure dismisses the dialog and shows a toast. It leaves the
						// visibility of both the WebView and msg_show_layout unchanged.
						e.printStackTrace();
						MessageNoticeHtmlActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if(sfProgressDialog != null){
									sfProgressDialog.dismiss();
								}
								SFToast.makeText(MessageNoticeHtmlActivity.this, "请求出错,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				};
			}).start();
		}
		
	}
}
