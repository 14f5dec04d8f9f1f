/*
 * Entry screen that checks for a newer build before showing anything. onCreate reads the login
 * flag, and getVersion queries the server on a worker thread, comparing the result with the
 * installed versionCode. The worker posts code 400 to open VersionActivity with the Apk, or 300 to
 * continue. On 300 a logged-in user goes to TabActivity; otherwise three guide fragments fill a
 * ViewPager and MainFragment fills a second container. Page changes reach MainFragment through
 * manage.
 */
package com.selvovel.www.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.self.Apk;
import com.selvovel.www.proj.v1.self.VersionActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MainFragment.GuideManager {
	
	private ViewPager viewPager;
	private MainFragment mainFragment;
	private FgPagerAdapter fgPagerAdapter;
	private SharedPreferences preferences;
	/**
	 * Read once in onCreate from the _XIN preferences; it decides on code 300 whether the guide
	 * pages are shown.
	 */
	private boolean isLogin;
	private HttpService httpService;
	private Fragment0 fragment0;
	private Fragment1 fragment1;
	private Fragment2 fragment2;
	private List<Fragment> fgsList;
	/**
	 * Created on the main thread, so handleMessage runs there even though getVersion's worker
	 * thread sends the messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 300 means no newer version or a failed check. A logged-in user skips the guide pages
			// and goes straight to TabActivity.
			case 300:
				//判断是否登录过,如果登录过就直接进入分销页面
				if(isLogin){
					Intent intent = new Intent(MainActivity.this, TabActivity.class);
					startActivity(intent);
					finish();
				}else{
					// fgsList only gives the adapter its size through getCount; getItem hands out
					// the fragment fields, which these lines fill first.
					fgsList = new ArrayList<Fragment>();
					fragment0 = new Fragment0();
					fragment1 = new Fragment1();
					fragment2 = new Fragment2();
					fgsList.add(fragment0);
					fgsList.add(fragment1);
					fgsList.add(fragment2);
			        //设置默认fragment
			        setDefaultFragment();
					// Must run after fgsList is built because the adapter's getCount reads its
					// size, and initEvent needs the viewPager that initView looks up.
					initView();
					initEvent();
				}
				break;
			// A newer build exists: the Apk in the bundle under key_apk is passed on to
			// VersionActivity and this screen closes.
			case 400:
				Bundle b2 = msg.getData();
				Intent intent = new Intent(MainActivity.this, VersionActivity.class);
				intent.putExtras(b2);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		httpService = new HttpService(MainActivity.this);
		preferences = getSharedPreferences("_XIN", MODE_PRIVATE);
		isLogin = preferences.getBoolean("IS_LOGIN", false);
		// The guide pages are built only when the check answers. With no network or a non-zero
		// state, neither message is sent and no pages are built. A failed request falls back to 300.
		getVersion();
	}
	
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		fgPagerAdapter = new FgPagerAdapter(getSupportFragmentManager());
		this.viewPager.setAdapter(this.fgPagerAdapter);
		// With three pages and a limit of 2, every page stays loaded from any position.
		this.viewPager.setOffscreenPageLimit(2);		//预加载数量
		this.fgPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置默认选中的fragment
	 */
	private void setDefaultFragment() {
		
		// An existing instance is reused, so a repeated 300 puts the same MainFragment back into
		// the container.
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		
		getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.main_list_fragment, mainFragment)
        .commit();
	}
	
	/**
	 * 设置viewPage监听器
	 */
	private void initEvent() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				manage(position);
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
	}
	
	/**
	 * 翻页时刷新mainFragment的数据
	 */
	@Override
	public void manage(int pageIndex) {
		// mainFragment is set in setDefaultFragment before initEvent attaches the listener, so it
		// is non-null when a page is selected.
		mainFragment.refreshData(pageIndex);
		
	}
	

	/**
     * ViewPager的适配器
     * 实现FragmentPagerAdapter方便管理fragment
     */
	private final class FgPagerAdapter extends FragmentPagerAdapter{

		public FgPagerAdapter(FragmentManager fm ) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// A fragment is created only if its field is still null, so the pager reuses the
			// instances the handler built; any position past 2 gets fragment0.
			Fragment fragment = null;
			switch(pos){
			case 0:
				if(fragment0==null){
					fragment0 = new Fragment0();
				}
				fragment = fragment0;
				break;
			case 1:
				if(fragment1==null){
					fragment1 = new Fragment1();
				}
				fragment = fragment1;
				break;
			case 2:
				if(fragment2==null){
					fragment2 = new Fragment2();
				}
				fragment = fragment2;
				break;
			default :
				if(fragment0==null){
					fragment0 = new Fragment0();
				}
				fragment = fragment0;
				break;	
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Three once the handler has built the list; the adapter is set only after that.
			return fgsList.size();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);//统计信息
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);//统计信息
	}
	
	/**
	 * 业务 查询最新版本
	 */
	int ver;
	public void getVersion() {
		// 网络检测
		if (!CommUtils.isNetWorkConnected(MainActivity.this)) {
			SFToast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Installed versionCode, compared with the server's vers, or 1 if the package
				// lookup fails. For example, installed 5 with server 6 sends 400, while server 5
				// or lower sends 300.
				ver = getPackageManager().getPackageInfo("com.selvovel.www", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				ver = 1;
				e.printStackTrace();
			}
			new Thread(new Runnable() {
				public void run() {
					// The looper is quit before loop() at the end, so the thread ends after the check.
					Looper.prepare();
					try {
						Thread.sleep(1000);// 延时
						String json = httpService.findVersion();		//查询最新版本的接口
						JSONObject obj = new JSONObject(json);
						// Only state 0 sends a version result; a failed request falls back to 300.
						if (obj.getInt("state") == 0) {
							// 数据解析
							JSONObject bean = obj.getJSONObject("data");
							// Any failure in parsing or in the request lands in the catch below,
							// which sends 300 so the user still gets past this screen.
							Apk apk = JSONHelper.parseObject(bean, Apk.class);
							
							//如果有新版本就提示更新
							if (apk.getVers() > ver) {
								Message msg = new Message();
								msg.what = 400;
								Bundle b = new Bundle();
								b.putSerializable("key_apk",apk);
								msg.setData(b);
								handler.sendMessage(msg);
							} else {
									handler.sendEmptyMessage(300);
								}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(300);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
}
