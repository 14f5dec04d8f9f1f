/*
 * Backs a list of users with a BaseAdapter whose rows show a colored initial, a name and a mobile
 * number, and reports row clicks and the shown count to the hosting Context, which must implement
 * UserManager. setData and findData fetch JSON on a worker thread and post the parsed list to the
 * handler, which copies it through temp into users and keeps a full copy in tempData.
 * setDataBySearch filters tempData by the pinyin initials of each name's first character, or by
 * substring for other names, and sends the result through temp with code 200. Only the handler
 * writes users, and each write is followed by notifyDataSetChanged.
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
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAdapter extends BaseAdapter {
	private HttpService httpService;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The rows currently shown; getCount, getItem and getView all read it.
	 */
	private List<UserEntity> users = new ArrayList<UserEntity>();
	/**
	 * Staging list filled before a handler message copies it into users.
	 */
	private List<UserEntity> temp = new ArrayList<UserEntity>();
	/**
	 * The last fully loaded list, kept so a search can start again from everything and an empty
	 * query can restore it.
	 */
	private List<UserEntity> tempData = new ArrayList<UserEntity>();
	private UserManager userManager;
	public interface UserManager{
		public void showMsg(int sum);
		public void showHeHuoRenMsg(UserEntity user);
	}
	public UserAdapter(Context context){
		this.context = context;
		httpService = new HttpService(context);
		inflater = LayoutInflater.from(context);
		// The constructor casts the Context, so a Context that does not implement UserManager
		// throws ClassCastException here.
		userManager = ((UserManager)context);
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
             convertView = inflater.inflate(R.layout.user_item, null);
         }
		 final UserEntity user = users.get(position);
		 TextView userImage = (TextView) convertView.findViewById(R.id.user_title_img_txt);
		 TextView user_mobile = (TextView) convertView.findViewById(R.id.user_mobile);
		 TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
         
         // Colors cycle by row position: with five resources, position 7 takes index 2.
         int deptNameClassId = position%ImageSourceIdUtil.imageSourceId.length;
         
         // 设置背景颜色
         userImage.setBackgroundResource(ImageSourceIdUtil.imageSourceId[deptNameClassId]);
         // A null name becomes "", so the avatar text below is empty instead of failing.
         String userName = user.getRealName() == null ? "" : user.getRealName();
         user_mobile.setText(user.getMobile());
         user_name.setText(userName);
         // 设置显示的字母或数字
         if(userName.length()>1){
        	 userName = userName.substring(0, 1);
         } 
         userImage.setText(userName);
         convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userManager.showHeHuoRenMsg(user);
			}
		});
		return convertView;
	}


	/**
	 * The result lands in temp and reaches users only when message 100 is handled. On failure,
	 * message 101 shows an error and leaves the shown list as it was.
	 */
	public void setData() {
		// This clear runs on the calling thread, before the worker starts.
		temp.clear();
		Thread thread = new Thread(new Runnable()  
        {  
            @Override  
            public void run()  
            {  
            	// Prepares a Looper on the worker thread, which lets code running here create
            	// Handlers or toasts.
            	Looper.prepare();
                try  
                {
					
                	String _json  = httpService.findMyCreateUser();
                	
                	JSONObject oj = new JSONObject(_json);
                	JSONArray array = oj.getJSONArray("data");
                	final List<UserEntity> loaded = new ArrayList<UserEntity>();
                	for(int i=0;i<array.length();i++){
                    	JSONObject obj =  array.getJSONObject(i);
                    	UserEntity user = JSONHelper.parseObject(obj, UserEntity.class);
                    	loaded.add(user);
                    }
                    // Parsing finished without an exception, so the whole list is published at
                    // once.
                    publishLoaded(loaded);  
                } catch (Exception e)  {  
                	e.printStackTrace();
                	Log.e("setData", e.getLocalizedMessage(), e);
                	// On any failure the shown list is left unchanged and the handler reports the
                	// current count.
                	handler.sendEmptyMessage(101); 
                }  
                // With quit already requested, loop returns without running any queued messages,
                // and the thread ends.
                Looper.myLooper().quit();
                Looper.loop(); 
            }  
  
        });  
        thread.start(); 
	}

	/**
	 * Posting moves the writes to temp onto the handler's thread, where message 100 then reads it,
	 * so the worker never touches the shared lists.
	 */
	private void publishLoaded(final List<UserEntity> loaded) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				temp.clear();
				temp.addAll(loaded);
				handler.sendEmptyMessage(100);
			}
		});
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the adapter.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what)  
            {  
               // Search result: shows temp but leaves tempData alone, so later searches still
               // start from the full list.
               case 200:
            		users.clear();
            		users.addAll(temp);
                	notifyDataSetChanged();
                	userManager.showMsg(users.size());
            	   break;  
               // Fresh load or cleared search: the new list also becomes the base for later
               // searches.
               case 100:
            		users.clear();
            		users.addAll(temp);
            		tempData.clear();
            		tempData.addAll(users);
                	notifyDataSetChanged();
                	userManager.showMsg(users.size());
            	   break;   
               case 101:
            	   SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
            	   userManager.showMsg(users.size());
            	   break;
               default:  
                   break;  
              
            }  
        }  
  
    }; 
    
    public void setDataBySearch(String str){
    	// Each search starts from the full list, so filters do not narrow earlier results.
    	temp.clear();
		temp.addAll(tempData);
    	List<UserEntity> us = new ArrayList<UserEntity>();
    	// An empty, "null" or "#" query falls through to the else branch and shows everything.
    	if(CommUtils.isNotNull(str)&&!"null".equalsIgnoreCase(str)&&!"#".equals(str)){
    		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    		for(int i =0;i<temp.size();i++){
    			UserEntity user = temp.get(i);
    			String personName = user.getRealName();
    			String nameChars = "";
				if(personName!=null && personName.length()>0){
					char[] cs = personName.toCharArray();
					try {
						// pinyin4j returns one string per reading of the character, and null for a
						// character that is not Chinese.
						String[] strs = PinyinHelper.toHanyuPinyinStringArray(cs[0],
								defaultFormat);
						if(strs!=null){
							for(int n = 0;n<strs.length;n++){
								if(strs[n]!=null&&strs[n].length()!=0){
									// Only the initial of each reading is kept, so a first
									// character read as both "z..." and "c..." gives ",z,c".
									String firstChar = strs[n].substring(0,1);
									nameChars+= ","+firstChar;
								}
							}
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				// Non-Chinese names get a plain case-insensitive substring test: "Tom" with query
				// "OM" gives ",om".
				if("".equals(nameChars)){
					if(personName!=null && personName.toLowerCase().contains(str.toLowerCase())){
						nameChars+=","+str.toLowerCase();
					}
				
				}
				// The trailing comma lets the test below match whole entries: ",z,c," matches "z"
				// but not "zc".
				nameChars+= ",";
				Log.i("nameChars", nameChars);
				if(nameChars.contains(","+str.toLowerCase()+",")){
					us.add(user);
				}
    		}
			// temp holds only the matches when message 200 copies it into users.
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
	 * Works like setData but for one department. Here temp is not cleared by the caller; it is
	 * replaced when the load completes.
	 */
	public void findData(final int deptId) {
		Thread thread = new Thread(new Runnable()  
        {  
            @Override  
            public void run()  
            {  
            	Looper.prepare();
            	// Each call builds its own list, so two loads running at once do not share a
            	// buffer.
            	final List<UserEntity> loaded = new ArrayList<UserEntity>();
                try  
                {
					
                	String _json  = httpService.findUsersByDeptId(deptId);
                	
                	JSONObject oj = new JSONObject(_json);
                	JSONArray array = oj.getJSONArray("data");
                	for(int i=0;i<array.length();i++){
                    	JSONObject obj =  array.getJSONObject(i);
                    	UserEntity user = JSONHelper.parseObject(obj, UserEntity.class);
                    	loaded.add(user);
                    }
                    publishLoaded(loaded);  
                } catch (Exception e)  {  
                	e.printStackTrace();
                	Log.e("setData", e.getLocalizedMessage(), e);
                	// A failed department load reuses code 101, showing the same error toast as
                	// setData.
                	handler.sendEmptyMessage(101); 
                }  
                Looper.myLooper().quit();
                Looper.loop(); 
            }  
  
        });  
        thread.start(); 
	}

	
}
