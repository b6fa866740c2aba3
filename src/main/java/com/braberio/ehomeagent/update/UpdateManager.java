package com.braberio.ehomeagent.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.SDPathUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.braberio.ehomeagent.widget.MyDialog;
import com.braberio.ehomeagent.widget.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本更新：检查新版本，下载并安装APK
 */
public class UpdateManager {
	private static final int CHECK_NEW = 0;// 有新版本
	private static final int CHECK_CURRENT = 1;// 已是最新版本
	private static final int CHECK_ERR = 2;// 检查失败
	private static final int DOWNLOAD = 3;// 下载中
	private static final int DOWNLOAD_FINISH = 4;// 下载完成
	private static final int DOWNLOAD_ERR = 5;// 下载失败

	private Context mContext;
	private int mode;// 0 自动检查（静默），1 手动检查
	private String errstr = "";
	private String newVer, apkUrl, desc;
	private File apkFile;
	private boolean cancelUpdate = false;
	private MyProgressDialog progressDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 检查更新 */
	public void checkUpdateInfo(int mode) {
		this.mode = mode;
		new Thread(new CheckRunnable()).start();
	}

	class CheckRunnable implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject jsonBody = new JSONObject();
				jsonBody.put("ostype", 2);
				jsonBody.put("ver", YzwUtils.getAppVersionName(mContext));
				Map<String, String> map = FormatData.createAll(mContext, "checkUpdate", jsonBody);
				String responseMsg = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
				if (responseMsg == null) {
					errstr = "网络连接失败！";
					mHandler.sendEmptyMessage(CHECK_ERR);
					return;
				}
				errstr = FormatData.getErr(responseMsg, 2);
				if (!"success".equals(FormatData.getErr(responseMsg, 1))) {
					mHandler.sendEmptyMessage(CHECK_ERR);
					return;
				}
				JSONArray bodyArray = FormatData.getDataArray(responseMsg);
				JSONObject obj = bodyArray.getJSONObject(0);
				newVer = obj.getString("ver");
				apkUrl = obj.getString("url");
				desc = obj.getString("desc");
				if (newVer.equals(YzwUtils.getAppVersionName(mContext))) {
					mHandler.sendEmptyMessage(CHECK_CURRENT);
				} else {
					mHandler.sendEmptyMessage(CHECK_NEW);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errstr = "检查更新失败！";
				mHandler.sendEmptyMessage(CHECK_ERR);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NEW:
				showNoticeDialog();
				break;
			case CHECK_CURRENT:
				if (mode == 1) {
					ToastUtils.show(mContext, "已经是最新版本！");
				}
				break;
			case CHECK_ERR:
				if (mode == 1) {
					ToastUtils.show(mContext, errstr);
				}
				break;
			case DOWNLOAD:
				progressDialog.setProgress(msg.arg1);
				progressDialog.setText("已下载 " + msg.arg1 + "%");
				break;
			case DOWNLOAD_FINISH:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_ERR:
				progressDialog.dismiss();
				ToastUtils.show(mContext, "下载失败！");
				break;
			default:
				break;
			}
		}
	};

	/** 提示有新版本 */
	private void showNoticeDialog() {
		final MyDialog dialog = new MyDialog(mContext, R.style.MyDialog);
		dialog.setTitle("发现新版本 v" + newVer);
		dialog.setText(desc);
		dialog.setOnOkClickListener(new MyDialog.MyDialogBtnClickOk() {
			@Override
			public void OnClickOk() {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.setOnCancelClickListener(new MyDialog.MyDialogBtnClickCancel() {
			@Override
			public void OnClickCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 下载进度 */
	private void showDownloadDialog() {
		progressDialog = new MyProgressDialog(mContext, R.style.MyDialog);
		progressDialog.setTitle("正在下载 v" + newVer);
		progressDialog.setText("已下载 0%");
		progressDialog.setOnOkClickListener(new MyProgressDialog.MyProgressDialogBtnClickOk() {
			@Override
			public void OnClickOk() {
				// 取消下载
				cancelUpdate = true;
				progressDialog.dismiss();
			}
		});
		progressDialog.show();
		new Thread(new DownloadRunnable()).start();
	}

	class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			try {
				File dir = new File(SDPathUtil.getSDPath(mContext));
				dir.mkdirs();
				apkFile = new File(dir, "ehomeagent.apk");
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0, len, last = -1;
				while (!cancelUpdate && (len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					count += len;
					int progress = length > 0 ? (int) (count * 100L / length) : 0;
					if (progress != last) {
						last = progress;
						mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD, progress, 0));
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERR);
			}
		}
	}

	/** 安装APK */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
