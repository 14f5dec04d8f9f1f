/*
 * Receives JPush broadcasts and acts only on custom messages. doBiz parses the message JSON into a
 * NotificationBean and shows a system notification that opens SaolouMessageActivity or
 * MainActivity. It then stores the message in a local table chosen by its cmd value. onReceive
 * afterwards sends the "com.selvovel.new.notification" broadcast so other screens can refresh. A
 * fresh DBManager is created per broadcast and shared with doBiz through a field.
 */
package com.selvovel.www.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.selvovel.www.R;
import com.selvovel.www.main.MainActivity;
import com.selvovel.www.proj.saolou.SaolouMessageActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.proj.v1.receiver.NotificationBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 自定义接收器
 * 
 */
public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Reassigned on every broadcast in onReceive, so doBiz relies on onReceive having run first.
	 */
	private DBManager dbManager;
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		dbManager = new DBManager(context);
		
		// Only custom messages are handled; notification, registration and other JPush actions are
		// just logged.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 自定义消息
			String data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// 提交业务数据
			doBiz(context,data);
			// 发送广播
			Intent intent_notify = new Intent("com.selvovel.new.notification");
			// Sent after doBiz returns, so listeners are told even when doBiz caught a
			// JSONException and stored nothing.
			context.sendBroadcast(intent_notify);
			
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
		
	
	}
	
	
	
	/**
	 * 业务
	 * @param context
	 * @param data
	 */
	public void doBiz(Context context,String data){
		try {
			// Missing keys fall back to an empty string or 0 instead of failing; a value of the
			// wrong type, such as a non-numeric id, throws and ends the method before any
			// notification or insert.
			JSONObject json = new JSONObject(data);
			String title = json.has("title") ? json.getString("title") : "";
			String content = json.has("content") ? json.getString("content"): "";
			String cmd = json.has("cmd") ? json.getString("cmd") : "";
			if (json.has("type")) {
				json.getInt("type");
			}
			String values = json.has("data") ? json.getString("data"): "";
			int msg_id = json.has("id") ? json.getInt("id") : 0;
			// 从data中解析recoderId、createDate
			int recoderId=0 ;
			String createDate="";
			// The nested data field is itself a JSON string; when it is absent it is empty and
			// fails to parse, leaving recoderId 0 and createDate empty while the rest continues.
			try {
				JSONObject v = new JSONObject(values);
				recoderId=v.has("recoderId")?v.getInt("recoderId"):0;
				createDate=v.has("createDate")?v.getString("createDate"):"";
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The notification is shown before the insert, so a cmd with no table still notifies;
			// message_task opens SaolouMessageActivity and every other cmd opens MainActivity.
			NotificationBean message = new NotificationBean();
			message.setCmd(cmd);
			message.setContent(content);
			message.setTitle(title);
			message.setCreateDate(createDate);
			message.setData(values);
			// 跳转
			if ("message_task".equals(cmd)) {
				// 转到销落待办跟进
				showNotification(context, message, SaolouMessageActivity.class);
			} else {
				// 转到首页
				showNotification(context, message, MainActivity.class);
			}

			// 本地化
			if ("message_score_income".equals(cmd)) {// 加分减分
				// All seven branches store the same six values in the same order; only the table
				// and the fifth column name change (biz_id for message_biz, recod_id for
				// message_join, sale_id otherwise). is_read starts at "0", and any other cmd is
				// not stored.
				String[] cols={"msg_id","title","content","is_read","sale_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_INTEGRATE, cols, vals);
			} else if ("message_sale_applie".equals(cmd)) {
				String[] cols={"msg_id","title","content","is_read","sale_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_DETAIL_MSG, cols, vals);
			} else if ("message_biz".equals(cmd)) {
				String[] cols={"msg_id","title","content","is_read","biz_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_BIZ, cols, vals);
			} else if ("message_join".equals(cmd)) {// (分销员、合伙人)转正申请
				String[] cols={"msg_id","title","content","is_read","recod_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_PARTNER_APPLY, cols, vals);
			} else if ("message_exchange".equals(cmd)) {
				String[] cols={"msg_id","title","content","is_read","sale_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_EXCHANGE, cols, vals);
			} else if ("message_system".equals(cmd)) {
				String[] cols={"msg_id","title","content","is_read","sale_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_SYS, cols, vals);
			} else if ("message_notification".equals(cmd)) {
				String[] cols={"msg_id","title","content","is_read","sale_id","createTime"};
				Object[] vals={msg_id,title,content,"0",recoderId,createDate};
				dbManager.insert(DatabaseHelper.MESSAGE_NOTICE, cols, vals);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JPushReceiver", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 显示通知
	 * @param context
	 * @param message	内容对象
	 * @param newclass	通知转向页
	 */
	private void showNotification(Context context, NotificationBean message,Class<?> newclass) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The title line joins title and createDate; for example, title Score with an empty
		// createDate shows "Score () ".
		RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.notification);
		rView.setImageViewResource(R.id.image_tilte, R.drawable.list_item);
		rView.setTextViewText(R.id.content_title,message.getTitle()+" ("+ message.getCreateDate()+") " );
		rView.setTextViewText(R.id.content_cont,message.getContent());
		Notification notification = new Notification();// 添加通知
		// The same value serves as both the PendingIntent request code and the notify id, so
		// notifications with different values stack instead of replacing each other, and each
		// keeps its own target intent.
		int newIndex = notification.hashCode();// 通知的唯一标识
		Intent intent = new Intent();// 将要转向的页面
		intent.setClass(context, newclass);
		// If the target activity is already in the task, the activities above it are cleared and
		// it comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, newIndex, intent,0);// 启动的Activity属于当前应用程序
		notification.contentView = rView;// 自定义通知布局
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置这个标志当用户单击面板就可以Cancel通知
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 闪烁
		notification.icon = R.drawable.changjiaxiafa;
		notification.contentIntent = pendingIntent; // 点击后提示消息的Intent
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.ledARGB = Color.GREEN;
		// 亮的时长(毫秒)
		notification.ledOnMS = 300;
		// 灭
		notification.ledOffMS = 1000;
		manager.notify(newIndex, notification);// 发送一个notification对象
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds a readable dump of the extras: the notification id is read as an int and
		// connection change as a boolean. The extra JSON expands to one line per inner key, and
		// every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra is logged and skipped, and malformed extra JSON is logged with
				// its lines left out; in both cases the loop goes on to the next key.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
								+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	
}
