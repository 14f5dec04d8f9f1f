/*
 * Lists one summary row per locally stored message category. setData reads six category rows from
 * DBManager on a new thread, sorts them, and posts them to handler, which replaces data and
 * refreshes the view. getView shows each row's title, content, time, head background and unread
 * count. A tap calls the MsgManager method that matches the row's key. The Fragment passed to the
 * constructor acts as the MsgManager.
 */
package com.selvovel.www.proj.v1.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.proj.v1.db.Msg;
import com.selvovel.www.util.CommUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private DBManager dbManager;
	private LayoutInflater inflater;
	private List<Msg> data = new ArrayList<Msg>();
	private List<Msg> tempData;
	private MsgManager manager;
	
	/**
	 * The fragment must implement MsgManager or the cast throws ClassCastException; the context is
	 * used only to inflate rows and open the database.
	 */
	public MessageAdapter(Context context, Fragment fragment) {
		tempData = new ArrayList<Msg>();
		inflater = LayoutInflater.from(context);
		dbManager = new DBManager(context);
		manager = (MsgManager)fragment;
	}
	
	public interface MsgManager {
		void openBizMsgDialog();
		void openSaleMsgActivity();
		void openScoreMsgActivity();
		void openApplyMsgActivity();
		void openScoreApplyMsgActivity();
		void openActivity(int acId, int num, int type);
		void openNoticeActivity();
		void readMessage(int msgType);
	}
	
	/**
	 * Bound to the looper of the constructing thread, so data is replaced and the view refreshed
	 * only there, never on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				data.clear();
				data.addAll((List<Msg>) msg.obj);
				notifyDataSetChanged();
				break;
			}
		};
	};
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, null);
		}
		TextView messageTitle = (TextView)convertView.findViewById(R.id.message_title);
		TextView messageContent = (TextView)convertView.findViewById(R.id.message_content);
		TextView messageHead = (TextView)convertView.findViewById(R.id.message_head);
		TextView messageCount = (TextView)convertView.findViewById(R.id.message_count);
		TextView messageTime = (TextView)convertView.findViewById(R.id.message_time);
		
		final Msg msg = data.get(position);
		int count = msg.getCount();
		
		String title = msg.getTitle();
		// When CommUtils.isNotNull rejects the title, the local copy becomes "" so the length
		// check below does not hit null.
		if (!CommUtils.isNotNull(title)) {
			 title = "";
		} 
		messageTitle.setText(msg.getTitle());
		String contentStr = msg.getContent();
		messageContent.setText(contentStr);
		messageTime.setText(msg.getCreateTime());
		if (title.length() > 2) {
			title.substring(0, 2);
		}
		if (msg.getKey().equals(DatabaseHelper.MESSAGE_BIZ)) {
			messageHead.setText("");
		} else {
			messageHead.setText("");
		}
		// The head background comes from the stored row's image resource id rather than from the
		// row's position.
		messageHead.setBackgroundResource(msg.getImageSourceId());
		
		// The badge shows only for unread rows with a positive count: isRead 0 with count 3 shows
		// "3", while a read row or a count of 0 hides it.
		if (msg.getIsRead() == 0) {
			if (count > 0) {
				messageCount.setVisibility(View.VISIBLE);
				messageCount.setText(count + "");
			} else {
				messageCount.setVisibility(View.GONE);
			}
		} else {
			messageCount.setVisibility(View.GONE);
		}
			
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keys are compared against the DatabaseHelper constants; a key that matches none
				// of them makes the tap do nothing, and a null key throws here.
				if (msg.getKey().equals(DatabaseHelper.MESSAGE_BIZ)) {
					manager.openBizMsgDialog();
				} else if (msg.getKey().equals(DatabaseHelper.MESSAGE_DETAIL_MSG)) {
					manager.openSaleMsgActivity();
				} else if (msg.getKey().equals(DatabaseHelper.MESSAGE_INTEGRATE)) {
					manager.openScoreMsgActivity();
				} else if (msg.getKey().equals(DatabaseHelper.MESSAGE_PARTNER_APPLY)) {
					manager.openApplyMsgActivity();
				} else if (msg.getKey().equals(DatabaseHelper.MESSAGE_EXCHANGE)) {
					manager.openScoreApplyMsgActivity();
				} else if (msg.getKey().equals(DatabaseHelper.MESSAGE_NOTICE)) {
					manager.openNoticeActivity();
				}
			}
		});
		
		return convertView;
	}
	
	public void setData() {
		tempData.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					List<Msg> bizs = new ArrayList<Msg>();
					// One row is fetched per category key, so a successful load has six entries,
					// ordered by Collections.sort using Msg's own compareTo.
					Msg biz = dbManager.getMsg(DatabaseHelper.MESSAGE_BIZ);
					Msg applies = dbManager.getMsg(DatabaseHelper.MESSAGE_PARTNER_APPLY);
					Msg exchanges = dbManager.getMsg(DatabaseHelper.MESSAGE_EXCHANGE);
					Msg intes = dbManager.getMsg(DatabaseHelper.MESSAGE_INTEGRATE);
					Msg msges = dbManager.getMsg(DatabaseHelper.MESSAGE_DETAIL_MSG);
					Msg notice = dbManager.getMsg(DatabaseHelper.MESSAGE_NOTICE);
					bizs.add(biz);
					bizs.add(applies);
					bizs.add(exchanges);
					bizs.add(intes);
					bizs.add(msges);
					bizs.add(notice);
					Collections.sort(bizs);
					handler.obtainMessage(100, bizs).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Quitting the looper before loop lets loop return at once so the thread can
				// finish.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
}
