/*
 * Main menu of the module: onCreate fills SaolouMainAdapter with six fixed entries. On each
 * onResume, when the network is up, a worker thread fetches a new-message count. The worker parses
 * the JSON reply and posts the count to a main-thread Handler, which passes it to the adapter's
 * setNewMessageCount to redraw the badge. Menu taps come back through ImanagerSaolou.openDialog,
 * which starts the screen matching the entry's type.
 */
package com.selvovel.www.proj.saolou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.saolou.SaolouMainAdapter.ImanagerSaolou;
import com.selvovel.www.proj.saolou.statistic.TaskStatisticActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.Const;

import org.json.JSONObject;

/**
 * 
 * 扫楼模块主界面
 *
 */
public class SaolouMainActivity extends BaseActivity implements ImanagerSaolou {

	private ListView gridView;
	private SaolouMainAdapter adapter;
	
	private HttpService httpService;
	
	private TextView titlebar_title;
	private LinearLayout title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_main);
		httpService = new HttpService(this);
		// The adapter casts this Context to ImanagerSaolou, which this class implements.
		adapter = new SaolouMainAdapter(this);
		// initView assigns gridView, so it has to run before setAdapter uses it.
		initView();
		gridView.setAdapter(adapter);
		adapter.setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no connection nothing is fetched, and the badge keeps the count it last showed.
		if(CommUtils.isNetWorkConnected(this)) {
			getCount();
		}
	}

	private void getCount() {
		// Each resume starts a new thread, so the HTTP call runs off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					String json = httpService.getCount();
					JSONObject obj = new JSONObject(json);
					// Only a state of 0 produces a message; any other state sends nothing, and a
					// reply missing data.count throws into the catch below.
					if(obj.getInt("state") == 0) {
						int count = obj.getJSONObject("data").getInt("count");
						Message message = new Message();
						message.what = 100;
						Bundle bundle = new Bundle();
						// The key _count must match the one handleMessage reads back.
						bundle.putInt("_count", count);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Network and JSON errors are only printed, so a failed fetch leaves the menu
					// unchanged.
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage, and with it
	 * the adapter update, runs on the UI thread even though the worker sends the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int count = msg.getData().getInt("_count");
				adapter.setNewMessageCount(count);
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		gridView = (ListView) this.findViewById(R.id.main_gridView);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("扫楼工具");
		title_bar_back = (LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void openDialog(SaolouBean bean) {
		// Each of the six checks compares the type with one Const.Saolou value; a type matching
		// none of them starts no screen.
		int type = bean.getTypeId();
		if(Const.Saolou.school_info == type) {
			Intent intent = new Intent(SaolouMainActivity.this, SchoolInfoActivity.class);
			startActivity(intent);
		}
		if(Const.Saolou.new_task == type) {
			Intent intent = new Intent(SaolouMainActivity.this, SaolouMessageActivity.class);
			startActivity(intent);
		}
		if(Const.Saolou.send_task == type) {
			//发布任务
			Intent intent = new Intent(SaolouMainActivity.this, SaolouNewActivity.class);
			startActivity(intent);
		}
		if(Const.Saolou.my_task == type) {
			//我的任务
			Intent intent = new Intent(SaolouMainActivity.this, SaolouMyTaskActivity.class);
			startActivity(intent);
		}
		if(Const.Saolou.sended_task == type) {
			Intent intent = new Intent(SaolouMainActivity.this, SaolouTaskSendedActivity.class);
			startActivity(intent);
		}
		if(Const.Saolou.statistic == type) {
			Intent intent = new Intent(SaolouMainActivity.this, TaskStatisticActivity.class);
			startActivity(intent);
		}
	}
}
