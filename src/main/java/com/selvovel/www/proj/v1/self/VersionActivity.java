/*
 * Shows the update notes for the Apk passed under "key_apk", downloads the package on request and
 * then opens the system installer. The download runs on a worker thread that streams the response
 * body into xceo.apk in external storage. It sends percentage text and button state back to the
 * main thread through handler posts. After the stream ends, update clears the "_XIN" preferences
 * and starts an ACTION_VIEW intent on that file with the package-archive MIME type.
 */
package com.selvovel.www.proj.v1.self;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;
import com.selvovel.www.util.cookie.PersistentCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionActivity extends BaseActivity {

	private TextView desc;
	private Button updateBtn;
	private ProgressBar progressBar;
	private TextView progress_bar_text;
	/**
	 * Created on the main thread with the activity; the download thread posts all its label and
	 * button changes here.
	 */
	private Handler handler = new Handler();
	private Apk apk;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() returns null for an intent without extras, so this screen must be started
		// with the bundle SelfFragment builds.
		apk = (Apk) intent.getExtras().getSerializable("key_apk");
		setContentView(R.layout.version_layout);
		
		initView();
		initEvent();
	}
	
	private void initView(){
		desc = (TextView) findViewById(R.id.update_desc);
		updateBtn = (Button) findViewById(R.id.down_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
		progress_bar_text = (TextView) findViewById(R.id.progress_bar_text);
		desc.setText(apk.getMemo());
	}
	
	private void initEvent(){
		updateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The file is written to external storage, so the download starts only when that
				// storage is mounted. The button is made unclickable first so a second tap cannot
				// start a second download.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String url = apk.getFilePath();
					updateBtn.setClickable(false);
					updateBtn.setText("下载中,请稍候..");
					downFile(url);
				} else {
					updateBtn.setClickable(true);
					updateBtn.setText("下载");
					SFToast.makeText(getApplicationContext(), "未发现存储卡,下载停止",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * 从服务器下载文件
	 * 
	 * @param url
	 */
	private void downFile(final String url) {
		progressBar.setVisibility(View.VISIBLE);
		progress_bar_text.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				DefaultHttpClient client = new DefaultHttpClient();
				// The server-side path from the Apk goes through CommUtils.encode before it is
				// appended as the filePath query parameter.
				String encodeUrl = CommUtils.encode(url);
				HttpGet get = new HttpGet(
						"http://apk.example/sys/apk/download.do?filePath="
								+ encodeUrl);
				InputStream input = null;
				FileOutputStream fileOutputStream = null;
				try {
					PersistentCookieStore cookieStore = new PersistentCookieStore(VersionActivity.this);  
			        client.setCookieStore(cookieStore);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The length is used only to compute the percentage; the loop itself reads
					// until read() returns -1.
					long length = entity.getContentLength();
					input = entity.getContent();
					if (input != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(), "xceo.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int ch = 0;
						int count = 0;
						while ((ch = input.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, ch);
							count += ch;
							if (length != 0) {
								// The float cast keeps the division from truncating. For example,
								// 51200 of 102400 bytes gives 0.5 * 100 = 50.
								final int iprocess = (int) (((float) count / length) * 100);
								progressBar.setProgress(iprocess);
								handler.post(new Runnable() {
									@Override
									public void run() {
										progress_bar_text.setText(new StringBuilder(String.valueOf(iprocess)).append("%").toString());
									}
								});
								// Reaching 100 percent puts the button back into its clickable
								// "download" state.
								if (iprocess == 100) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											updateBtn.setClickable(true);
											updateBtn.setText("下载");
										}
									});
								}
							}
						}
					}
					// This is reached only when the read loop ends without an exception; any
					// failure skips the installer and resets the button instead.
					down();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("err", e.getMessage(), e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateBtn.setClickable(true);
							updateBtn.setText("下载");
						}
					});
				} finally {
					// The finally block flushes and closes the output on both success and failure,
					// and ignores close errors.
					if (fileOutputStream != null) {
						try {
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (IOException e) {
						}
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();
	}

	/**
	 * 下载完成,展示安装界面
	 */
	private void down() {
		update();
	}

	/**
	 * 安装新版本
	 */
	private void update() {
		SharedPreferences preferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// This wipes the same "_XIN" file that SelfFragment reads the user name and mobile from.
		editor.clear().commit();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "xceo.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
