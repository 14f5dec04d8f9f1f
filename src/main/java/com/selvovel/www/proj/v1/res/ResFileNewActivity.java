/*
 * Lets the user type a folder name and choose whether it is shared, then creates or updates that
 * folder on the server. The folder and parent ids come from the intent extras, or from a passed
 * ResFile when editing. saveFile checks the network and the name, then shows a progress dialog and
 * sends the request on a worker thread. The worker reports back through the handler: 100 closes
 * the screen with a result, and 101 only dismisses the dialog. Both cases re-enable the save
 * button.
 */
package com.selvovel.www.proj.v1.res;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

/**
 * 新建或编辑资源文件
 * 
 */
public class ResFileNewActivity extends BaseActivity {
	
	/**
	 * Created by the runnable posted in saveFile and dismissed and cleared by the handler, all on
	 * the main thread.
	 */
	private SFProgressDialog dialog;
	// 资源文件夹Id
	private int fileId = 0;
	// 资源父文件夹Id
	private int parentId = 0;
	// 文件夹名称
	private String fileName = "";
	private CheckBox file_toshare;
	private EditText fileTxt;
	private Button saveBtn;
	// 后退键
	private LinearLayout title_bar_back;
	// 标题
	private TextView titlebar_title;
	// HTTP访问服务
	private HttpService httpService;
	private ResFile file;
	
	// Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 means the server returned state 0; 101 covers any other state and any exception
			// during the request.
			switch (msg.what) {
				case 100:
					if(dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// 恢复保存按钮
					saveBtn.setEnabled(true);
					
					// 返回结果并关闭
					Intent intent = new Intent(ResFileNewActivity.this, ResourceFragment.class);
					// Result code 1100 tells the starting screen that a save succeeded.
					setResult(1100, intent);	
					finish();
					break;
				case 101:
					if(dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// 恢复保存按钮
					saveBtn.setEnabled(true);
					break;
			}
		}
	};
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_file_new);
		
		// 生成HTTP服务对象
		httpService = new HttpService(ResFileNewActivity.this);
		// 获取资源文件夹Id
		Intent intent = getIntent();
		// Both ids default to 0 when the extras are absent, and 0 is sent as-is to saveFile.
		fileId = intent.getIntExtra("fileId", 0);
		parentId = intent.getIntExtra("parentId", 0);

		// 初始化View
		initView();

		// 初始化事件
		initEvent();
				
		// 如果传入了已有文件夹
		file = (ResFile) intent.getSerializableExtra("_file");
		// A passed ResFile overrides the ids from the extras, so an edit uses the folder's own id
		// and parent and pre-fills the form.
		if(file != null) {
			fileId = file.getId();
			parentId = file.getParentId();
			
			// 设置文件夹名称
			fileTxt.setText(file.getFileName());
			// 设置共享
			boolean flag = file.getToShare() == 1 ? true : false;
			file_toshare.setChecked(flag);
		}		
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("新建文件夹");
		
		saveBtn = (Button) findViewById(R.id.saveBtn);
		file_toshare = (CheckBox) findViewById(R.id.file_toshare);
		fileTxt = (EditText) findViewById(R.id.file_name);
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFile();
			}
		});
	}
	
	/**
	 * 保存文件夹
	 */
	public void saveFile() {
		// 文件名称
		final String filename = fileTxt.getText().toString();
		// 共享
		final boolean check = file_toshare.isChecked();

		// 如果网络不可用
		if (!CommUtils.isNetWorkConnected(ResFileNewActivity.this)) {
			SFToast.makeText(ResFileNewActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			// 如果文件夹名称为空
		} else if (CommUtils.isNull(filename)) {
			SFToast.makeText(ResFileNewActivity.this, "文件名称不能为空", Toast.LENGTH_SHORT).show();
			// 正常情况
		}else {
			// Posted to the main-thread queue, so the dialog and the disabled button take effect
			// after saveFile returns, while the worker thread may already be running.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 数据加载对话框
					dialog = SFProgressDialog.show(ResFileNewActivity.this, "", "正在请求数据,请稍等...");
							
					// 禁止保存按钮
					saveBtn.setEnabled(false);
				}
			});
			
			// 线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						// JSON文件
						String resultJson = httpService.saveFile(fileId, parentId, filename, check);
						
						// 解析JSON文件
						JSONObject obj = new JSONObject(resultJson);
						// If "state" is missing or not an int, getInt throws, and the catch
						// reports failure.
						int state = obj.getInt("state");
						
						// 如果保存成功
						if (state == 0) {
							handler.sendEmptyMessage(100);
						} else {
							handler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						// Network errors, a null response and malformed JSON all end up here and
						// are reported as failure 101.
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
}
