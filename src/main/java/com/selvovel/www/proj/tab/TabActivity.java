/*
 * Main screen with four swipeable pages in a ViewPager and a TabFragment bottom bar, kept in step
 * through the TabManager callbacks. A page change calls manage, which highlights the tab, and a
 * tab tap calls changePage, which moves the pager. onCreate registers a broadcast receiver that
 * reloads the message page, and sends the user to AuthActivity when the stored flags say
 * authorisation is required but not done. onStart registers the push alias built from the stored
 * user id and retries after a minute on timeout; the back key needs two presses to exit.
 */
package com.selvovel.www.proj.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.auth.AuthActivity;
import com.selvovel.www.proj.v1.biz.BizFragment;
import com.selvovel.www.proj.v1.biz.BizNEWActivity;
import com.selvovel.www.proj.v1.message.MessageFragment;
import com.selvovel.www.proj.v1.res.ResourceFragment;
import com.selvovel.www.proj.v1.self.SelfFragment;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 底部导航(菜单)
 */
public class TabActivity extends BaseActivity implements TabFragment.TabManager {
	private MessageFragment messageFragment;
	private BizFragment bizFragment;
	private ResourceFragment resourceFragment;
	private SelfFragment selfFragment;

	private SharedPreferences sharedPreferences;

	// 底部菜单fm
	private TabFragment tabFragment;

	// 页面管理
	private ViewPager viewPager;
	private FgPagerAdapter fgPagerAdapter;
	/**
	 * Its size, four, is the pager's page count.
	 */
	private List<Fragment> fgsList;

	private MessageBroadCastReceiver messgeBroadcastReceiver;

	private static final String TAG = "JPush";

	/**
	 * 返回键点击次数
	 */
	private int onbackCnt = 0;

	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Runs on the main thread: MSG_SET_ALIAS carries the alias string in obj and hands it to
	 * JPush, and code 200 opens BizNEWActivity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			case 200:
				Intent intent = new Intent(getApplicationContext(),BizNEWActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tab_maim);
		messgeBroadcastReceiver = new MessageBroadCastReceiver();
		fgsList = new ArrayList<Fragment>();
		// The fragment fields are still null at this point; the list only fixes the number of
		// pages, and FgPagerAdapter creates the fragments when they are needed.
		fgsList.add(messageFragment);
		fgsList.add(bizFragment);
		fgsList.add(resourceFragment);
		fgsList.add(selfFragment);
		sharedPreferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		int need_auth = sharedPreferences.getInt("need_auth", 0);
		int isAuth = sharedPreferences.getInt("is_auth", 0);

		// Broadcasts with this action reload the message page; the receiver stays registered until
		// onDestroy.
		IntentFilter filter = new IntentFilter("com.selvovel.new.notification");
		registerReceiver(messgeBroadcastReceiver, filter);

		// The bottom bar is attached first; once its activity is created it calls manage(0) to
		// highlight the first tab.
		setDefaultFragment();
		initView();
		initEvent();

		// Example: need_auth 1 with is_auth 0 or unset marks the user logged out, opens
		// AuthActivity and closes this screen; need_auth 0 skips the check.
		if (need_auth == 1 && isAuth != 1) {
			sharedPreferences.edit().putBoolean("IS_LOGIN", false).commit();
			Intent intent = new Intent(this, AuthActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messgeBroadcastReceiver);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.main_pager);
		fgPagerAdapter = new FgPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fgPagerAdapter);
		fgPagerAdapter.notifyDataSetChanged();
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
	}

	private void setDefaultFragment() {
		// Reused on repeat calls, so the same bar instance replaces the container content.
		if (tabFragment == null) {
			tabFragment = new TabFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, tabFragment).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		onbackCnt = 0;
	}

	private void initEvent() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				// Swipes and changePage both arrive here, keeping the bottom bar in step with the
				// pager.
				manage(index);
			}

		});
	}

	@Override
	public void manage(int index) {// index(0.消息;1.商机;2.资源;3.我的;)
		// refreshData works on a worker thread and redraws through the fragment's handler, so the
		// highlight updates after this call returns.
		tabFragment.refreshData(index);

		onbackCnt = 0;
	}

	@Override
	public void changePage(int index) {
		// No animation; when the index differs from the current page, the pager reports the change
		// to the listener above, which runs manage.
		viewPager.setCurrentItem(index, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Example: user_id 42 gives the alias "42_sjb"; with no stored id it is "0_sjb".
		String alias = "_sjb";
		String jpushName = sharedPreferences.getInt("user_id", 0) + alias;
		JPushInterface.init(getApplicationContext());
		// Runs on every start, so the alias is sent again each time the screen comes back; it goes
		// through mHandler so the timeout retry can reuse the same path.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, jpushName));
	}

	private class MessageBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the cached message page is reloaded; instantiateItem keeps this reference on
			// the fragment the pager actually shows.
			if (messageFragment != null) {
				messageFragment.loadData();
			}
		}
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			// On timeout the same alias is queued again after 60 000 ms, but only while a network
			// is available; each further timeout schedules another retry.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (isNetWorkConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Example: the first press shows the hint and sets the count to 1, and a second press
		// before any reset finishes. onResume, manage and page creation set the count back to 0.
		if (onbackCnt == 0) {
			SFToast.makeText(TabActivity.this, "再点击一次退出", Toast.LENGTH_SHORT)
					.show();
			onbackCnt += 1;
		} else {
			finish();
		}
	}

	/**
	 * 四个页面管理
	 */
	private final class FgPagerAdapter extends FragmentPagerAdapter {
		public FgPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			onbackCnt = 0;
			switch (position) {
			case 0:
				if (messageFragment == null) {
					messageFragment = new MessageFragment();
				}
				fragment = messageFragment;
				break;
			case 1:
				if (bizFragment == null) {
					bizFragment = new BizFragment();
				}
				fragment = bizFragment;
				break;
			case 2:
				if (resourceFragment == null) {
					resourceFragment = new ResourceFragment();
				}
				fragment = resourceFragment;
				break;
			case 3:
				if (selfFragment == null) {
					selfFragment = new SelfFragment();
				}
				fragment = selfFragment;
				break;
			default:
				if (messageFragment == null) {
					messageFragment = new MessageFragment();
				}
				fragment = messageFragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass can return a fragment that the FragmentManager restored by tag
			// without calling getItem, so the message field is pointed at the instance actually
			// shown.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				messageFragment = (MessageFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return fgsList.size();
		}
	}
}
