/*
 * An adapter that fetches notices from the server on a worker thread and shows them as list rows.
 * setData parses the response's "data" array into MessageNotice objects and sends the finished
 * list to handler with code 100. handler then replaces list, notifies the view and passes the new
 * size to the Manager. The Context given to the constructor must implement Manager, because it is
 * cast to that type.
 */
package com.selvovel.www.proj.v1.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageNoticeAdpater extends BaseAdapter{
	
	/**
	 * Each worker thread fills a list of its own. Its items are copied into list only on the main thread, so the
	 * data the ListView reads changes only there.
	 */
	private List<MessageNotice> temp = new ArrayList<MessageNotice>();
	private List<MessageNotice> list = new ArrayList<MessageNotice>();
	private Html.ImageGetter imgGetter = null;
	/**
	 * The adapter is constructed on the main thread by the activity's initView, so this handler
	 * and its list updates run there too.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// Clearing before addAll makes each load replace the rows instead of appending to
				// them.
				list.clear();
				@SuppressWarnings("unchecked")
				List<MessageNotice> result = (List<MessageNotice>) msg.obj;
				list.addAll(result);
				MessageNoticeAdpater.this.notifyDataSetChanged();
				manager.showErrMsg(list.size());
				break;
			}
		};
	};
	private Manager manager;
	
	private LayoutInflater inflater;
	private HttpService httpService;
	
	public MessageNoticeAdpater(Context context){
		httpService = new HttpService(context);
		inflater = LayoutInflater.from(context);
		// Throws ClassCastException if the context does not implement Manager.
		manager = (Manager)context;
	}
	
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Inflates a row only when no recycled view is passed in. Otherwise it refills the
    	// recycled view's text fields for this position.
    	if(convertView == null){
    		convertView = inflater.inflate(R.layout.notice_item, null);
    	}
    	MessageNotice notice = this.list.get(position);
    	TextView header = (TextView)convertView.findViewById(R.id.notice_header);
    	// The header joins the creator name and the time string with two spaces between them.
    	String content = new StringBuilder().append(notice.getCreateUserName()).append("  ").append(notice.getCreateTimeStr()).toString();
    	header.setText(content);
    	
    	TextView title = (TextView)convertView.findViewById(R.id.notify_title);
    	title.setText(notice.getTitle());
    	
    	TextView notify_body = (TextView)convertView.findViewById(R.id.notify_body);
    	String content0 = notice.getContent();
    	notify_body.setMovementMethod(ScrollingMovementMethod.getInstance());
    	// LinkMovementMethod replaces the scrolling method set just before. Because it extends
    	// ScrollingMovementMethod, the body can still scroll while links in the HTML become
    	// clickable.
    	notify_body.setMovementMethod(LinkMovementMethod.getInstance());
    	notify_body.setText(Html.fromHtml(content0));
        return convertView;
    }
    
    /**
     * Returns at once, and the result arrives later through handler. A message is sent only when
     * state is 0. On a non-zero state, a parse failure or a network error, neither the rows nor
     * the Manager callback change.
     */
    public void setData() {
    	temp.clear();
    	new Thread(new Runnable() {
 			@Override
 			public void run() {
 				Looper.prepare();
 				List<MessageNotice> result = new ArrayList<MessageNotice>();
 				try {
 					final String json = httpService.findNotices();
 					final JSONObject obj = new JSONObject(json);
 					if(obj.getInt("state")==0){
 						//成功
 						JSONArray array = obj.getJSONArray("data");
 						for(int i = 0;i < array.length();i++){
 							JSONObject bean = array.getJSONObject(i);
 							MessageNotice notice = JSONHelper.parseObject(bean, MessageNotice.class);
 							result.add(notice);
 						}
 						handler.obtainMessage(100, result).sendToTarget();
 					}
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 				// Quitting before loop makes loop return immediately, so the worker thread ends
 				// after one pass.
 				Looper.myLooper().quit();
 				Looper.loop();
 			}
 		}).start();
    }
    
    /**
     * Implemented by the hosting activity so it can react to the item count after each load.
     */
    public interface Manager{
    	void showErrMsg(int count);
    }
}
