/*
 * Backs the selectable user list: worker threads load either all users through findMyCreateUser or
 * one department's through findUsersByDeptId, and pass each result to a UI-thread handler as
 * message 100. That handler copies the result into the shown list and into the full copy, then
 * reports the row count to the host through UserManager. setDataBySearch narrows the full copy to
 * names whose first character's pinyin initial matches a letter and shows it as message 200.
 * Ticking a row toggles its check flag and a set of user ids, and the whole set goes to the host
 * on each change.
 */
package com.selvovel.www.proj.saolou.usersel2;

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

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.JSONHelper;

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
 * users is what the list shows. temp is a staging list, filled in the handler from each load and
 * by the filter. tempData is the last full load, used to undo a letter filter.
 */
public class UserSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserEntity> users = new ArrayList<UserEntity>();
	private List<UserEntity> temp = new ArrayList<UserEntity>();
	private List<UserEntity> tempData = new ArrayList<UserEntity>();
	/**
	 * Ids of every ticked user; new loads do not clear it.
	 */
	private Set<Integer> userIdsSet = new HashSet<Integer>();
	private Context context;
	private HttpService httpService;
	private UserManager userManager;

	public UserSelectAdapter(Context context) {
		this.context = context;
		httpService = new HttpService(context);
		this.inflater = LayoutInflater.from(context);
		// The context must implement UserManager, or this cast throws ClassCastException.
		this.userManager = (UserManager) context;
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
			convertView = inflater.inflate(R.layout.user_sel_item, null);
		}
		UserEntity user = users.get(position);
		TextView userImage = (TextView) convertView
				.findViewById(R.id.user_sel_img_txt);
		TextView user_mobile = (TextView) convertView
				.findViewById(R.id.user_sel_mobile);
		TextView user_name = (TextView) convertView
				.findViewById(R.id.user_sel_name);
		TextView check = (TextView) convertView
				.findViewById(R.id.user_sel_opt_btn);
		// Avatar backgrounds cycle by position, e.g. with 5 images row 7 uses index 2.
		int index = position % ImageSourceIdUtil.imageSourceId.length;
		userImage
				.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		String userName = user.getRealName() == null ? "" : user.getRealName();
		user_mobile.setText(user.getMobile());
		user_name.setText(userName);
		// The avatar text is the first character of the real name, empty when the name is null.
		String sub = userName.length() > 1 ? userName.substring(0, 1)
				: userName;
		userImage.setText(sub);
		if (user.isCheck()) {
			check.setBackgroundResource(R.drawable.v2_common_select_on);
		} else {
			check.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener toggles the user bound in this call, so the flag and userIdsSet
				// change together.
				if (user.isCheck()) {
					user.setCheck(false);
					userIdsSet.remove(user.getUserId());
				} else {
					user.setCheck(true);
					userIdsSet.add(user.getUserId());
				}
				// Passes the live set rather than a copy; the host rebuilds its ids string from it
				// at once.
				userManager.setSelectUserIds(userIdsSet);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	// 获取我创建的用户列表
	public void setData() {
		// Loaded off the UI thread and copied into temp and users only in handler case 100.
		temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The worker fills a local list and never touches temp or users; only the handler
				// changes them.
				final List<UserEntity> loaded = new ArrayList<UserEntity>();
				try {
					String json = httpService.findMyCreateUser();
					JSONArray array = new JSONObject(json)
							.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						UserEntity user = JSONHelper.parseObject(obj,
								UserEntity.class);
						loaded.add(user);
					}
					// obj carries the list, so case 100 replaces temp before copying it into
					// users.
					handler.obtainMessage(100, loaded).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("setData", e.getLocalizedMessage(), e);
					// This handler has no case for 101, so on failure the shown list stays as it
					// was.
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 按姓名拼音首字母筛选用户，空值或"#"时显示全部
	 */
	public void setDataBySearch(String str) {
		temp.clear();
		// Filtering always starts from tempData, the last full load, so letters do not stack:
		// picking b after a still searches everyone.
		temp.addAll(tempData);
		List<UserEntity> temp_data = new ArrayList<UserEntity>();
		// Empty text, the text "null" and "#" all skip filtering.
		if (CommUtils.isNotNull(str) && !"null".equalsIgnoreCase(str)
				&& !"#".equals(str)) {
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < temp.size(); i++) {
				UserEntity user = temp.get(i);
				String personName = user.getRealName();
				String nameChars = "";
				if (personName != null && personName.length() > 0) {
					char nameChar[] = personName.toCharArray();
					try {
						// Only the first character counts; a character with several readings gives
						// one initial per reading, e.g. zhang and chang give ",z,c".
						String[] s = PinyinHelper.toHanyuPinyinStringArray(
								nameChar[0], defaultFormat);
						if (s != null) {
							for (int k = 0; k < s.length; k++) {
								if (!CommUtils.isNull(s[k])) {
									String fChar = s[k].substring(0, 1);
									nameChars += "," + fChar;
								}
							}
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				// Names whose first character has no pinyin, such as Latin letters, match when the
				// name contains the letter anywhere, e.g. "Anna" with "n".
				if ("".equals(nameChars) && personName != null
						&& personName.toLowerCase().contains(
								str.toLowerCase())) {
					nameChars += "," + str.toLowerCase();
				}
				// The trailing comma makes the check below a whole-token match: ",z,c," contains
				// ",z," but not ",zh,".
				nameChars += ",";
				Log.i("nameChars", personName + "--->" + nameChars);
				// 找出首字母与str匹配的用户
				if (nameChars.contains("," + str.toLowerCase() + ",")) {
					temp_data.add(user);
				}
			}
			temp.clear();
			temp.addAll(temp_data);
			// Message 200 shows the filtered rows and leaves tempData alone.
			handler.sendEmptyMessage(200);
		} else {
			temp.clear();
			temp.addAll(tempData);
			// Message 100 without obj reuses temp, which now holds tempData, and so restores the
			// full list.
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the adapter, the UI thread when the activity
	 * creates it in onCreate.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 显示全部数据并保存副本
				// Only the loaders set obj; the unfiltered restore sends none.
				if (msg.obj != null) {
					temp.clear();
					temp.addAll((List<UserEntity>) msg.obj);
				}
				users.clear();
				users.addAll(temp);
				// Refreshed on every 100, which makes this list the base for later filters.
				tempData.clear();
				tempData.addAll(users);
				notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			case 200:// 显示筛选结果
				users.clear();
				users.addAll(temp);
				notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The host gets setSelectUserIds after every tick and showMsg after every load or filter
	 * shown.
	 */
	public interface UserManager {
		public void setSelectUserIds(Set<Integer> ids);

		public void showMsg(int data_size);
	}

	// 按部门查询员工
	public void findData(final int dept_id) {
		// Same flow as setData but for one department; the activity passes -1 when no departments
		// are loaded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				final List<UserEntity> loaded = new ArrayList<UserEntity>();
				try {
					String json = httpService.findUsersByDeptId(dept_id);
					JSONArray array = new JSONObject(json)
							.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						UserEntity user = JSONHelper.parseObject(obj,
								UserEntity.class);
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

}
