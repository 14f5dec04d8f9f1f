/*
 * A list adapter for the activity that loads users on worker threads, shows each with a coloured
 * initial avatar and a check toggle, filters by pinyin initial and checks or unchecks the shown
 * users in bulk. Loader threads only parse into a local list and post it as message 100. The
 * handler, on the main thread, swaps the lists, notifies the view and reports the count through
 * UserManager. Check state lives both on each UserEntity and in userIdsSet, and every change is
 * pushed to the host through setSelectUserIds.
 */
package com.selvovel.www.proj.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users list is what is shown. tempData is the last full list, which letter filtering restores
 * from. Loaders hand their list to the handler, which stages it in temp. userIdsSet keeps the
 * checked ids across filtering.
 */
public class UserSelectAdapter extends BaseAdapter {
	private List<UserEntity> users = new ArrayList<UserEntity>();
	private List<UserEntity> temp = new ArrayList<UserEntity>();
	private List<UserEntity> tempData = new ArrayList<UserEntity>();
	/**
	 * Ids of the checked users. It is handed to the host on each change and is never cleared by a
	 * reload, so checks on users not currently shown stay in it.
	 */
	private Set<Integer> userIdsSet = new HashSet<Integer>();

	private Context context;
	private LayoutInflater inflater;
	private UserManager userManager;
	private HttpService httpService;

	public UserSelectAdapter(Context context) {
		this.context = context;
		httpService = new HttpService(context);
		inflater = LayoutInflater.from(this.context);
		// The Context must implement UserManager, or this cast throws ClassCastException.
		userManager = (UserManager) this.context;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, and every field below, the click listener included, is
			// reset, so a row never keeps the previous user's state.
			convertView = inflater.inflate(R.layout.user_sel_item, null);
		}
		final UserEntity user = users.get(position);
		// 头像
		TextView userImage = (TextView) convertView
				.findViewById(R.id.user_sel_img_txt);
		TextView user_mobile = (TextView) convertView
				.findViewById(R.id.user_sel_mobile);
		TextView user_name = (TextView) convertView
				.findViewById(R.id.user_sel_name);
		// 操作按钮
		TextView check = (TextView) convertView
				.findViewById(R.id.user_sel_opt_btn);
		// The avatar background cycles by position: with a five-entry array, position 7 uses index
		// 2.
		int index=position % ImageSourceIdUtil.imageSourceId.length;
		userImage.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		String userName = user.getRealName() == null ? "" : user.getRealName();
		user_mobile.setText(user.getMobile());
		user_name.setText(userName);

		// The avatar shows the name's first character, and an empty name leaves it blank.
		String sub = userName;
		if (userName.length() > 1) {
			sub = userName.substring(0, 1);
		}
		userImage.setText(sub);
		if (user.isCheck()) {
			check.setBackgroundResource(R.drawable.v2_common_select_on);
		} else {
			check.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		// Toggles the entity flag and the id set together, so the two stay in step.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.isCheck()) {
					user.setCheck(false);
					userIdsSet.remove(user.getUserId());
				} else {
					user.setCheck(true);
					userIdsSet.add(user.getUserId());
				}
				userManager.setSelectUserIds(userIdsSet);
				UserSelectAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public void setData() {
		temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<UserEntity> loaded = new ArrayList<UserEntity>();
				try {
					String json = httpService.findMyCreateUser();
					JSONArray array = new JSONObject(json).getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						UserEntity user = JSONHelper.parseObject(
								array.getJSONObject(i), UserEntity.class);
						loaded.add(user);
					}
					// Hands the parsed list to the main thread as msg.obj. On failure, message 101
					// leaves the shown list unchanged.
					handler.obtainMessage(100, loaded).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("setData", e.getLocalizedMessage(), e);
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Follows the same path as setData but for one department. The activity calls it from both the
	 * handler and a background task, and both are fine because it spawns its own thread.
	 */
	public void findData(final int deptId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Filled on the worker thread, then handed to the main thread.
				List<UserEntity> loaded = new ArrayList<UserEntity>();
				try {
					String json = httpService.findUsersByDeptId(deptId);
					JSONArray array = new JSONObject(json).getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						UserEntity user = JSONHelper.parseObject(
								array.getJSONObject(i), UserEntity.class);
						loaded.add(user);
					}
					handler.obtainMessage(100, loaded).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("setData", e.getLocalizedMessage(), e);
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}


	/**
	 * Always filters from tempData, the last full load, never from the current view, so letters
	 * can be switched freely. An empty letter, "null" or "#" restores the full list.
	 */
	public void setDataBySearch(String letter) {
		temp.clear();
		temp.addAll(tempData);
		List<UserEntity> us = new ArrayList<UserEntity>();
		if(CommUtils.isNotNull(letter)
				&& !"null".equalsIgnoreCase(letter)
				&& !"#".equals(letter)){
			//字符转换
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < temp.size(); i++) {
				UserEntity user = temp.get(i);
				String personName=user.getRealName();
				String nameChars = "";
				if (personName != null && personName.length() > 0) {
					char[] cs = personName.toCharArray();
					try {
						// Every reading of a polyphonic first character counts: a character read
						// as "zhang" or "chang" gives ",z,c", which matches both Z and C.
						// Characters with no pinyin give null.
						String[] strs = PinyinHelper.toHanyuPinyinStringArray(cs[0], defaultFormat);
						if(strs!=null){
							for (int n = 0; n < strs.length; n++) {
								if(CommUtils.isNull(strs[n])){
									continue;
								}
								String firstChar = strs[n].substring(0,1);
								nameChars += "," + firstChar;
							}
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				// 无拼音时按名称本身匹配
				if("".equals(nameChars) && personName != null){
					// This fallback searches the whole name, so "Tom" matches the letter M as well
					// as T.
					if(personName.toLowerCase().contains(letter.toLowerCase())){
						nameChars += "," + letter.toLowerCase();
					}
				}
				nameChars += ",";

				Log.i("nameChars", personName+ "--->" + nameChars);
				// The surrounding commas make "z" match only a whole entry, as in ",z,c,".
				if (nameChars.contains("," + letter.toLowerCase() + ",")) {
					us.add(user);
				}

			}
			temp.clear();
			temp.addAll(us);
			// Message 200 shows temp without touching tempData, so the next letter still filters
			// the full list.
			handler.sendEmptyMessage(200);
		}else{ //还原
			temp.clear();
			temp.addAll(tempData);
			handler.sendEmptyMessage(100);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 100 also replaces tempData, so every load sets a new restore
			// base.
			case 100:
				// obj is null on the restore path, where temp was already staged from tempData.
				if (msg.obj != null) {
					temp.clear();
					temp.addAll((List<UserEntity>) msg.obj);
				}
				users.clear();
				users.addAll(temp);
				tempData.clear();
				tempData.addAll(users);
				UserSelectAdapter.this.notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			case 200:
				users.clear();
				users.addAll(temp);
				UserSelectAdapter.this.notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			// showMsg still runs, so the host's progress dialog closes even on failure.
			case 101:
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
				userManager.showMsg(users.size());
				break;
			}
		}
	};

	/**
	 * Implemented by the hosting activity, which is cast from the Context in the constructor.
	 */
	public interface UserManager {
		public void showMsg(int count);

		public void setSelectUserIds(Set<Integer> sets);
	}

	/**
	 * This marks every displayed user as checked. Message 200 keeps tempData, so a later restore
	 * still has the unfiltered list.
	 */
	public void selectAllUsers() {
		temp.clear();
		temp.addAll(users);
		// Only displayed users are affected, so after a letter filter the users hidden by it keep
		// their check state.
		for (int i = 0; i < temp.size(); i++) {
			UserEntity us = temp.get(i);
			if (!us.isCheck()) {
				us.setCheck(true);
				userIdsSet.add(us.getUserId());
			}
		}
		userManager.setSelectUserIds(userIdsSet);
		handler.sendEmptyMessage(200);
	}

	/**
	 * This unchecks every displayed user. It keeps tempData through message 200.
	 */
	public void removeAllUsers() {
		temp.clear();
		temp.addAll(users);
		// Only displayed users are unchecked, and only their ids leave userIdsSet.
		for (int i = 0; i < temp.size(); i++) {
			UserEntity us = temp.get(i);
			if (us.isCheck()) {
				us.setCheck(false);
				userIdsSet.remove(us.getUserId());
			}
		}
		userManager.setSelectUserIds(userIdsSet);
		handler.sendEmptyMessage(200);
	}
}
