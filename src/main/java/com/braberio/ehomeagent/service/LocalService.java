/*
 * Runs a background polling loop that sleeps, asks the server for pending message counts, and
 * passes the parsed JSON array to a main-thread Handler. The handler either posts up to four
 * notifications by category or, when isNeed is false, only sends a refresh broadcast. A receiver
 * registered in onStartCommand reads an int "cmd" extra to switch isNeed or to stop the service.
 * The boolean flag is read by the loop and cleared by onDestroy and stopLocalService, and clearing
 * it is what ends the loop.
 */
package com.braberio.ehomeagent.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.braberio.ehomeagent.bean.NotifyBean;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.L;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalService extends Service {
	private String TAG = "LocalService";
	/**
	 * Loop condition for MessageRunnable. It is set true in onCreate and false in onDestroy and
	 * stopLocalService.
	 */
	boolean flag;
	private Thread messageThread = null;
	private MessageRunnable messageRunnable;
	CommandReceiver cmdReceiver;
	/**
	 * Each pass sleeps this long both before and after its request, so successful passes are about
	 * 60 s apart plus request time.
	 */
	private static final int SLEEPTIME = 30000;//30s
	/**
	 * When true, counts become system notifications. When false, only a refresh broadcast is sent.
	 * CommandReceiver sets this from cmd 1 and cmd 2.
	 */
	private boolean isNeed = true;
	/**
	 * Both error fields are refilled from every response body, but only errcode decides the
	 * outcome.
	 */
	private String errcode = "";
	private String errstr = "";

	// Handler处理
	private static final int SUCCESS = 0;
	/**
	 * ERROR messages reach the default branch and are dropped, so a failed poll changes nothing on
	 * screen.
	 */
	private static final int ERROR = -1;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				JSONArray obj = (JSONArray) msg.obj;
				try {
					JSONObject jsonObject = obj.getJSONObject(0);
					// Only the first element of the data array is read. Counts arrive as strings;
					// an empty or non-numeric one drops this poll like a JSON error does.
					int count = Integer.parseInt(jsonObject.getString("msgcount"));
					L.i("LocalService count = " + count);
					L.i("LocalService isNeed = " + isNeed);
					// Notifications or broadcasts happen only for a positive total. A total of
					// zero or below ends this poll quietly.
					if (count > 0) {
						if (isNeed) {
							// All four type counts must parse before anything is shown. For
							// example, msgcount "3", msgtype1 "2", msgtype2 "1", msgtype3 "0",
							// msgtype4 "0" posts the order and chat notifications only.
							int msgtype1 = Integer.parseInt(jsonObject
									.getString("msgtype1"));
							int msgtype2 = Integer.parseInt(jsonObject
									.getString("msgtype2"));
							int msgtype3 = Integer.parseInt(jsonObject
									.getString("msgtype3"));
							int msgtype4 = Integer.parseInt(jsonObject
									.getString("msgtype4"));
							// One Notice instance posts every category, each under its own
							// notification id, so categories don't replace each other.
							Notice notice = new Notice(getApplication());
							notice.setNotice(true);
							if (msgtype1 > 0) {
								// 老板 您有N个新订单啦
								NotifyBean notifyBean = new NotifyBean();
								notifyBean.setId(Notice.NOTIFICATION_ORDER_ID);
								notifyBean.setTicker("亲，有新订单了");
								notifyBean.setContentTitle("客户订单");
								notifyBean.setContentText("亲，客户下订单了...");
								notifyBean.setNumber(msgtype1);
								notifyBean.setType(1);
								notice.showNotice(notifyBean);
								// 更新Main界面数字
								Intent intent = new Intent();
								intent.setAction("com.braberio.ehomeagent.receive.orderreceiver");
								intent.putExtra("data", "1");
								sendBroadcast(intent);
							}
							if (msgtype2 > 0) {
								NotifyBean notifyBean = new NotifyBean();
								notifyBean.setId(Notice.NOTIFICATION_CHAT_ID);
								notifyBean.setTicker("亲，有新消息了");
								notifyBean.setContentTitle("客户消息");
								notifyBean.setContentText("亲，有新消息了...");
								notifyBean.setNumber(msgtype2);
								notifyBean.setType(2);
								notice.showNotice(notifyBean);
							}
							if (msgtype3 > 0) {
								NotifyBean notifyBean = new NotifyBean();
								notifyBean.setId(Notice.NOTIFICATION_NOTICE_ID);
								notifyBean.setTicker("亲，有新产品可以推广了");
								notifyBean.setContentTitle("新产品上架");
								notifyBean.setContentText("亲，有新产品可以推广了...");
								notifyBean.setNumber(msgtype3);
								notifyBean.setType(3);
								notice.showNotice(notifyBean);
							}
							if (msgtype4 > 0) {
								NotifyBean notifyBean = new NotifyBean();
								notifyBean.setId(Notice.NOTIFICATION_REFUND_ID);
								notifyBean.setTicker("亲，有客户退单了");
								notifyBean.setContentTitle("客户退单");
								notifyBean.setContentText("亲，非常遗憾有客户退单了...");
								notifyBean.setNumber(msgtype4);
								notifyBean.setType(4);
								notice.showNotice(notifyBean);
							}
						} else {
							Intent intent = new Intent();
							intent.setAction("com.braberio.ehomeagent.receive.orderreceiver");
							// A random UUID gives each broadcast a different data value from the
							// last one.
							intent.putExtra("data", "" + UUID.randomUUID());
							sendBroadcast(intent);
						}
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// Service被创建时调用
	@Override
	public void onCreate() {
		super.onCreate();
		L.i("LocalService onCreate");
		cmdReceiver = new CommandReceiver();
		flag = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i("LocalService onStartCommand");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braberio.ehomeagent.receive.messagereceiver");
		// The receiver is registered on start rather than in onCreate, so it listens only once the
		// service has been started.
		registerReceiver(cmdReceiver, intentFilter);
		// 获取消息:开始子线程循环
		startLocalService();
		// START_STICKY asks the system to recreate the service after it is killed. onStartCommand
		// then runs again and restarts polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		L.i("LocalService onDestroy");
		// flag must be cleared before the interrupt. The interrupted sleep is caught inside the
		// loop, and only the false flag makes the loop exit.
		flag = false;
		messageThread.interrupt();
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}

	// 启动一个Thread不停地接收数据
	public void startLocalService() {
		// The first call creates and starts the polling thread. After that, a live thread is left
		// alone.
		if (messageThread == null) {
			messageRunnable = new MessageRunnable();
			messageThread = new Thread(messageRunnable);
			messageThread.start();
		} else {
			if (!messageThread.isAlive()) {
				messageThread.resume();
			}
		}

	}

	public void stopLocalService() {
		L.i("LocalService stopLocalService");
		// Stops the loop the same way onDestroy does. stopSelf then leads the system to call
		// onDestroy.
		flag = false;
		messageThread.interrupt();
		stopSelf();
	}

	class MessageRunnable implements Runnable {

		@Override
		public void run() {
			L.i("LocalService MessageThread");
			while (flag) {
				L.i("LocalService flag = " + flag);
				// InterruptedException is caught inside the while, so an interrupt alone never
				// ends the loop; flag does.
				try {
					Thread.sleep(SLEEPTIME);
					// flag is checked again after the first sleep, so a stop during that sleep
					// skips the request.
					if (flag) {
						// 请求网络
						String body = getServerMessage();
						if (body != null) {
							errcode = FormatData.getErr(body, 1);
							errstr = FormatData.getErr(body, 2);
							// Only an errcode of "success" forwards the data array. Any other
							// code, or a null body, sends ERROR.
							if ("success".equals(errcode)) {// 成功
								Message msg = Message.obtain();
								msg.what = SUCCESS;
								JSONArray array = FormatData.getDataArray(body);
								msg.obj = array;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(ERROR);
							}
						} else {
							mHandler.sendEmptyMessage(ERROR);
						}
						Thread.sleep(SLEEPTIME);
					}
					else{
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getServerMessage() {
		L.i("LocalService getServerMessage()");
		String ret = null;
		// With no network, no request is made and null is returned, which the loop treats as
		// ERROR.
		if (!YzwUtils.isOpenNetwork(getApplicationContext())) {

			ret = null;
		} else {
			// 请求网络
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("username", PreferencesUtils.getString(
						getApplicationContext(), "username"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Builds the POST parameters from the action name "getMsg" and the JSON body holding
			// the stored username.
			Map<String, String> map = FormatData.createAll(
					getApplicationContext(), "getMsg", jsonBody);
			try {
				// Any exception from the POST is logged and leaves ret null.
				ret = CustomerHttpClient.doPost("http://agent.example/cgi-bin/agent.pl", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which matches no branch and only logs.
			int cmd = intent.getIntExtra("cmd", -1);
			L.i("LocalService CommandReceiver..." + cmd);
			// cmd 0 stops polling and the service. cmd 1 suppresses notifications and cmd 2
			// restores them.
			if(cmd == 0){
				stopLocalService();
			}
			if (cmd == 1) {// 运行
				isNeed = false;
			}
			if (cmd == 2) {// 不运行
				isNeed = true;
			}
			L.i("LocalService CommandReceiver "+isNeed);
		}

	}
}
