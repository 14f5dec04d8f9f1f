/*
 * Listens for a broadcast carrying the custom notification action and answers by posting a
 * status-bar notification drawn from a custom RemoteViews layout. onReceive filters on the action
 * and passes a fixed title and the activity class to showNotification. showNotification builds the
 * notification with light, sound and auto-cancel flags, plus a PendingIntent that opens that
 * activity on tap.
 */
package com.selvovel.www.proj.v1.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvovel.www.R;
import com.selvovel.www.main.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant comes first in equals, so an intent with no action is ignored rather than
		// throwing.
		if ("com.selvovel.notification".equals(action)) {
			String msg = intent.getStringExtra("com.selvovel.notification.msg");
			showNotification(context, "消息来了，测试一下", MainActivity.class);
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param title
	 * @param cla
	 *            (Activity.class)
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String title, Class<?> cla) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification); // 自定义布局
		contentView.setImageViewResource(R.id.image_tilte,
				R.drawable.list_item);
		contentView.setTextViewText(R.id.content_title, title);
		Notification notification = new Notification();
		// The notification's hash code serves as both the notify id and the PendingIntent request
		// code, so successive calls normally post separate entries and get separate PendingIntents
		// rather than replacing one another.
		int noti_id = notification.hashCode(); // 通知对象唯一标识ID
		Intent resultIntent = new Intent();
		resultIntent.setClass(context, cla);
		// If the target activity already runs in the task, CLEAR_TOP brings the tap back to it and
		// finishes the activities above it.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				noti_id, resultIntent, 0);
		notification.contentView = contentView;// 下拉菜单显示样式
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 呼吸灯
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知消失通知
		notification.contentIntent = contentIntent;// 绑定意图
		notification.icon = R.drawable.changjiaxiafa;
		notification.defaults |= Notification.DEFAULT_SOUND;// 声音
		// ARGB colour for the LED, which flashes 300 ms on and 1000 ms off.
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notificationManager.notify(noti_id, notification);// 发送通知
	}

}
