/*
 * Feeds the person list: it loads users on worker threads, filters them by the pinyin initial of
 * the first character, and keeps a single checked user. Each load posts message 100 with the
 * parsed list to a main-thread handler, which copies it into temp, users and tempData and reports
 * the count through UserManager. Letter filters work from tempData on the calling thread and post
 * 200, which replaces only users, so the full load survives for the next filter. A check-box click
 * posts 300, which unchecks the other users in tempData and passes the selection to UserManager,
 * the context given to the constructor.
 */
package com.selvovel.www.proj.saolou.run.person;

import android.content.Context;
import android.os.Bundle;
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

public class UserSelectAdapter extends BaseAdapter {
	
	/**
	 * Rows currently displayed; only the handler changes this list, and every change is followed
	 * by notifyDataSetChanged.
	 */
	private List<UserEntity> users = new ArrayList<UserEntity>();
	/**
	 * Staging list that holds a fresh load or a filter result until 100 or 200 copies it into
	 * users.
	 */
	private List<UserEntity> temp = new ArrayList<UserEntity>();
	/**
	 * Last full load; every letter filter and every selection update works from it.
	 */
	private List<UserEntity> tempData = new ArrayList<UserEntity>();
	
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	private UserManager userManager;
	/**
	 * The checked user, or null after the checked row is unchecked.
	 */
	private UserEntity userSel;
	
	private Set<Integer> userIdsSet = new HashSet<Integer>();
	
	public UserSelectAdapter(Context context) {
		this.context = context;
		httpService = new HttpService(context);
		inflater = LayoutInflater.from(context);
		// The context must implement UserManager, or this cast throws ClassCastException.
		userManager = (UserManager) context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows get every field and a new click listener below, so data from a reused view
		// is always overwritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_sel_item, null);
		}

		final UserEntity user = users.get(position);

		TextView userImage = (TextView) convertView.findViewById(R.id.user_sel_img_txt);
		TextView user_mobile = (TextView) convertView.findViewById(R.id.user_sel_mobile);
		TextView user_name = (TextView) convertView.findViewById(R.id.user_sel_name);
		TextView check = (TextView) convertView.findViewById(R.id.user_sel_opt_btn);
		
		
		// Avatar backgrounds cycle by position: with 5 images, position 7 uses index 2.
		int index = position%ImageSourceIdUtil.imageSourceId.length;
		userImage.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		
		String userName = user.getRealName() == null ? "" : user.getRealName();
		user_mobile.setText(user.getMobile());
		user_name.setText(userName);
		
		// The avatar text is the first character of the name, or an empty string when the name is
		// null or empty.
		String sub = "";
		if(userName.length()>1){
			sub = userName.substring(0, 1);
		}else {
			sub = userName;
		}
		userImage.setText(sub);
		
		if(user.isCheck()){
			check.setBackgroundResource(R.drawable.v2_common_select_on);
		}else{
			check.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking a row makes it the selection, and unchecking it clears the selection.
				if(user.isCheck()){
					user.setCheck(false);
					userSel = null;
				}else {
					user.setCheck(true);
					userSel = user;
				}
				// The change is posted as 300 so that the handler unchecks the other rows and
				// redraws the list.
				Message msg = new Message();
				msg.what = 300;
				Bundle bundle = new Bundle();
				bundle.putSerializable("user_key", userSel);
				msg.setData(bundle);
				handler.sendMessage(msg);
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
				try {
					
					// The response needs a top-level data array; any request or parse failure
					// lands in the catch and posts 101, which the switch below passes to its
					// default branch.
					String json = httpService.findMyCreateUser();
					JSONObject obj = new JSONObject(json);
					JSONArray array = obj.getJSONArray("data");
					List<UserEntity> loaded = new ArrayList<UserEntity>();
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject bean = array.getJSONObject(i);
						UserEntity user = JSONHelper.parseObject(bean, UserEntity.class);
						loaded.add(user);
					}
					
					
					
					// The list travels as msg.obj, so temp, users and tempData are replaced on the
					// handler's thread.
					handler.obtainMessage(100, loaded).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("setData", e.getLocalizedMessage(), e);
					handler.sendEmptyMessage(101);
				}
				// Quitting before loop() makes loop() return immediately, which ends the worker.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}
	
	/**
	 * Filters tempData by letter on the calling thread with no network call, and shows the result
	 * through message 200.
	 */
	public void setDataBySearch(final String letter) {
		
		temp.clear();
		temp.addAll(tempData);
		
		final List<UserEntity> us = new ArrayList<UserEntity>();
		
		// A blank letter, "null" or "#" restores the full list: message 100 without obj copies the
		// unchanged temp back into users and tempData.
		if(!CommUtils.isNotNull(letter)|| "null".equalsIgnoreCase(letter) || "#".equals(letter)){
			temp.clear();
			temp.addAll(tempData);
			handler.sendEmptyMessage(100);
		}else {
						
						// Lowercase readings without tones make the initials comparable with the
						// lowercased letter.
						HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
						defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
						defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
						
						for (int i = 0; i < temp.size(); i++) {
							 UserEntity user =  temp.get(i);
							 String personName = user.getRealName() ;
				        	String nameChars = "";
				        	
				            if(personName != null&&personName.length()>0)
				            {
				            	
				               char[] cs = personName.toCharArray();
				                try {
				                    // Each reading of the first character adds its initial, so a
				                    // character read as "chang" or "zhang" yields ",c,z," and
				                    // matches both C and Z.
				                    String[] strs = PinyinHelper.toHanyuPinyinStringArray(cs[0], defaultFormat);
				                    if(strs!=null){
				                    
				                    for (int n = 0; n < strs.length; n++) {
				                    	if(CommUtils.isNull(strs[n])) continue ;
				                    	String firstChar = strs[n].substring(0,1);
				                    	nameChars +=  ","+ firstChar;
				                    }
				                    
				                    }
				                } catch (BadHanyuPinyinOutputFormatCombination e1) {
				                    e1.printStackTrace();
				                }
				            }
				            // When no initial was found, as for a Latin first character, the
				            // letter may match anywhere in the name: "Anna" with "N" gives ",n".
				            if("".equals(nameChars) && personName != null){
				            	if(personName.toLowerCase().contains(letter.toLowerCase())){
				            		 nameChars +=  ","+ letter.toLowerCase();
				            	}
				            }
				            
				            // The closing comma makes each initial a whole token, so the search is
				            // for ",c," rather than a prefix.
				            nameChars += ",";
				            
				            
				            Log.i("nameChars", personName+"--->"+nameChars);  
				            
				            if(nameChars.contains(","+letter.toLowerCase()+",")){
				            	us.add(user);
				            }
							
						}
						// Only temp is replaced; 200 leaves tempData whole, so the next letter
						// filters the full set again.
						temp.clear();
						temp.addAll(us);
						handler.sendEmptyMessage(200);
		}
		

	}
	
	/**
	 * Follows the same flow as setData but loads the users of one department; the id, -1 included,
	 * is passed to the request unchanged.
	 */
	public void findData(final int deptId) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<UserEntity> loaded = new ArrayList<UserEntity>();
				
				try {
					
					String json = httpService.findUsersByDeptId(deptId);
					JSONObject obj = new JSONObject(json);
					JSONArray array = obj.getJSONArray("data");
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject bean = array.getJSONObject(i);
						UserEntity user = JSONHelper.parseObject(bean, UserEntity.class);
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

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A null obj, as from the filter reset, keeps temp as it is; in both cases users and
			// tempData become copies of temp.
			case 100:
				if (msg.obj != null) {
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
			// Shows a filter result without touching tempData.
			case 200:
				users.clear();
				users.addAll(temp);
				notifyDataSetChanged();
				userManager.showMsg(users.size());
				break;
			case 300:
				Bundle b = msg.getData();
				UserEntity userSel = (UserEntity)b.getSerializable("user_key");
				if(userSel != null){
					// Users with the selected id take its check state, and all others are
					// unchecked. When the selection is null the loop is skipped, because the
					// clicked row was already unchecked.
					for (int i = 0; i < tempData.size(); i++) {
						UserEntity user = tempData.get(i);
						if(user.getUserId()==userSel.getUserId()) user.setCheck(userSel.isCheck());
						else user.setCheck(false);
					}
				}
				// also reported when the selection was cleared
				userManager.setUserSel(UserSelectAdapter.this.userSel);
				// Redraws temp through 200 so the check marks redraw.
				handler.sendEmptyMessage(200);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Callbacks into the hosting activity: the row count after each list change, and the selection
	 * whenever it changes.
	 */
	public interface UserManager {
		public void showMsg(int c);
		public void setUserSel(UserEntity userSel); 
	}
	
}
