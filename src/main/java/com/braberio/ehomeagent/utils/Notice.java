/*
 * Alerts the user to incoming orders, messages and refunds. It posts a system notification when
 * isNotice is true, or else only plays a bundled sound. The isNotice flag is set by setNotice or
 * directly, and it picks the path in showNotice. The notification's target screen comes from the
 * bean's type and its id from the bean. clearNotification cancels the four fixed ids or one given
 * id.
 */
package com.braberio.ehomeagent.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MessageListActivity;
import com.braberio.ehomeagent.activity.OrderFragment;
import com.braberio.ehomeagent.bean.NotifyBean;

public class Notice {
	public static final int NOTIFICATION_ORDER_ID = 90001;
	public static final int NOTIFICATION_CHAT_ID = 90002;
	public static final int NOTIFICATION_NOTICE_ID = 90003;
	public static final int NOTIFICATION_REFUND_ID = 90004;
	
	private int number = 1;
	private Context context;
	public boolean isNotice = false;
	/**
	 * Leaves context null; showNotice and both clearNotification methods dereference it, so they
	 * need an instance built with a Context.
	 */
	public Notice() {
		
	}
	
	public Notice(Context context){
		this.context = context;
	}
	
	public void setNotice(boolean bool){
		isNotice = bool;
	}
	
	public void showNotice(final NotifyBean bean) {
		if(isNotice){
			showNotification41(bean);
		}else{
			// MediaPlayer.prepare is synchronous, so the sound is loaded on a new thread rather
			// than the caller's. The bean is not used on this path.
			new Thread(new Runnable() {
				@Override
				public void run() {
					 soundRing(context);
				}
			}).start();
		}
	}
	
	private void soundRing(Context context){
		      MediaPlayer mp;
		        try {
		            mp = new MediaPlayer();
		            mp.reset();
		            // The data source is an android.resource URI built from the package name and
		            // the raw resource id.
		            mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifation));
		            mp.prepare();
		            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                public void onCompletion(MediaPlayer player) {
		                    // Releasing on completion frees each player once its sound ends, since
		                    // no reference to it is kept elsewhere.
		                    player.release();
		                }
		            });
		            // Any exception above is swallowed, so a failed load simply plays nothing.
		            mp.start();
		      
		        } catch (Exception e) { 
		        }
	}

	@SuppressLint("NewApi")
	private void showNotification41(NotifyBean notifyBean){
		/** 得到通知管理器 */
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 根据通知类型选择点击后打开的界面
		Intent notificationIntent;
		// Type 1 opens OrderFragment, and types 2 to 4 open MessageListActivity; any other type
		// returns without posting anything.
		if(notifyBean.getType() == 1){
			notificationIntent = new Intent(context, OrderFragment.class);
		}else if(notifyBean.getType() == 2 || notifyBean.getType() == 3|| notifyBean.getType() == 4){
			notificationIntent = new Intent(context, MessageListActivity.class);
		}else{
			return;
		}
		
		// NEW_TASK is needed to start an activity from a non-activity Context; CLEAR_TOP reuses an
		// existing instance of the target and removes screens above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated notifications for the same target
		// reuse and update one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder ncb = new NotificationCompat.Builder(context);
		ncb.setTicker(notifyBean.getTicker());
		// Auto-cancel removes the notification once the user taps it.
		ncb.setAutoCancel(true);
		ncb.setWhen(System.currentTimeMillis());
		ncb.setContentIntent(contentIntent);
		ncb.setContentTitle(notifyBean.getContentTitle()); // 通知的标题。
		ncb.setContentText(notifyBean.getContentText()); // 通知的内容。
		ncb.setSmallIcon(R.drawable.ic_launcher); // 显示在状态栏上的小图标。
		ncb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)); // 通知栏下拉式中可显示的大图标。
		ncb.setNumber(notifyBean.getNumber());

		Notification notification = ncb.build();
		notification.defaults |= Notification.DEFAULT_SOUND; // 添加声音
		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifation);
		notification.defaults |= Notification.DEFAULT_VIBRATE; // 添加默认震动 // requires VIBRATE permission
		// Pattern values are alternating off/on durations in ms: wait 0, vibrate 100, pause 200,
		// vibrate 300.
		notification.vibrate = new long[] {0,100, 200, 300};
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notification.ledARGB = 0xff00ff00; // 0xAARRGGBB
		// The LED cycles 300 ms on and 1000 ms off.
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		// FLAG_SHOW_LIGHTS is what makes the ledARGB and on/off timings apply.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 显示LED灯光
		/** 发出通知，id由notifyBean指定 */
		notificationManager.notify(notifyBean.getId(), notification);
	}
	
	/**
	 * Only the four constant ids are cancelled; a notification posted under any other bean id
	 * stays.
	 */
	public void clearNotification(){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ORDER_ID);
		notificationManager.cancel(NOTIFICATION_CHAT_ID);
		notificationManager.cancel(NOTIFICATION_NOTICE_ID);
		notificationManager.cancel(NOTIFICATION_REFUND_ID);
	}
	
	public void clearNotification(int id){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
}
