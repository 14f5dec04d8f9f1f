/*
 * Shows one file passed in the intent, makes sure a local copy exists in a folder on external
 * storage, and opens it with a viewer. onCreate fills the header from the ResFile extra. It then
 * opens the file at once if it is already on disk, or else starts downLoadFile, and the file icon
 * repeats that check on every tap. downLoadFile streams the HTTP body on a worker thread using
 * cookies from PersistentCookieStore, posts percentage text to the UI through handler, and opens
 * the file at 100%. A failed or short transfer deletes the partial file, so a later tap retries
 * instead of opening a truncated copy.
 */
package com.selvovel.www.proj.v1.res;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.res.mime.IntentBuilder;
import com.selvovel.www.util.SFToast;
import com.selvovel.www.util.cookie.PersistentCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 查看文件
 * 
 */
@SuppressLint("HandlerLeak")
public class FileOpenActivity extends BaseActivity {

	private final static String DB_NM = "xin";
	private TextView fileIamge; // 文件图标
	private TextView file_name; // 文件名称
	private ProgressBar file_download_bar; // 下载进度条
	private LinearLayout title_bar_back; // 标题栏 返回键
	private TextView progress_lv;
	private TextView titlebar_title; // 标题

	private String filePath = "";
	/**
	 * Counts back presses since the last resume: the first press only warns, and the second
	 * finishes the activity.
	 */
	private int onload = 0; // 退出次数
	private File directory;
	private ResFile file; // 当前点击的文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_file_open);
		this.fileIamge = (TextView) this.findViewById(R.id.file_image);
		this.file_name = (TextView) this.findViewById(R.id.file_name);
		this.file_download_bar = (ProgressBar) this
				.findViewById(R.id.file_download_bar);
		this.title_bar_back = (LinearLayout) this
				.findViewById(R.id.title_bar_back);
		this.progress_lv = (TextView) this.findViewById(R.id.progress_lv);

		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);

		// The caller must put a ResFile under "file". It is read with no null check and drives the
		// icon, the name and the download target.
		file = (ResFile) this.getIntent().getSerializableExtra("file");
		fileIamge.setBackgroundResource(file.getResourceId());
		file_name.setText(file.getFileName());
		titlebar_title.setText("下载文件");
		// 先判断是否有SD卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			// The download folder is the DB_NM subfolder of the external storage root, and mkdirs
			// creates it on first use.
			filePath = sdDir.getAbsolutePath() + File.separator + DB_NM;
			directory = new File(filePath);
			if (!directory.exists())
				directory.mkdirs();
			final String url = "http://files.example/res/download.do?f.id="
					+ (file.getId());

			// The local copy is named after the server-side file name, so any existing file of
			// that name counts as downloaded, with no size or content check.
			final File f = new File(filePath + File.separator
					+ file.getFileName());
			if (f.exists()) {
				file_name.setText(file.getFileName() + "(已下载)");
				IntentBuilder.viewFile(this, f.getAbsolutePath());
			} else {
				// 下载
				downLoadFile(url,file.getFileName());
			}

			// The listener captures the same File, so every tap checks the disk again; after a
			// finished download, a tap opens the file instead of fetching it again.
			fileIamge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果文件存在，就打开文件
					if (f.exists()) {
						IntentBuilder.viewFile(FileOpenActivity.this,
								f.getAbsolutePath());
					} else {
						// 下载文件
						downLoadFile(url,file.getFileName());
					}
				}
			});
		} else {
			SFToast.makeText(this, "没用发现存储卡,下载停止", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private class DowloadListener implements View.OnClickListener {
		private String downUrl;
		private String fileName;

		public DowloadListener(String downUrl, String fileName) {
			this.downUrl = downUrl;
			this.fileName = fileName;
		}

		@Override
		public void onClick(View v) {
			// 判断是否有sd card
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				downLoadFile(downUrl, fileName);
			} else {
				Toast.makeText(getApplicationContext(), "未发现存储卡,下载停止",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 下载文件
	 */
	private void downLoadFile(final String url, final String fileName) {
		// 显示下载进度
		file_download_bar.setVisibility(View.VISIBLE);
		progress_lv.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				// cookie
				PersistentCookieStore cookieStore = new PersistentCookieStore(
						FileOpenActivity.this);
				client.setCookieStore(cookieStore);

				FileOutputStream fout = null;
				File partial = null;
				try {
					HttpResponse response = client.execute(get);
					// Any status other than 200 becomes an IOException before a file is created,
					// so error bodies are never written to disk.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("HTTP status "
								+ response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					// The content length drives both the percentage and the completeness check; a
					// non-positive length skips both.
					final long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(directory, fileName);
						// The canonical-path check rejects a name such as "../x", or one whose
						// separators resolve outside directory, before the file is opened for
						// writing.
						if (!isInsideDirectory(directory, file)) {
							throw new IOException("Invalid file name: " + fileName);
						}
						fout = new FileOutputStream(file);
						// partial marks the file for deletion in finally. It is cleared only after
						// the whole body was read and checked, so any exception leaves it set.
						partial = file;
						byte[] b = new byte[1024];
						int charb = -1;
						int count = 0; // 已经下载
						while ((charb = is.read(b)) != -1) {
							fout.write(b, 0, charb);
							count += charb;
							int iprocess = 0;
							if (length != 0l) {
								// The percentage is count / length * 100 in float, truncated; for
								// example, 512 of 2048 bytes gives 25. It is exactly 100 only once
								// count equals length.
								iprocess = (int) (((float) count / length * 100));
								file_download_bar.setProgress(iprocess);
								final int process = iprocess;
								// handler is created with the activity on the main thread, so the
								// text update and the open-on-completion run there.
								handler.post(new Runnable() {
									@Override
									public void run() {
										progress_lv.setText(process + "%");
										// Reaching 100 on the last chunk is what opens the copy;
										// filePath plus fileName names the same file written
										// above.
										if (process == 100) {
											// 完成，打开文件
											IntentBuilder.viewFile(
													FileOpenActivity.this,
													filePath + File.separator
															+ fileName);
										}
									}
								});
							}
						}
						// A body shorter than the declared length throws here, so finally deletes
						// the partial file.
						if (length > 0 && count < length) {
							throw new IOException("Incomplete download");
						}
					}
					partial = null;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("err", e.getMessage(), e);
				} finally {
					// The stream is closed before the partial copy is deleted.
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("err", e.getMessage(), e);
						}
					}
					if (partial != null) {
						partial.delete();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	private Handler handler = new Handler() {
	};

	private static boolean isInsideDirectory(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator stops a sibling such as xin2/a from passing as inside xin; the
		// folder itself also fails, because its path lacks the trailing separator.
		return targetPath.startsWith(basePath + File.separator);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means that leaving and coming back starts the two-press sequence over.
		this.onload = 0;
	}

	@Override
	public void onBackPressed() {
		if (onload == 0) {
			SFToast.makeText(this, "再点击一次关闭窗口", Toast.LENGTH_SHORT).show();
			onload++;
		} else {
			finish();
		}
	}

}
