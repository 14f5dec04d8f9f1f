/*
 * Holds the people list behind the selection screen plus a set of checked user ids. findData and
 * setData fetch users on worker threads and post message 100 with the parsed list; the handler
 * copies it through temp into users and the full copy tempData, redraws, and calls showMsg on the
 * host. setDataBySearch filters tempData by the pinyin initial of each name's first character and
 * posts 200 to show that subset. Toggling a row's check updates the set and pushes it to the host
 * through setSelectUserIds.
 */
package com.selvovel.www.proj.saolou.usersel;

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
 * Description 用户选择类显示数据adapter
 */
public class UserSelectAdapter extends BaseAdapter{

	private HttpService httpService;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows currently shown; getCount and getView read only this list.
	 */
	private List<UserEntity> users = new ArrayList<UserEntity>();
	/**
	 * Staging list the handler copies into users.
	 */
	private List<UserEntity> temp = new ArrayList<UserEntity>();
	/**
	 * Last full fetched list; letter filtering always starts from it, so a filter never narrows an
	 * earlier filter.
	 */
	private List<UserEntity> tempData = new ArrayList<UserEntity>();
	private UserManager userManager;
	/**
	 * Nothing here clears this set, so ids checked under one department stay selected after
	 * another department loads.
	 */
	private Set<Integer> userIdsSet=new HashSet<Integer>();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// The search path sends 100 without an object, so temp already prepared by
				// setDataBySearch is used as is.
				if(msg.obj != null){
					temp.clear();
					temp.addAll((List<UserEntity>) msg.obj);
				}
				users.clear();
				users.addAll(temp);
				tempData.clear();
				tempData.addAll(users);
				notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			// Leaves tempData untouched, so the filtered subset never replaces the full list.
			case 200:
				users.clear();
				users.addAll(temp);
				notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			}
		};
	};
	
	public UserSelectAdapter(Context context) {
		super();
		this.context = context;
		this.httpService = new HttpService(context);
		this.inflater = LayoutInflater.from(context);
		// The context must implement UserManager or this cast throws ClassCastException.
		this.userManager  = (UserManager)context;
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
		if(null == convertView){
			convertView = inflater.inflate(R.layout.user_sel_item, null);
		}
		final UserEntity user = users.get(position);
		TextView userImage = (TextView)convertView.findViewById(R.id.user_sel_img_txt);
		TextView user_mobile = (TextView)convertView.findViewById(R.id.user_sel_mobile);
		TextView user_name = (TextView)convertView.findViewById(R.id.user_sel_name);
		TextView check=(TextView)convertView.findViewById(R.id.user_sel_opt_btn);
		// Avatar backgrounds cycle by row, e.g. with 5 images position 7 uses index 2.
		int index = (position%ImageSourceIdUtil.imageSourceId.length);
		userImage.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		String userName = user.getRealName() == null ? "" : user.getRealName();
		user_mobile.setText(user.getMobile());
		user_name.setText(userName);
		// The avatar shows the first character of the name; a null name gives an empty avatar.
		String sub = userName;
		if(userName.length()>1){
			sub = userName.substring(0,1);
		}
		userImage.setText(sub);
		if(user.isCheck()){
			check.setBackgroundResource(R.drawable.v2_common_select_on);
		}else{
			check.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		
		// A new listener is bound on every getView because convertView is reused; it captures this
		// row's user, not the view's earlier one.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if(user.isCheck()){
					user.setCheck(false);
					userIdsSet.remove(user.getUserId());
				}else{
					user.setCheck(true);
					userIdsSet.add(user.getUserId());
				}

				//  call back to update old activity user ids
				userManager.setSelectUserIds(userIdsSet);

				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**  
	 * @description 数据获取
	 */
	public void setData(){
		temp.clear();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				final List<UserEntity> loaded = new ArrayList<UserEntity>();
				try {
					String json = httpService.findMyCreateUser();
					JSONObject obj = new JSONObject(json);
					JSONArray array = obj.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						JSONObject bean = array.getJSONObject(i);
						UserEntity user = JSONHelper.parseObject(bean, UserEntity.class);
						loaded.add(user);
					}
					handler.obtainMessage(100, loaded).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("setData", e.getLocalizedMessage(),e);
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**  
	 * @description 数据获取 by search
	 */
	public void setDataBySearch(final String letter){
		//调整temp数据
		temp.clear();
		temp.addAll(tempData);

		List<UserEntity> us=new ArrayList<UserEntity>();

		// Empty, "null" or "#" restores the full list through message 100.
		if(CommUtils.isNotNull(letter) && !"null".equalsIgnoreCase(letter)&&!"#".equals(letter)){

			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 无音标
			for(int i =0;i <temp.size();i++){
				UserEntity user = temp.get(i);
				String personName=user.getRealName();
				String nameChars="";
				if(personName != null && personName.length()>0)
				{
					char[] cs = personName.toCharArray();
					try {
						// Every pinyin reading of the first character adds its initial, e.g.
						// readings chang and zhang give ",c,z", then the trailing comma makes
						// ",c,z," so both ",c," and ",z," match.
						String[] strs = PinyinHelper.toHanyuPinyinStringArray(
								cs[0], defaultFormat);
						if (strs != null) {
							for (int n = 0; n < strs.length; n++) {
								if (!CommUtils.isNull(strs[n])) {
									String firstChar = strs[n].substring(0, 1);
									nameChars = nameChars+","+firstChar;
								}
							}
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}

				// When the first character has no pinyin, the name matches if it contains the
				// letter anywhere, e.g. "Tom" with letter M becomes ",m," and matches.
				if("".equals(nameChars) && personName != null && personName.toLowerCase().contains(letter.toLowerCase())){
					nameChars=nameChars+","+letter.toLowerCase();
				}

				nameChars=nameChars+",";

				Log.i("nameChars",personName+"--->"+nameChars);

				if(nameChars.contains(","+letter.toLowerCase()+",")){
					us.add(user);
				}
			}


			temp.clear();
			temp.addAll(us);
			handler.sendEmptyMessage(200);
		}
		else{
			temp.clear();
			temp.addAll(tempData);
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * @description 数据获取
	 */
	public void findData(final int deptId){
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				final List<UserEntity> loaded = new ArrayList<UserEntity>();
				try {
					String json = httpService.findUsersByDeptId(deptId);
					JSONObject obj = new JSONObject(json);
					JSONArray array = obj.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						JSONObject bean = array.getJSONObject(i);
						UserEntity user = JSONHelper.parseObject(bean, UserEntity.class);
						loaded.add(user);
					}
					handler.obtainMessage(100, loaded).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("setData", e.getLocalizedMessage(),e);
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	//回调
	public static interface UserManager{
		public void showMsg(int count);
		public void setSelectUserIds(Set<Integer> userIds);
	}
}
