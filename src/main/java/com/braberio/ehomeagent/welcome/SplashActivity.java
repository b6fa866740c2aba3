/*
 * Decides, after a one-second splash, whether to open the guide screen, the login screen or the
 * main screen, and tries an automatic login when saved credentials exist. onCreate shows a locally
 * saved splash image when storage permission allows it, then init posts a delayed message to
 * mHandler. The handler, running on the main thread, routes GO_HOME to goHome, which either opens
 * login or starts a LoginRunnable thread. That thread posts the server's request and reports back
 * to the same handler with LOGIN_OK or LOGIN_ERR. Helper methods can download a splash image,
 * write it under the storage path and record when it was saved.
 */
package com.braberio.ehomeagent.welcome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.LoginActivity;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.LogUtils;
import com.braberio.ehomeagent.utils.PermissionsChecker;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.SDPathUtil;
import com.braberio.ehomeagent.utils.TimeUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen; uses a Handler to delay launching the guide, login or main activity.
 */
public class SplashActivity extends Activity {

    /**
     * All four codes are handled by the same switch in mHandler, so their values must stay
     * distinct; the login codes 0 and 1 sit apart from the navigation codes 1000 and 1001.
     */
    private final static int GO_HOME = 1000;
    private final static int GO_GUIDE = 1001;
    private final static int LOGIN_OK = 0;
    private final static int LOGIN_ERR = 1;

    private ImageView splash_img;


    // 1秒后启动下一个界面
    private static final long SPLASH_DELAY_MILLIS = 1000;
    // 判断是否是首次进入程序
    boolean isFirstIn = false;
    private Context mContext;

    /**
     * Written by the login worker thread in getRStrs and LoginRunnable, not on the main thread;
     * they carry the raw response and its parsed error fields between those two steps.
     */
    private String responseMsg = "";
    private String errcode = "";
    private String errstr = "";

    /**
     * The listener and the options built in configImageLoader only take effect when passed to an
     * imageLoader display call.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;


    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Only write access to external storage is checked; it decides whether the saved splash file
     * is read at startup.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };



    /**
     * A null or empty URL does nothing. Otherwise the download and the file write run on a new
     * thread, so network and disk work stay off the main thread; the log line follows whether or
     * not a bitmap was obtained.
     */
    private void saveImg2SDCard(String imgurl, final String imgExt) {
        if (imgurl != null && !imgurl.equals("")) {
            final String url = imgurl;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getHttpBitmap(url);
                    savePicture(bitmap, imgExt);
                    LogUtils.i("保存图片到本地成功！");
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;
        splash_img = (ImageView) findViewById(R.id.splash_img);
        configImageLoader();
        mPermissionsChecker = new PermissionsChecker(this);
        // From API 23 on, the saved background is shown only if the permission is already granted;
        // no permission request is made here, so otherwise the layout's own image stays. init runs
        // in every case, so navigation never waits on this check.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                LogUtils.i("SplashActivity " + "无权限  ------------");
            } else {
                LogUtils.i("SplashActivity " + "有权限------------");
                setwelcomebg();
            }
        } else {
            setwelcomebg();
        }
        init();
    }

    private void setwelcomebg() {
        String pictureName = PreferencesUtils.getString(SplashActivity.this, "splashpictureName");
        // The path comes from the "splashpictureName" preference; a null value or a missing file
        // leaves the layout's image unchanged.
        if (pictureName != null) {
            LogUtils.i("pictureName = " + pictureName);
            File file = new File(pictureName);
            if (file.exists()) {
                LogUtils.i("文件存在，设置背景：" + pictureName);
                Bitmap bitmap = BitmapFactory.decodeFile(pictureName);
                splash_img.setImageBitmap(bitmap);
                LogUtils.i("文件存在，使用本地背景。");
            }
        }
    }

    //发送消息
    private void init() {
        //读取SharedPreferences中需要的数据
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        //取得相应的值，如果没有该值，说明还没有设置
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        // The flag defaults to true when the key is absent, so a fresh install goes to the guide;
        // both paths wait SPLASH_DELAY_MILLIS (1000 ms) before mHandler acts.
        if (!isFirstIn) {
            //跳到主页面
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            //跳到引导页面
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    private void goHome() {
        final String saveusername = PreferencesUtils.getString(SplashActivity.this, "username");
        final String savepassword = PreferencesUtils.getString(SplashActivity.this, "password");
        String savepasstype = PreferencesUtils.getString(SplashActivity.this, "ptype");

        Intent intent = new Intent();
        // All three saved values must be non-null and non-empty to try an automatic login; for
        // example, a saved username and password with an empty "ptype" still opens LoginActivity.
        if (saveusername == null || saveusername.equals("") || savepassword == null || savepassword.equals("") || savepasstype == null || savepasstype.equals("")) {
            intent.setClass(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            login();
        }
    }

    private void goGuide() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void goMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    //Handler:跳转到不同界面
    private Handler mHandler = new Handler() {

        // mHandler is created as a field while the activity is built on the main thread, so its
        // messages, including those sent from LoginRunnable, are handled on that thread, where
        // starting activities is allowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case LOGIN_OK:

                    // Only the first object of the response data array is read; its fields are
                    // copied into preferences so later screens can use them.
                    JSONArray bodyArray = (JSONArray) msg.obj;
                    try {
                        String username = bodyArray.getJSONObject(0).getString("username").toString();
                        String password = bodyArray.getJSONObject(0).getString("password").toString();
                        String cname = bodyArray.getJSONObject(0).getString("cname").toString();
                        String ptype = bodyArray.getJSONObject(0).getString("ptype").toString();
                        int isqz = bodyArray.getJSONObject(0).getInt("isqz");
                        int isrenzhen = bodyArray.getJSONObject(0).getInt("isrenzhen");
                        int isblank = bodyArray.getJSONObject(0).getInt("isblank");

                        PreferencesUtils.putString(SplashActivity.this, "username", username);
                        // The server's password value is stored under "passwordencrypt", while the
                        // "password" key read by goHome and getRStrs is left as it was.
                        PreferencesUtils.putString(SplashActivity.this, "passwordencrypt", password);
                        PreferencesUtils.putString(SplashActivity.this, "cname", cname);
                        PreferencesUtils.putString(SplashActivity.this, "ptype", ptype);
                        PreferencesUtils.putInt(SplashActivity.this, "isqz", isqz);
                        PreferencesUtils.putInt(SplashActivity.this, "isrenzhen", isrenzhen);
                        PreferencesUtils.putInt(SplashActivity.this, "isblank", isblank);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even when a field is missing and a JSONException was caught, so the
                    // user still reaches MainActivity, with only the fields stored before the
                    // failing one saved.
                    goMain();
                    break;
                case LOGIN_ERR:
                    goLogin();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public void login() {
        // Without a network the user is sent to the login screen at once, and no thread is
        // started.
        if (!YzwUtils.isOpenNetwork(SplashActivity.this)) {
            ToastUtils.show(SplashActivity.this, "网络未开启！");
            goLogin();
        } else {
            new Thread(new LoginRunnable()).start();
        }
    }

    /**
     * Runs off the main thread and never touches views directly; every outcome ends in exactly one
     * message to mHandler.
     */
    class LoginRunnable implements Runnable {
        @Override
        public void run() {
            boolean flag = getRStrs();
            if (flag) {
                // Index 1 selects the error code and index 2 the error text from the response;
                // only an error code equal to "success" counts as a login.
                errcode = FormatData.getErr(responseMsg, 1);
                errstr = FormatData.getErr(responseMsg, 2);
                if ("success".equals(errcode)) {
                    //创建消息对象
                    Message msg = Message.obtain();
                    msg.what = LOGIN_OK;
                    // The parsed data array travels in msg.obj and is cast back to JSONArray by
                    // the LOGIN_OK case.
                    msg.obj = FormatData.getDataArray(responseMsg);
                    //发送消息
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(LOGIN_ERR);
                }
            } else {
                mHandler.sendEmptyMessage(LOGIN_ERR);
            }
        }

    }

    /**
     * Builds a request of the form {"head":{username, password, action "login", time, ostype,
     * osver, ver},"body":{"login":"login"}} from the saved credentials and sends it as the single
     * form field "requestStr". JSON errors are only printed, so a failed put leaves that key out
     * but the request is still sent.
     */
    private boolean getRStrs() {
        boolean flag = false;
        String user = PreferencesUtils.getString(SplashActivity.this, "username");
        String pass = PreferencesUtils.getString(SplashActivity.this, "password");
        //头
        JSONObject jsonHead = new JSONObject();
        try {
            jsonHead.put("username", user);
            jsonHead.put("password", pass);
            jsonHead.put("action", "login");
            jsonHead.put("time", TimeUtil.getCurrentTime());
            jsonHead.put("ostype", 2);//android
            jsonHead.put("osver", android.os.Build.MODEL);//device model
            jsonHead.put("ver", YzwUtils.getAppVersionName(getApplicationContext()));//app version
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        //体
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("login", "login");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        //拼接
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", jsonHead);
            jsonObject.put("body", jsonBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("requestStr", jsonObject.toString());
        // 获取登录信息
        try {
            // Returns true only when doPost returns a non-null string without throwing; the body
            // is kept in responseMsg for LoginRunnable to parse.
            responseMsg = CustomerHttpClient.doPost("http://service.example/cgi-bin/agent.pl", map);
            if (responseMsg != null)
                flag = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return flag;
    }

    /**
     * Placeholders are shown while loading, for an empty URI and on failure; images are decoded as
     * RGB_565, downsampled by powers of two and cached in memory and on disk.
     */
    private void configImageLoader() {
        // Configure image loader
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.icon_stub).showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
                .delayBeforeLoading(10).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .displayer(new FadeInBitmapDisplayer(10)).build(); // 是否图片加载好后渐入的动画时间

    }

    /**
     * The URI list is static and synchronized, so every instance and every loader thread shares
     * it; entries are only ever added here.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A fade-in of 10 ms plays only the first time a URI finishes loading in the
                // process. A second load of the same URI shows the bitmap without animation, and a
                // null bitmap is skipped.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 10);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    // 根据URL下载图片
    public Bitmap getHttpBitmap(String url) {
        // Returns null when the URL is malformed, the stream cannot be read, or BitmapFactory
        // cannot decode the data; the stream is not closed if decoding throws.
        Bitmap bitmap = null;
        try {
            URL pictureUrl = new URL(url);
            InputStream in = pictureUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @SuppressLint("DefaultLocale")
    public void savePicture(Bitmap bitmap, String imgExt) {
        // 判断文件夹是否存在
        // 如果不存在则创建文件夹
        String dir = SDPathUtil.getSDPath(SplashActivity.this);
        LogUtils.i(dir);
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
            LogUtils.i("创建文件夹");
        }

        // The name is fixed as "splash" plus the extension, so each save replaces the previous
        // file with the same extension.
        String pictureName = SDPathUtil.getSDPath(SplashActivity.this) + "/splash." + imgExt;
        File file = new File(pictureName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The extension check ignores case, so "JPG" and "Png" match. Any other extension
            // still creates the file, but nothing is written to it; quality 100 matters only for
            // JPEG, since PNG ignores it.
            if (imgExt.toLowerCase().equals("jpg") || imgExt.toLowerCase().equals("jpeg"))
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (imgExt.toLowerCase().equals("png"))
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The current time is formatted and then parsed back into a timestamp string, and saved
        // under the "splash" key even if writing the file failed.
        String splash = TimeUtil.date2TimeStamp(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        LogUtils.i("mHandler splash = " + splash);
        PreferencesUtils.putString(SplashActivity.this, "splash", splash);
    }


    private String getImgExt(String url) {
        // Takes the text after the last dot, e.g. "img/banner.jpg" gives "jpg". With no dot,
        // lastIndexOf returns -1, so the whole string is returned.
        int i = url.lastIndexOf(".");// 从后面开始找
        String ext = url.substring(i + 1, url.length());// 截取
        return ext;
    }

}
