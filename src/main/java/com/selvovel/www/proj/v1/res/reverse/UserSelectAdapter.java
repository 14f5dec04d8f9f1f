/*
 * Shows a list of users, each with a check toggle, and keeps a set of checked user ids that it
 * reports to the hosting context. setData, or findData for one department, parses the "data" array
 * of the HTTP reply into temp on a background thread and posts message 100, which shows temp and
 * saves it in tempData as the full list. setDataBySearch filters tempData by a letter and posts
 * 200, which changes the shown rows but leaves tempData as it was. The constructor casts the
 * context to UserManager, so the context must implement it.
 */
package com.selvovel.www.proj.v1.res.reverse;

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

public class UserSelectAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows currently shown; getCount, getItem and getView all read this list.
	 */
	private List<UserEntity> users=new ArrayList<UserEntity>();
	private HttpService httpService;
	/**
	 * Staging list that a load, search or select-all fills before posting a message; the handler
	 * then copies it into users.
	 */
	private List<UserEntity> temp=new ArrayList<UserEntity>();
	/**
	 * Copy of the last full load, used as the source of every search so filtering never narrows an
	 * already filtered list.
	 */
	private List<UserEntity> tempData=new ArrayList<UserEntity>();
	
	/**
	 * Ids of checked users; it outlives reloads and searches and is handed to the manager as the
	 * same instance each time.
	 */
	private Set<Integer> userIdsSet=new HashSet<Integer>();
	
	private UserSelectAdapter.UserManager userManager;
	
	/* 100: full data loaded, 200: search result */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			  case 100:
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
			  default:
				break;
			}
		}
	};
	
	/**
	 * Callback the hosting context must provide: it receives the checked ids and the number of
	 * rows shown after every refresh.
	 */
	public interface UserManager{
		void setSelectUserIds(Set<Integer> users);
		void showMsg(int size);
	}
	
	public UserSelectAdapter(Context context){
		this.context=context;
		this.httpService=new HttpService(context);
		inflater=LayoutInflater.from(context);
		userManager=(UserManager)context;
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
	public View getView(int position, View view, ViewGroup arg2) {
		if(view==null){
			view=inflater.inflate(R.layout.user_sel_item,null);
		}
		final UserEntity user=users.get(position);
		TextView userImage=(TextView)view.findViewById(R.id.user_sel_img_txt);
		TextView user_mobile=(TextView)view.findViewById(R.id.user_sel_mobile);
		TextView user_name=(TextView)view.findViewById(R.id.user_sel_name);
		TextView check=(TextView)view.findViewById(R.id.user_sel_opt_btn);
		// Cycles through the background images by position; with 5 images, position 7 uses index
		// 2.
		int ind=position%ImageSourceIdUtil.imageSourceId.length;
		userImage.setBackgroundResource(ImageSourceIdUtil.imageSourceId[ind]);
		String userName=user.getRealName() == null ? "" : user.getRealName();
		user_mobile.setText(user.getMobile());
		user_name.setText(userName);
		// The avatar text is the first character of the name, or the whole name when it has at
		// most one character; a null name gives empty text.
		String sub=null;
		if(userName.length()>1){
			sub=userName.substring(0, 1);
		}else{
			sub=userName;
		}
		userImage.setText(sub);
		if(user.isCheck()){
			check.setBackgroundResource(R.drawable.v2_common_select_on);
		}else{
			check.setBackgroundResource(R.drawable.v2_common_select_off);
		}
		check.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Toggles both the user's flag and its id in the set so the two stay in step, then
				// redraws so the row shows the new state.
				if(user.isCheck()){
					user.setCheck(false);
					userIdsSet.remove(user.getUserId());
				}else{
					user.setCheck(true);
					userIdsSet.add(user.getUserId());
				}
				userManager.setSelectUserIds(userIdsSet);
				UserSelectAdapter.this.notifyDataSetChanged();
			}
			
		});
		return view;
	}
	
	public void setData(){
		temp.clear();
		new  Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				try {
					String json=httpService.findMyCreateUser();
					JSONObject object=new JSONObject(json);
					JSONArray array=object.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						UserEntity user=JSONHelper.parseObject(array.getJSONObject(i), UserEntity.class);
						temp.add(user);
					}
					handler.sendEmptyMessage(100);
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
	 * Keeps users whose first name character has a pinyin reading that starts with letter; a null
	 * letter, "null" or "#" restores the full list through message 100.
	 */
	public void setDataBySearch(String letter){
		temp.clear();
		temp.addAll(tempData);
		List<UserEntity> us=new ArrayList<UserEntity>();
		if(CommUtils.isNotNull(letter)&&!"null".equalsIgnoreCase(letter)&&!"#".equals(letter)){
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();      
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);      
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);      
			for(int i=0;i<temp.size();i++){
				UserEntity user=temp.get(i);
				String personName = user.getRealName();
				String nameChars = "";
				
				if (personName != null && personName.length() > 0) {
					char[] cs = personName.toCharArray();  
					try {  
						// A character with several readings adds one initial per reading, so a
						// name whose first character reads both "chong" and "zhong" gets ",c,z,"
						// and matches both "c" and "z".
						String[] strs=PinyinHelper.toHanyuPinyinStringArray(cs[0], defaultFormat);
						if(strs!=null){
							for(int n=0;n<strs.length;n++){
								if(!CommUtils.isNull(strs[n])){
									String firstChar=strs[n].substring(0, 1);
									nameChars+=","+firstChar;
								}
							}
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {  
						e.printStackTrace();  
					}
				}
				// When no pinyin initial was found, such as for a Latin first letter, the whole
				// name is searched: "Alice" with letter "li" yields ",li," and matches.
				if("".equals(nameChars) && personName != null){
					if(personName.toLowerCase().contains(letter.toLowerCase())){
						nameChars+=","+letter.toLowerCase();
					}
				}
				// Closing comma lets the check below match whole entries only, so "c" does not
				// match a ",ch," entry.
				nameChars+=",";
				Log.i("nameChars", personName+"--->"+nameChars);
				if(nameChars.contains(","+letter.toLowerCase()+",")){
					us.add(user);
				}
			}
			temp.clear();
			temp.addAll(us);
			handler.sendEmptyMessage(200);
		}else{
			temp.clear();
			temp.addAll(tempData);
			handler.sendEmptyMessage(100);
		}
	}
	/**
	 * Same flow as setData, but loads the users of deptId; message 100 also replaces tempData, so
	 * later searches filter this department.
	 */
	public void findData(final int deptId){
		new  Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				temp.clear();
				try {
					String json=httpService.findUsersByDeptId(deptId);
					JSONObject object=new JSONObject(json);
					JSONArray array=object.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						UserEntity user=JSONHelper.parseObject(array.getJSONObject(i), UserEntity.class);
						temp.add(user);
					}
					handler.sendEmptyMessage(100);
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
	 * Checks every shown user. temp is set to users so that message 200 redisplays the same rows
	 * and keeps tempData.
	 */
	public void selectAllUsers(){
		temp.clear();
		temp.addAll(users);
		for(int i=0;i<temp.size();i++){
			UserEntity us=temp.get(i);
			// Only users not yet checked are changed; their ids join those already checked,
			// including users hidden by a search.
			if(!us.isCheck()){
				us.setCheck(true);
				userIdsSet.add(us.getUserId());
			}
		}
		userManager.setSelectUserIds(userIdsSet);
		
		handler.sendEmptyMessage(200);
	}
	/**
	 * Unchecks only the rows now shown; users hidden by a search keep their check and their ids
	 * stay in the set.
	 */
	public void removeAllUsers(){
		temp.clear();
		temp.addAll(users);
		for(int i=0;i<temp.size();i++){
			UserEntity us=temp.get(i);
			if(us.isCheck()){
				us.setCheck(false);
				userIdsSet.remove(us.getUserId());
			}
		}
		userManager.setSelectUserIds(userIdsSet);
		handler.sendEmptyMessage(200);
	}
	
	
}
