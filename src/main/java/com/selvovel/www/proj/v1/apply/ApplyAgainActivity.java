/*
 * Runs the second review of one application. It looks the applicant up by the mobile it was
 * passed, shows the name, mobile and ID number, downloads the ID card image to external storage
 * and shows it with the reject and approve buttons. Each network call runs on its own thread and
 * posts to the handler: 100 for user loaded, 101 for an error, 200 for image ready and 300 for the
 * review answer. Reject sends status 3 and approve sends 4; on state 0 the chosen status and
 * record id go back to ApplyActivity and this screen closes. An applicant with auth 0 gets a
 * notice dialog instead, and closing that notice finishes this screen.
 */
package com.selvovel.www.proj.v1.apply;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.selvovel.www.proj.DialogActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.HttpUtil;
import com.selvovel.www.util.JSONHelper;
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

public class ApplyAgainActivity extends BaseActivity {
	/**
	 * Bundle key that hands the parsed UserEntity from getUser's thread to message 100.
	 */
	private static final String key_user = "key_user";

	private HttpService httpService;

	//等待框
	private SFProgressDialog dialog;

	private int recorder_id;
	private int recorder_status;
	private String mobile;
	private TextView user_name;
	private TextView user_mobile;
	private TextView user_card;

	private TextView noapply_btn;
	private TextView apply;

	private TextView noapply_btn_2_txt;
	private TextView apply_btn_2_txt;

	/**
	 * Holds the card image and the buttons; it stays hidden until message 200 delivers the image,
	 * and is hidden again for auth 0.
	 */
	private LinearLayout opt_apply2_xxxx_layout_;

	private ImageView card_image;

	/**
	 * Status chosen by the last button tap, 3 or 4; message 300 returns this value to
	 * ApplyActivity.
	 */
	private int apply_status = 0;

	private TextView titlebar_title;
	private LinearLayout title_bar_back;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 100:
				// The first progress dialog closes here, before any download starts, so no dialog
				// shows while the image loads.
				close(dialog);
				UserEntity user = (UserEntity) msg.getData().getSerializable(key_user);
				user_name.setText(user.getRealName());
				user_mobile.setText(user.getMobile());
				user_card.setText(user.getIdCard());
				
				String idCardPath = user.getFilePath();
				// CommUtils.encode is applied only when a path is present; an empty path is passed
				// on unchanged.
				if(CommUtils.isNotNull(idCardPath)) {
					idCardPath = CommUtils.encode(idCardPath);
				}
				int auth = user.getAuth();
				// With auth 0 nothing is downloaded; the notice opened by dialog() ends this
				// screen when it returns data.
				if(auth == 0) {
					opt_apply2_xxxx_layout_.setVisibility(View.GONE);
					dialog("用户尚未提交审核信息");
				}else {
					String path = "http://download.example/user/doDownload.do";
					downFile(path, idCardPath, user.getRealName() +
							"_userCard.png");
				}
				break;
			// Any failure in getUser or setData only closes the dialog; no message is shown.
			case 101:
				close(dialog);
				break;
			case 200:
				String path = msg.getData().getString("file_path");
				File f = new File(path);
				card_image.setBackgroundDrawable(new BitmapDrawable(loadImageFromUrlNew(f)));
				opt_apply2_xxxx_layout_.setVisibility(View.VISIBLE);
				break;
			case 300:
				close(dialog);
				// State 0 from verify means success; the intent only carries the data back, and
				// its target class is not started.
				int state = msg.getData().getInt("state");
				if(state == 0) {
					Intent intent = new Intent(ApplyAgainActivity.this, ApplyActivity.class);	//返回并刷新值
					intent.putExtra("recorder_id", recorder_id);
					intent.putExtra("recorder_status", apply_status);
					// ApplyActivity ignores the result code 2000 and reads the extras, then sets
					// the row to 3 or 4.
					setResult(2000, intent);
					finish();
				} else {
					SFToast.makeText(ApplyAgainActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_opt_2);
		
		dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		// Not cancelable, so the screen stays blocked until message 100 or 101 closes it.
		dialog.setCancelable(false);
		Intent intent = getIntent();
		recorder_id = intent.getIntExtra("recorder_id", 0);
		recorder_status = intent.getIntExtra("recorder_status", 0);
		// The mobile comes from the tapped row, and getUser depends on it to find the applicant.
		mobile = intent.getStringExtra("recorder_mobile");
		httpService = new HttpService(this);

		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("复审");

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen fetches the user and the card image
		// again and sets the button listeners again.
		loadUser();
		initEvent();
	}

	private void initView() {
		opt_apply2_xxxx_layout_ = (LinearLayout)findViewById(R.id.opt_apply2_xxxx_layout_);
		user_name = (TextView)findViewById(R.id.user_name_2);
		user_mobile = (TextView)findViewById(R.id.user_mobile_2);
		user_card = (TextView)findViewById(R.id.user_card_2);

		noapply_btn = (TextView)findViewById(R.id.noapply_btn_2);
		apply = (TextView)findViewById(R.id.apply_btn_2);
		card_image = (ImageView)findViewById(R.id.image_s);

		opt_apply2_xxxx_layout_.setVisibility(View.GONE);

		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
	}

	private void loadUser() {
		//通过手机号获取用户
		getUser(mobile);
	}

	private void initEvent() {
		noapply_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is stored before the request so that message 300 can return it; 3 is
				// sent for reject and 4 for approve.
				apply_status = 3;
				setData(recorder_id, 3);
			}
		});

		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply_status = 4;
				setData(recorder_id, 4);
			}
		});

	}

	/**
	 * USAGE：通过手机号获取用户
	 * PARAMS：mobile
	 */
	private void getUser(final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String result = httpService.findUserByMobile(mobile);
					JSONObject obj = new JSONObject(result);
					// A reply without a data object throws and becomes message 101.
					JSONObject userObj = obj.getJSONObject("data"); //得到用户
					UserEntity user = JSONHelper.parseObject(userObj, UserEntity.class);

					Message msg = new Message();
					Bundle data = new Bundle();
					data.putSerializable(key_user, user);
					msg.setData(data);
					msg.what = 100;
					handler.sendMessage(msg);
				}catch(Exception e) {
					e.printStackTrace();
					// 出错
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * USAGE：提示框
	 * @param msg
	 */
	public void dialog(String msg) {
		Intent intet = new Intent(this, DialogActivity.class);
		intet.putExtra("_msg", msg);
		// Request code 3000 is checked in onActivityResult, where a result that carries data
		// finishes this activity.
		startActivityForResult(intet, 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null) {
			//请求码
			if(requestCode == 3000) {
				// Only the notice dialog's result closes this screen; a result without data leaves
				// it open.
				finish();
			}
		}
	}

	private void downFile(final String url, final String filePath, final String pngName) {
		// Without mounted external storage nothing is downloaded: a toast shows and the card
		// layout stays hidden.
		boolean isext = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(!isext) {
			SFToast.makeText(this, "未发现存储卡", Toast.LENGTH_SHORT).show();
		}else {
			new Thread(){
				@Override
				public void run() {
					//新线程处理这些
					Looper.prepare();
					File file = HttpUtil.downLoadFile(ApplyAgainActivity.this,
							url, filePath, pngName);
					Message msg = new Message();
					Bundle data = new Bundle();
					// A failed download gives no file: the card then shows empty and the review still opens.
					String path = file == null ? "" : file.getAbsolutePath();
					data.putString("file_path", path);
					msg.setData(data);
					msg.what = 200;
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}

	/**
	 * Size of both buffers, 80 × 1000 = 80,000 bytes, used for the file input and for the
	 * in-memory output.
	 */
	private final static int BUFFER_IO_SIZE = 80 * 1000;

	/**
	 * Reads the whole file into memory and then decodes it; if the file cannot be read the buffer
	 * stays empty and decodeByteArray returns null.
	 */
	private Bitmap loadImageFromUrlNew(File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream inputStream = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_IO_SIZE);
			BufferedOutputStream bos = new BufferedOutputStream(baos, BUFFER_IO_SIZE);
			copy(bis, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("loadImageFromUrlNew", e.getMessage(), e);
		}
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}

	private void copy(InputStream bis, OutputStream baos) throws IOException {
		// Copies in 256-byte chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[256];
		int l = -1;
		while((l = bis.read(buf)) >= 0) {
			baos.write(buf, 0, l);
		}
	}

	private void setData(final int id, final int apply) {
		// The field is reassigned, so close() in 300 or 101 dismisses this dialog.
		dialog = SFProgressDialog.show(ApplyAgainActivity.this, "", "正在请求数据,请稍等...");
		dialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// 每次请求后台数据，声明一个dialog
					String result = httpService.verify(id, apply);
					JSONObject obj = new JSONObject(result);
					int state = obj.getInt("state");
					Message msg = new Message();
					msg.what = 300;
					Bundle data = new Bundle();
					data.putInt("state", state);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// 出错
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	public void close(SFProgressDialog dialog) {
		if(dialog != null) {
			dialog.dismiss();
		}
	}

}
