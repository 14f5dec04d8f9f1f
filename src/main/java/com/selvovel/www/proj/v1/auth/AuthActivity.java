/*
 * Collects a user's name, mobile number, ID card number and one photo, and uploads them through
 * HttpService.uploadInfo. Name and mobile are read from the "_XIN" preferences and locked, and
 * is_auth picks the status message shown on each resume. Taking a photo starts the camera into a
 * timestamped file on external storage; onActivityResult then either watermarks it directly for
 * two matched device models or sends it through a crop activity first, and sets isCamara.
 * uploadInfo validates the fields, the photo flag and the agreement checkbox, then uploads on a
 * worker thread and reports through handler codes 100 and 101.
 */
package com.selvovel.www.proj.v1.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Context;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.FormFile;
import com.selvovel.www.util.SFToast;
import com.selvovel.www.util.V7BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**用户上传审核信息
 *
 */
public class AuthActivity extends BaseActivity {
	//拍照返回
	private static final int TAKE_PHOTO = 1;
	//剪切返回
	private static final int CROP_PHOTO = 2;
	//图片类型
	private static final String IMAGE_UNSPECIFIED = "image/*";
	//文本    
	private TextView titlebar_title;
	//姓名输入框
	private EditText userName;
	//手机输入框
	private EditText u_mobile;
	//身份证输入框
	private EditText userCard;
	//协议选择
	private CheckBox select;
	//拍照按钮
	private LinearLayout takePhoto;
	//提交按钮
	private TextView upload;
	//图片显示
	private ImageView uploadImage;
	//存储相机图片
	private String imageDir;
	//是否已拍照
	private boolean isCamara;
	//图片路径
	private Uri imageUri;
	//审核标记
	private int auth;
	//审核信息显示
	private TextView authMsgView;
	private HttpService httpService;
	private SharedPreferences preferences;
	private SFProgressDialog dialog;
	//勾选协议后显示的按钮布局
	private LinearLayout clickLayout;
	//未勾选协议时显示的按钮布局
	private LinearLayout unclickLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_main);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("上传信息");
		// The "_XIN" file supplies user_name, user_mobile, user_id and is_auth; the success path
		// in the handler clears it completely.
		preferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		httpService = new HttpService(this);
		// uploadInfo refuses to send until a successful camera or crop result sets this to true.
		isCamara = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a status changed elsewhere shows on return; initView and
		// initEvent also rerun each time and rebind views and listeners.
		auth = preferences.getInt("is_auth", 0);
		initView();
		initEvent();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		userName = (EditText)findViewById(R.id.user_name);
		u_mobile = (EditText)findViewById(R.id.user_mobile);
		userCard = (EditText)findViewById(R.id.user_card);
		select = (CheckBox)findViewById(R.id.select);
		upload = (TextView)findViewById(R.id.upload);
		takePhoto = (LinearLayout)findViewById(R.id.take_photo_button);
		uploadImage = (ImageView)findViewById(R.id.image_upload);
		authMsgView = (TextView)findViewById(R.id._msg);
		clickLayout = (LinearLayout)findViewById(R.id.click_button_layout);
		unclickLayout = (LinearLayout)findViewById(R.id.unclick_button_layout);
		// Visibility follows the checkbox's current state, because initView can run again after
		// the box was already checked.
		clickLayout.setVisibility(select.isChecked() ? View.VISIBLE : View.GONE);
		unclickLayout.setVisibility(select.isChecked() ? View.GONE : View.VISIBLE);
		/**
		 * 设置用户姓名和手机号码
		 */
		String name = preferences.getString("user_name", "");
		userName.setText(name);
		// Disabled, so the name and mobile that get submitted are the values stored in
		// preferences.
		userName.setEnabled(false);
		String mobile = preferences.getString("user_mobile", "");
		u_mobile.setText(mobile);
		u_mobile.setEnabled(false);
		// Values outside 0 to 3 leave the message view's text as the layout defines it.
		if (auth == 0) {
			authMsgView.setText("您尚未上传审核信息,请如实上传信息,以便进行审核.");
		}else if (auth == 1) {
			authMsgView.setText("您的信息已经审核通过");
		}else if (auth == 2) {
			authMsgView.setText("您的信息未审核通过,请重新上传信息");
		}else if (auth == 3) {
			authMsgView.setText("您的信息正在审核中,请稍后...");
		}
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		takePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A millisecond timestamp gives each capture its own file name, e.g. a time of
				// 1000 ms yields "1000.png"; imageDir is kept so the result handling can decode
				// the same file.
				imageDir = new Date().getTime()+"" + ".png";
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// EXTRA_OUTPUT makes the camera write the full image to this file instead of
				// returning a thumbnail.
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageDir));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uploadInfo();
			}
		});
		//是否接受协议
		select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					clickLayout.setVisibility(View.VISIBLE);
					unclickLayout.setVisibility(View.GONE);
				}else {
					clickLayout.setVisibility(View.GONE);
					unclickLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 裁剪图片
	 */
	public void photoZoom(Uri uri){
		// Requests a square 400x400 crop that is written back over the same uri, with the result
		// delivered under CROP_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);//X方向的比例  
		intent.putExtra("aspectY", 1); //Y方向的比例
		intent.putExtra("outputX", 400);//X方向的像素  
		intent.putExtra("outputY", 400);//Y方向的像素  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * 拍照及裁剪返回回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, so isCamara keeps its earlier value.
		if(resultCode == RESULT_OK){
			if (requestCode == TAKE_PHOTO) {
				String dd = Build.MODEL;
				//中兴、coolpad机型拍照后不裁剪,直接加水印显示
				if ("ZTEA880".equals(dd.replaceAll(" ", "")) || dd.toUpperCase().contains("COOLPAD")) {
					// Message 400 puts up the progress dialog on the UI thread while the image is
					// decoded in the background.
					handler.sendEmptyMessage(400);
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+imageDir);  
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.PNG, 30, stream);
							Bitmap mark = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.shuiyin);
							final Bitmap photoMark = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(photoMark);
							canvas.drawBitmap(photo, 0, 0, null);
							// Centres the watermark on the photo: a 1000x800 photo with a 200x100
							// mark draws the mark at (400, 350).
							canvas.drawBitmap(mark, (photo.getWidth()-mark.getWidth())/2, (photo.getHeight()-mark.getHeight())/2, null);
							canvas.save(Canvas.ALL_SAVE_FLAG);  
							canvas.restore(); 
							// The image view may only be changed on the UI thread, so the result
							// is posted through the handler, and 401 then closes the dialog.
							handler.post(new Runnable(){
								@Override
								public void run() {
									uploadImage.setImageBitmap(photoMark);
									handler.sendEmptyMessage(401);
								}
							});
							Looper.myLooper().quit();
							Looper.loop();
						}
					});
					thread.start();
				}else{
					photoZoom(imageUri);	
				}
			}
			// Runs on the UI thread; it decodes the file the crop wrote back under imageDir and
			// applies the smaller watermark.
			if (requestCode == CROP_PHOTO) {
				Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+imageDir);  
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 50, stream);
				Bitmap mark = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.shuiyin_small);
				Bitmap photoMark = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(photoMark);
				canvas.drawBitmap(photo, 0, 0, null);
				canvas.drawBitmap(mark, (photo.getWidth()-mark.getWidth())/2, (photo.getHeight()-mark.getHeight())/2, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);  
				canvas.restore(); 
				uploadImage.setImageBitmap(photoMark);
			}
			// Set for every OK result, including the first TAKE_PHOTO result before the crop has
			// returned.
			isCamara = true;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Created on the main thread, so every case runs on the UI thread; 100 and 101 come from
	 * uploadInfo, and 400 and 401 from the image thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 100:
				close(dialog);
				SFToast.makeText(AuthActivity.this, "上传成功,请注意查收短信", Toast.LENGTH_SHORT).show();
				SharedPreferences.Editor ed = preferences.edit();
				// Removes every entry in the "_XIN" file, not only is_auth, before finishing.
				ed.clear().commit();
				finish();
				break;
			case 101:
				close(dialog);
				SFToast.makeText(AuthActivity.this, "上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				dialog = SFProgressDialog.show(AuthActivity.this, "", "图片处理中,请稍候...");
				break;
			case 401:
				close(dialog);
				break;
			}
		};
	};

	/**
	 * Kept as fields so the worker thread reads the values captured on the UI thread when the
	 * button was pressed.
	 */
	private String userNameStr;
	private String mobileStr;
	private String userCardStr;
	/**
	 * 上传文件
	 */
	private void uploadInfo () {
		userNameStr = userName.getText().toString();
		mobileStr = u_mobile.getText().toString();
		userCardStr = userCard.getText().toString();
		// The checks run in order and only the first failure is shown; the request is sent only
		// when all of them pass.
		if (CommUtils.isNull(userNameStr)) {
			SFToast.makeText(AuthActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if (CommUtils.isNull(mobileStr)) {
			SFToast.makeText(AuthActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if (CommUtils.isNull(userCardStr)) {
			SFToast.makeText(AuthActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
		}else if (!isCamara) {
			SFToast.makeText(AuthActivity.this, "请先拍照", Toast.LENGTH_SHORT).show();
		}else if (!select.isChecked()) {
			SFToast.makeText(AuthActivity.this, "请选择同意协议", Toast.LENGTH_SHORT).show();
		}else {
			dialog = SFProgressDialog.show(AuthActivity.this, "", "正在请求数据,请稍等...");
			dialog.setCancelable(true);
			uploadImage.setDrawingCacheEnabled(true);
			// Copies the image view's drawing cache on the UI thread so the worker gets the
			// watermarked image exactly as displayed; if the cache is null, createBitmap in the
			// worker throws and the catch sends 101.
			final Bitmap cardCache = uploadImage.getDrawingCache() == null ? null : Bitmap.createBitmap(uploadImage.getDrawingCache());
			uploadImage.setDrawingCacheEnabled(false);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					Map<String, Object> params = new HashMap<String, Object>();
					// user_id falls back to 0 when it is missing from preferences.
					int userId = preferences.getInt("user_id", 0);
					params.put("userName", userNameStr);
					params.put("mobile", mobileStr);
					params.put("userCard", userCardStr);
					params.put("userId", userId);
					try {
						Bitmap cardMap = Bitmap.createBitmap(cardCache);
						String cardPath = V7BitmapUtil.saveBitmap2file(cardMap, "user_card" + ".png"); 
						// The saved path is sent as a single form file part under the field name
						// userIdCard.
						FormFile cFile = new FormFile("user_card" + ".png", "userIdCard", cardPath);
						FormFile[] files = new FormFile[1];
						files[0] = cFile;
						String result = httpService.uploadInfo(params, files);
						JSONObject jso = new JSONObject(result);
						int state = jso.getInt("state");
						// Only state 0 counts as success; any other state, like an exception,
						// sends 101.
						if (state == 0) {
							handler.sendEmptyMessage(100);
						}else {
							handler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			});
			thread.start();
		}
	}

	/**
	 * 关闭dialog
	 */
	protected void close(SFProgressDialog dialog){
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing when the activity is destroyed, so it is not
		// left attached to the finished window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
