/*
 * Opens a local file in another app by guessing its MIME type from the extension and sending an
 * ACTION_VIEW intent with a file Uri. If no app accepts it, a short SFToast is shown instead of
 * letting the exception escape.
 */
package com.selvovel.www.proj.v1.res.mime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selvovel.www.util.SFToast;

import java.io.File;

/**
 * 打开本地文件
 */
public class IntentBuilder {

	/**
	 * 按扩展名取 MIME 类型,用 file:// 地址交给系统打开(targetSdk 23)
	 */
	public static void viewFile(Context context, String filePath) {
		String type = null;
		int index = filePath.lastIndexOf('.');
		if (index >= 0) {
			String ext = filePath.substring(index + 1).toLowerCase();
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SFToast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

}
