/*
 * Shows one partner's name, mobile and ID card from the UserEntity in the intent, and offers call,
 * SMS and delete actions. When getToAuth is non-zero and a file path is present, downFile fetches
 * the card image on a worker thread and sends message 200. The handler then reads the file through
 * loadImageFromUrlNew and copy and sets it as the image background. The delete action is visible
 * only to the user whose stored "user_id" equals the partner's creator id. Confirming it runs
 * deleteUser on a worker thread and reports back through message 400 or 500, and both close the
 * screen.
 */
package com.selvovel.www.proj.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.HttpUtil;
import com.selvovel.www.util.SFToast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 合伙人信息
 */
public class HehuorenInfoActivity extends BaseActivity {

	private TextView hehuoren_card_2;
	private TextView hehuoren_name_2;
	private TextView hehuoren_mobile_2;
	private TextView hehouren_caller_btn, hehuoren_sms_btn;
	/** 标题设置 **/
	private TextView titlebar_title;
	private LinearLayout title_bar_back;
	private ImageView cardView;// 图片显示区域

	private UserEntity user;

	private HttpService httpService;
	private TextView delete_user_btn;
	private LinearLayout delete_user_btn_layout;
	private SharedPreferences sharedPreferences;
	/**
	 * Read from the "_XIN" preferences and defaults to 0, so with no stored id the delete layout
	 * shows only for a partner whose creator id is also 0.
	 */
	private int createUserId = 0;// 当前用户
	/**
	 * Buffer size for both buffered streams in loadImageFromUrlNew; the copy loop itself still
	 * moves 256 bytes at a time.
	 */
	private static final int BUFFER_IO_SIZE = 80000;// 图片流

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.hehuoren_infor);
		this.sharedPreferences = this.getSharedPreferences("_XIN", MODE_PRIVATE);
		this.createUserId = this.sharedPreferences.getInt("user_id", 0);
		this.httpService = new HttpService(this);
		this.user = (UserEntity) this.getIntent().getSerializableExtra("user_key");
		this.title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		this.titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		this.titlebar_title.setText("合伙人信息");
		this.title_bar_back.setVisibility(View.VISIBLE);
		initView();
		initEvent();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		this.hehuoren_name_2 = (TextView) this.findViewById(R.id.hehuoren_name_2);
		this.hehuoren_mobile_2 = (TextView) this.findViewById(R.id.hehuoren_mobile_2);
		this.hehuoren_card_2 = (TextView) this.findViewById(R.id.hehuoren_card_2);
		this.cardView = (ImageView) this.findViewById(R.id.hehuoren_image_s);
		this.hehouren_caller_btn = (TextView) this.findViewById(R.id.hehouren_caller_btn);
		this.hehuoren_sms_btn = (TextView) this.findViewById(R.id.hehuoren_sms_btn);
		this.delete_user_btn = (TextView) this.findViewById(R.id.delete_user_btn);
		this.delete_user_btn_layout = (LinearLayout) this.findViewById(R.id.delete_user_btn_layout);

		this.hehuoren_name_2.setText(user.getRealName());
		this.hehuoren_mobile_2.setText(user.getMobile());
		this.hehuoren_card_2.setText(user.getIdCard());

		// A toAuth of 0 hides the card image and skips the download. Any other value shows the
		// view, but a download starts only when the file path passes CommUtils.isNotNull.
		if (this.user.getToAuth() == 0) {
			this.cardView.setVisibility(View.GONE);
		} else {
			this.cardView.setVisibility(View.VISIBLE);
			if (CommUtils.isNotNull(this.user.getFilePath())) {
				this.downFile("http://app.example/user/doDownload.do", this.user.getFilePath(), this.user.getRealName() + "_userCard.png");
			}
		}
		
		// Only the creator of this partner may delete it; for anyone else the whole delete layout
		// is hidden.
		if(this.createUserId != this.user.getCreateUserId()){
			this.delete_user_btn_layout.setVisibility(View.GONE);
		}else{
			this.delete_user_btn_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交事件
	 */
	private void initEvent() {
		this.hehouren_caller_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, which the
				// platform allows only when the app holds the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getMobile()));
				startActivity(callIntent);
			}
		});

		this.hehuoren_sms_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HehuorenInfoActivity.this, HeSmsSendActivity.class);
				// Passes the same entity under the same key that HeSmsSendActivity reads in
				// onCreate.
				intent.putExtra("user_key", user);
				startActivity(intent);
			}
		});
		
		this.delete_user_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HehuorenInfoActivity.this);  
		        builder.setMessage("确认要删除此数据么？");  
		        builder.setTitle("提示");  
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		                // The request and JSON parsing run off the UI thread. Results come back
		                // through handler, so the toast and finish run on the thread that owns the
		                // views.
		                new Thread(new Runnable() {
		        			
		        			@Override
		        			public void run() {
		        				try {
		        					String json = httpService.deleteUser(user.getUserId());
		        					JSONObject obj = new JSONObject(json);
		        					int state = obj.getInt("state");
		        					// A state of 0 means the delete worked (message 400); any
		        					// other state shows the server's "desc" (message 500). A
		        					// thrown exception is only printed and sends no message, so
		        					// the screen stays open without feedback.
		        					if (state == 0) {
		        						handler.sendEmptyMessage(400);
		        					} else {
		        						Message msg = new Message();
		        						msg.what = 500;
		        						Bundle b = new Bundle();
		        						b.putString("key_msg", obj.getString("desc"));
		        						msg.setData(b);
		        						handler.sendMessage(msg);
		        					}
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}
		        			}
		        		}).start();
		            }  
		        });  
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		                dialog.dismiss();  
		            }  
		        });  
		        // 创建并显示  
		        builder.create().show();  
			}
		});
	}

	/**
	 * Created as a field while the activity is constructed, so it handles messages on the main
	 * thread. Message 200 means the card file is ready, 400 means the delete worked and 500 means
	 * the server refused it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String path = msg.getData().getString("file_path");// 素材地址
				File img_path = new File(path);// 素材图片对象
				cardView.setBackgroundDrawable(new BitmapDrawable(loadImageFromUrlNew(img_path)));
				break;
			case 500:
				String desc = msg.getData().getString("key_msg");
				SFToast.makeText(HehuorenInfoActivity.this, desc, Toast.LENGTH_SHORT).show();
				HehuorenInfoActivity.this.finish();
				break;
			case 400:
				SFToast.makeText(HehuorenInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				HehuorenInfoActivity.this.finish();
				break;
			}

		}
	};

	private void downFile(final String downUrl, final String document_url, final String async_filename) {
		// When external storage is not mounted, only a toast is shown and no download thread is
		// started.
		boolean isext = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!isext) {
			SFToast.makeText(HehuorenInfoActivity.this, "未发现存储卡", Toast.LENGTH_SHORT).show();
		} else {
			// 下载
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					// A failed download gives no file: the card then shows empty.
					File file = HttpUtil.downLoadFile(HehuorenInfoActivity.this, downUrl, document_url, async_filename);
					Message msg = new Message();
					Bundle b = new Bundle();
					String file_path = file == null ? "" : file.getAbsolutePath();
					b.putString("file_path", file_path);
					msg.setData(b);
					msg.what = 200;
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}

	private Bitmap loadImageFromUrlNew(File img_path) {
		java.io.InputStream inputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			inputStream = new FileInputStream(img_path);
			BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_IO_SIZE);
			BufferedOutputStream bos = new BufferedOutputStream(baos, BUFFER_IO_SIZE);
			copy(bis, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("loadImageFromUrlNew", e.getMessage(), e);
		}
		// Decodes whatever bytes were copied. After an IOException that may be nothing or part of
		// the file, and decodeByteArray returns null when the bytes do not form an image.
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}

	/**
	 * Reads until read returns -1, writing each chunk at its real length. For example, a 600-byte
	 * file goes across as 256, 256 and 88 bytes.
	 */
	private void copy(InputStream bis, OutputStream baos) throws IOException {
		byte[] buf = new byte[256];
		while (true) {
			int len = bis.read(buf);
			if (len < 0)
				break;
			baos.write(buf, 0, len);
		}
	}
}
