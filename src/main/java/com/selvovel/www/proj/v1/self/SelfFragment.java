/*
 * Shows the account screen: it fills the user name and mobile from the "_XIN" preferences, and
 * wires each row either to start another activity directly or to post a message code to the shared
 * handler. The handler dispatches the codes. 101 opens SMS, and 100 shows a logout confirmation
 * that posts 200. Code 200 clears preferences and the database, returns to login and stops push.
 * Codes 300 and 400 are posted by the background version check in getVersion. onCreateView must
 * run before initEvent, because the listeners attach to the views it looks up.
 */
package com.selvovel.www.proj.v1.self;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvovel.www.R;
import com.selvovel.www.proj.login.LoginActivity;
import com.selvovel.www.proj.product.ProductActivity;
import com.selvovel.www.proj.saolou.SaolouMainActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.statistic.StatisticActivity;
import com.selvovel.www.proj.user.UserActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.message.MessageHeadSetActivity;
import com.selvovel.www.proj.v1.sms.SmsActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

public class SelfFragment extends Fragment{

	private LinearLayout logoutView;
	private LinearLayout smsLayout;
	private LinearLayout my_create_user;
	
	private TextView titlebar_title;
	
	private TextView useName;
	private TextView mobile;
	private TextView resetPasswd;
	private TextView jianchagengxin;
	private TextView titleSet;
	private TextView saolou;
	private TextView productSet;
	private TextView statistic;
	
	private DBManager dbManager;

	/**
	 * The editor is kept so that handler case 200 can wipe every saved key in this file at logout.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Built in onCreate and used only from the worker thread that getVersion starts.
	 */
	private HttpService httpService;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		httpService = new HttpService(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.self_main, container, false);
		
		logoutView = (LinearLayout) view.findViewById(R.id.v2_self_logout_layout);
		smsLayout = (LinearLayout) view.findViewById(R.id.v2_sms_layout);
		my_create_user = (LinearLayout) view.findViewById(R.id.my_create_user);
		
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的");
		
		useName = (TextView) view.findViewById(R.id.login_user_name);
		mobile = (TextView) view.findViewById(R.id.login_user_mobile);
		
		resetPasswd = (TextView) view.findViewById(R.id.v2_self_reset);
		jianchagengxin = (TextView) view.findViewById(R.id.v2_get_update);
		titleSet = (TextView) view.findViewById(R.id.v2_title_set); 
		saolou = (TextView) view.findViewById(R.id.saolou_gongju);
		productSet = (TextView) view.findViewById(R.id.product_set);
		statistic = (TextView) view.findViewById(R.id.renyuantongji);
		
		// VersionActivity.update clears the same "_XIN" file. Missing keys give an empty string,
		// so a logged-out state shows blank name and mobile.
		preferences = getActivity().getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		dbManager = new DBManager(getActivity());
		
		useName.setText(preferences.getString("user_name", ""));
		mobile.setText(preferences.getString("user_mobile", ""));
		 
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Listeners are attached here, after onCreateView has already looked up every view they
		// use.
		initEvent();
		
	}

	private void initEvent() {
		titleSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessageHeadSetActivity.class);
				startActivity(intent);
			}
		});
		
		
		logoutView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout goes through code 100, so the confirmation dialog is built inside
				// handleMessage.
				handler.sendEmptyMessage(100);
			}
		});
		
		smsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(101);
			}
		});
		
		my_create_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserActivity.class);
				startActivity(intent);
				
			}
		});
		
		resetPasswd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PasswdResetActivity.class);
				startActivity(intent);
			}
		});
		
		jianchagengxin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVersion();
			}
		});
		
		saolou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SaolouMainActivity.class);
				startActivity(intent);
			}
		});
		
		productSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProductActivity.class);
				startActivity(intent);
			}
		});
		
		statistic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StatisticActivity.class);
				startActivity(intent);
			}
		});
		
	};
	
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Messages sent from getVersion's worker thread are therefore handled on that looper, not on
	 * the worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 101:
				Intent inte = new Intent(getActivity(), SmsActivity.class);
				getActivity().startActivity(inte);
				break;
			case 100:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("确定要退出登录么?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming does not log out inline; it posts 200, and that case does the
						// clearing.
						handler.sendEmptyMessage(200);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case 200:
				//退出登录
				editor.clear().commit();
				dbManager.clear();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
				//禁用推送
				new Thread(new Runnable() {
					@Override
					public void run() {
						JPushInterface.stopPush(getActivity());
					}
				}).start();
				break;
			case 300:
				SFToast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
				break; 
			// The bundle carries the Apk under "key_apk", which is the key VersionActivity reads
			// back.
			case 400:
				Bundle data = msg.getData();
				Intent vintent = new Intent(getActivity(), VersionActivity.class);
				vintent.putExtras(data);
				startActivity(vintent);
				break;
			}
		}
	};
	
	/**
	 * The network check runs first; with no connection only a toast is shown and no thread starts.
	 * Otherwise the installed versionCode is compared with the server's vers. For example,
	 * installed 5 and server 6 posts 400 (open the update screen), while server 5 posts 300
	 * (already latest).
	 */
	public void getVersion(){
		if(!CommUtils.isNetWorkConnected(getActivity())){
			SFToast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else{
			// If the package lookup fails, verCode stays 1, so any server vers above 1 counts as
			// newer.
			int verCode = 1;
			try {
				verCode = getActivity().getPackageManager().getPackageInfo("com.selvovel.www", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final int ver = verCode;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try{
						String json = httpService.findVersion();
						JSONObject obj = new JSONObject(json);	
						// Only state 0 is handled. For any other state, or any exception while
						// fetching or parsing, nothing is posted and the user sees no result.
						if(obj.getInt("state") == 0){
							JSONObject bean = obj.getJSONObject("data");
							Apk apk = JSONHelper.parseObject(bean, Apk.class);
							// The comparison is strict, so equal versions lead to the "already
							// latest" toast.
							if(apk.getVers()>ver){
								Message msg = new Message();
								msg.what = 400;
								Bundle data = new Bundle();
								data.putSerializable("key_apk", apk);
								msg.setData(data);
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(300);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
	
}
