/*
 * A product promotion list screen that loads pages of products from a remote endpoint on worker
 * threads and lets the user filter them by category, followed state, sort order and province. A
 * click, pull-to-refresh or load-more calls loadData, which starts a GetOnProList thread; mHandler
 * then parses the JSON on the main thread and hands the beans to handler, which replaces or
 * extends the shared list. Per-item actions open the image, preview or copy the name, build a QR
 * code to save or share, toggle the follow flag, or share to WeChat, QQ, Qzone or Weibo. Worker
 * threads pass results back through shared fields (errcode, errstr, responseMsg) and
 * selProductBean. onCreateView must bind the views before events, data and share SDKs are set up.
 */
package com.braberio.ehomeagent.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.PromotionListViewAdapter;
import com.braberio.ehomeagent.adapter.PromotionTypeGridViewAdapter;
import com.braberio.ehomeagent.adapter.PromotionTypeListViewAdapter;
import com.braberio.ehomeagent.bean.ProductBean;
import com.braberio.ehomeagent.bean.TypeInfo;
import com.braberio.ehomeagent.ui.AlertDialog;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.ui.FixedListView;
import com.braberio.ehomeagent.ui.QRcodeDialog;
import com.braberio.ehomeagent.ui.ShareDialog;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.DensityUtil;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.L;
import com.braberio.ehomeagent.utils.PermissionsChecker;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.QRCodeUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.Util;
import com.braberio.ehomeagent.utils.WeixinUtil;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionListFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener, IWeiboHandler.Response {
	public String getProvCode() {
		return provCode;
	}

	/**
	 * Stores the province code that getData sends as provCode in every list request; it does not
	 * reload the list, so the caller must follow it with loadData.
	 */
	public void setProvCode(String provCode) {
		this.provCode = provCode;
	}

	/**
	 * Writes straight to the right title text view, so it only works after onCreateView has run
	 * initViews and bound promotion_btn_righ_tv.
	 */
	public void setProvName(String text) {
		promotion_btn_righ_tv.setText(text);
	}

	private PermissionsChecker mPermissionsChecker;
	/**
	 * Permissions checked before the QR code flow, which saves images to external storage; the
	 * request uses code 1, which onRequestPermissionsResult matches.
	 */
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private View view;
	private String provCode;

	private RelativeLayout promotion_type_rlayout, promotion_guanzhu_rlayout,
			promotion_paixu_rlayout;
	private TextView promotion_tab_all, promotion_tab_guanzhu, promotion_tab_paixu,
			promotion_paixu_tv1, promotion_paixu_tv2, promotion_paixu_tv3, promotion_paixu_tv4;
	private ImageView promotion_type_img, promotion_guanzhu_img, promotion_paixu_img;
	private FixedListView promotion_type_listview;

	private ImageView promotion_btn_leftmenu, promotion_btn_rightmenu, promotion_btn_righ_img;
	private TextView promotion_btntv_leftmenu, promotion_btn_righ_tv;

	private Dialog progressDialog;

	private Button promotion_selbtn;
	private EditText promotion_seltext;

	private LinearLayout promotion_paixu_llayout;
	private PromotionTypeListViewAdapter promotion_type_adapter;
	private List<TypeInfo> promotion_type_listdata = new ArrayList<TypeInfo>();

	private PopupWindow popupwindow;

	private AutoListView lstv;
	private PromotionListViewAdapter adapter;

	private List<ProductBean> list = new ArrayList<ProductBean>();

	/**
	 * Raw response of the last follow request, written by upGZInfo on a worker thread and parsed
	 * by UpdateGZInfo right after on the same thread.
	 */
	private String responseMsg = "";
	/**
	 * errcode and errstr are shared by every worker Runnable in this class; mHandler toasts errstr
	 * on ERROR and SETGUANZHUSUCCESS, so the text shown is whatever the most recent worker wrote.
	 */
	private String errcode = "";
	private String errstr = "";
	/**
	 * One-based page index sent to the server. loadData(0) resets it to 1 and handler adds one
	 * after each result, so after a refresh page 1 is fetched, page becomes 2, and the next
	 * load-more asks for page 2.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * Category filter sent as TypeCode; it stays null until a category is picked, and the follow
	 * tab sets it to an empty string.
	 */
	private String TypeCode;
	/**
	 * Sort order sent to the server: 0 until the user picks one of the four sort views, which set
	 * 1 to 4.
	 */
	private int sorttype = 0;

	/**
	 * Message codes used by mHandler; handler uses a different scheme (the loadData argument) for
	 * its own messages.
	 */
	private static final int GETLISTSUCCESS = 0;
	private static final int SETSHARECOUNTSUCCESS = 1;
	private static final int SETGUANZHUSUCCESS = 2;
	private static final int GETTYPELISTSUCCESS = 3;
	private static final int ERROR = -1;
	private int shareType = 1;

	/**
	 * 1 restricts the list to followed products; the category and sort choices set it back to 0.
	 */
	int isGuanzhu = 0;
	/**
	 * Tracks whether the sort options panel is visible, so one tab click both shows it and hides
	 * it.
	 */
	private boolean isShowsorttype;

	private GridView promotion_type_gridView;
	private PromotionTypeGridViewAdapter promotion_type_gridview_adapter;
	private List<TypeInfo> promotion_type_gridview_list = new ArrayList<TypeInfo>();

	/**
	 * Second stage of list loading: mHandler forwards the parsed beans here with msg.what set to
	 * the loadData argument, not a GETLISTSUCCESS code. What 0 (refresh) clears the list and
	 * scrolls to the top; what 1 (load more, and the first load from initData) appends. The list
	 * is changed in place because the adapter holds this same instance.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<ProductBean> result = (List<ProductBean>) msg.obj;
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				lstv.scrollTo(0, 0);
				break;
			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			}
			// Passes the number of items returned to the list view, after both the replace case
			// and the append case.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			// Moves to the next page after every delivered result. A refresh returning page 1
			// therefore leaves page at 2, ready for the next onLoad.
			page++;
		}
	};

	/**
	 * Creates the Weibo share API used later by thumbBmpHandler and sendMultiMessage, and records
	 * whether the Weibo app is installed and which API level it supports.
	 */
	private void regToWB() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
	}

	private IWeiboShareAPI mWeiboShareAPI;

	private int supportApiLevel;
	private boolean isInstalledWeibo;
	private ProductBean selProductBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's own root parameters are not applied against the
		// container.
		view = inflater.inflate(R.layout.promotion_layout, null);
		mPermissionsChecker = new PermissionsChecker(getActivity());
		initViews();
		initEvent();
		initData();
		regToWx();
		regToQQ();
		regToWB();
		return view;
	}

	/**
	 * mTencent is static, so one instance is created the first time any fragment of this class is
	 * built and then reused; onActivityResult and the QQ and Qzone share helpers use it.
	 */
	private void regToQQ() {
		// Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
		// 其中APP_ID是分配给第三方应用的appid，类型为String。
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		}
	}

	/**
	 * Sets the WeChat api field that openSharea and openQrcodeSharea send requests through.
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		promotion_type_rlayout = (RelativeLayout) view.findViewById(R.id.promotion_type_rlayout);
		promotion_tab_all = (TextView) view.findViewById(R.id.promotion_tab_all);
		promotion_type_img = (ImageView) view.findViewById(R.id.promotion_typelist_img);
		promotion_guanzhu_rlayout = (RelativeLayout) view.findViewById(R.id.promotion_guanzhu_rlayout);
		promotion_tab_guanzhu = (TextView) view.findViewById(R.id.promotion_tab_guanzhu);
		promotion_guanzhu_img = (ImageView) view.findViewById(R.id.promotion_guanzhu_img);
		promotion_paixu_rlayout = (RelativeLayout) view.findViewById(R.id.promotion_paixu_rlayout);
		promotion_tab_paixu = (TextView) view.findViewById(R.id.promotion_tab_paixu);
		promotion_paixu_img = (ImageView) view.findViewById(R.id.promotion_paixu_img);
		promotion_paixu_llayout = (LinearLayout) view.findViewById(R.id.promotion_paixu_llayout);
		promotion_paixu_tv1 = (TextView) view.findViewById(R.id.promotion_paixu_tv1);
		promotion_paixu_tv2 = (TextView) view.findViewById(R.id.promotion_paixu_tv2);
		promotion_paixu_tv3 = (TextView) view.findViewById(R.id.promotion_paixu_tv3);
		promotion_paixu_tv4 = (TextView) view.findViewById(R.id.promotion_paixu_tv4);

		// Starts with every tab greyed out, then highlights the all-categories tab as the initial
		// selection.
		clearTabColor();
		promotion_type_img.setImageResource(R.drawable.promotion_typelist);
		promotion_tab_all.setTextColor(getResources().getColor(R.color.title_bg));

		promotion_btn_leftmenu = (ImageView) view.findViewById(R.id.promotion_btn_leftmenu);
		promotion_btntv_leftmenu = (TextView) view.findViewById(R.id.promotion_btntv_leftmenu);
		promotion_btn_rightmenu = (ImageView) view.findViewById(R.id.promotion_btn_rightmenu);
		promotion_btn_righ_tv = (TextView) view.findViewById(R.id.promotion_btn_righ_tv);
		promotion_btn_righ_img = (ImageView) view.findViewById(R.id.promotion_btn_righ_img);
		promotion_selbtn = (Button) view.findViewById(R.id.promotion_selbtn);
		promotion_seltext = (EditText) view.findViewById(R.id.promotion_seltext);
		
		promotion_type_gridView = (GridView) view.findViewById(R.id.promotion_type_gridView);
		// The grid adapter keeps a reference to promotion_type_gridview_list; typeGridviewUI
		// refills that same list instead of replacing it, so the grid sees the new categories.
		promotion_type_gridview_adapter = new PromotionTypeGridViewAdapter(getActivity(), promotion_type_gridview_list,new GridListItemClick());
		promotion_type_gridView.setAdapter(promotion_type_gridview_adapter);
		
		lstv = (AutoListView) view.findViewById(R.id.listview_sale);
		// The adapter shares the list field with handler, which clears and fills it in place;
		// replacing the field with a new list would cut the adapter off from updates.
		adapter = new PromotionListViewAdapter(getActivity(), list,new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}

	private void initEvent() {
		MyClickListener	myClickListener = new MyClickListener();
		promotion_btn_leftmenu.setOnClickListener(myClickListener);
		promotion_btntv_leftmenu.setOnClickListener(myClickListener);
		promotion_btn_rightmenu.setOnClickListener(myClickListener);
		promotion_btn_righ_tv.setOnClickListener(myClickListener);
		promotion_btn_righ_img.setOnClickListener(myClickListener);
		promotion_selbtn.setOnClickListener(myClickListener);
		promotion_type_rlayout.setOnClickListener(myClickListener);
		promotion_guanzhu_rlayout.setOnClickListener(myClickListener);
		promotion_paixu_rlayout.setOnClickListener(myClickListener);
		promotion_paixu_tv1.setOnClickListener(myClickListener);
		promotion_paixu_tv2.setOnClickListener(myClickListener);
		promotion_paixu_tv3.setOnClickListener(myClickListener);
		promotion_paixu_tv4.setOnClickListener(myClickListener);
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves every header and tab control and picks its action by view id.
			switch (v.getId()) {
			case R.id.promotion_btn_leftmenu:
				getActivity().finish();
				break;
			case R.id.promotion_btntv_leftmenu:
				getActivity().finish();
				break;
			// The right title text and image both cast the host activity to PromotionFragment, set
			// its flags, open its right layout and load its data. The host must be of that type,
			// or the cast throws.
			case R.id.promotion_btn_righ_tv:
				((PromotionFragment)PromotionListFragment.this.getActivity()).setIsSSQ(1);
				((PromotionFragment)PromotionListFragment.this.getActivity()).setpCode("0");
				((PromotionFragment)PromotionListFragment.this.getActivity()).openRightLayout();
				((PromotionFragment)PromotionListFragment.this.getActivity()).loadData();
				break;
			case R.id.promotion_btn_righ_img:
				((PromotionFragment)PromotionListFragment.this.getActivity()).setIsSSQ(1);
				((PromotionFragment)PromotionListFragment.this.getActivity()).setpCode("0");
				((PromotionFragment)PromotionListFragment.this.getActivity()).openRightLayout();
				((PromotionFragment)PromotionListFragment.this.getActivity()).loadData();
				break;
			// Only opens the right layout and leaves the host's flags and data unchanged.
			case R.id.promotion_btn_rightmenu:
				((PromotionFragment)PromotionListFragment.this.getActivity()).openRightLayout();
				break;
			case R.id.promotion_type_rlayout:
				// If the category popup is already showing, this click closes it, clears the
				// follow filter and refreshes with the current TypeCode. If not, a new popup is
				// built each time and dropped 5 pixels below the tab.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					isGuanzhu = 0;
					PromotionListFragment.this.loadData(0);
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);
				}
				clearTabColor();
				promotion_type_img.setImageResource(R.drawable.promotion_typelist);
				promotion_tab_all.setTextColor(getResources().getColor(R.color.title_bg));
				break;
			case R.id.promotion_paixu_rlayout:
				// The sort tab closes any open category popup and toggles the sort option panel;
				// it never starts a load by itself.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				clearTabColor();
				promotion_paixu_img.setImageResource(R.drawable.promotion_paixu);
				promotion_tab_paixu.setTextColor(getResources().getColor(R.color.title_bg));
				if (isShowsorttype) {
					promotion_paixu_llayout.setVisibility(View.GONE);
				} else {
					promotion_paixu_llayout.setVisibility(View.VISIBLE);
				}
				isShowsorttype = !isShowsorttype;
				break;
			case R.id.promotion_guanzhu_rlayout:
				clearTabColor();
				promotion_guanzhu_img.setImageResource(R.drawable.promotion_guanzhu);
				promotion_tab_guanzhu.setTextColor(getResources().getColor(R.color.title_bg));
				// Clears the category before setting the follow filter, so the refresh asks for
				// followed products of every category.
				TypeCode = "";
				isGuanzhu = 1;
				PromotionListFragment.this.loadData(0);
				break;
			// Each sort option sets sorttype from 1 to 4 and relabels the sort tab with the chosen
			// option's name. It also clears the follow filter and refreshes from page 1.
			case R.id.promotion_paixu_tv1:
				clearPaixuColor();
				promotion_paixu_tv1.setTextColor(getResources().getColor(R.color.title_bg));
				sorttype = 1;
				promotion_tab_paixu.setText("最热产品");
				isGuanzhu = 0;
				PromotionListFragment.this.loadData(0);
				break;
			case R.id.promotion_paixu_tv2:
				clearPaixuColor();
				promotion_paixu_tv2.setTextColor(getResources().getColor(R.color.title_bg));
				sorttype = 2;
				promotion_tab_paixu.setText("最新上架");
				isGuanzhu = 0;
				PromotionListFragment.this.loadData(0);
				break;
			case R.id.promotion_paixu_tv3:
				clearPaixuColor();
				promotion_paixu_tv3.setTextColor(getResources().getColor(R.color.title_bg));
				sorttype = 3;
				promotion_tab_paixu.setText("提成最高");
				isGuanzhu = 0;
				PromotionListFragment.this.loadData(0);
				break;
			case R.id.promotion_paixu_tv4:
				clearPaixuColor();
				promotion_paixu_tv4.setTextColor(getResources().getColor(R.color.title_bg));
				sorttype = 4;
				promotion_tab_paixu.setText("历史产品");
				isGuanzhu = 0;
				PromotionListFragment.this.loadData(0);
				break;
			default:
				break;
			}
		}
	}

	public void initTypeData() {
		// Category loading is skipped with a toast when offline; otherwise GetTypeInfo fetches the
		// list and mHandler delivers it as GETTYPELISTSUCCESS.
		if (!YzwUtils.isOpenNetwork(getActivity())) {
			ToastUtils.show(getActivity(), "网络未开启！");
		} else {
			Thread thread = new Thread(new GetTypeInfo());
			thread.start();
		}
	}

	public void initData() {
		// Loads with 1 (append) while page is still at its start value of 1, so the first page is
		// appended to the empty list. Categories are requested in parallel on a separate thread.
		loadData(1);
		initTypeData();
	}

	public void setTypeSel(String TCode) {
		// Only stores the code and does the same as setTypeCode; the list is not reloaded until
		// loadData runs.
		this.TypeCode = TCode;
	}

	/**
	 * Resets all three tabs to the grey text and grey icons; each caller then highlights the
	 * chosen tab.
	 */
	private void clearTabColor() {
		promotion_tab_all.setTextColor(getResources().getColor(R.color.common_black_60));
		promotion_tab_guanzhu.setTextColor(getResources().getColor(R.color.common_black_60));
		promotion_tab_paixu.setTextColor(getResources().getColor(R.color.common_black_60));
		promotion_type_img.setImageResource(R.drawable.promotion_typelist_gray);
		promotion_guanzhu_img.setImageResource(R.drawable.promotion_guanzhu_gray);
		promotion_paixu_img.setImageResource(R.drawable.promotion_paixu_gray);
	}

	private void clearPaixuColor() {
		promotion_paixu_tv1.setTextColor(getResources().getColor(R.color.common_black_60));
		promotion_paixu_tv2.setTextColor(getResources().getColor(R.color.common_black_60));
		promotion_paixu_tv3.setTextColor(getResources().getColor(R.color.common_black_60));
		promotion_paixu_tv4.setTextColor(getResources().getColor(R.color.common_black_60));
	}

	public void initmPopupWindowView() {
		// Rebuilds the category popup on every open so it uses the current
		// promotion_type_listdata. Height is one 42 dp row per category, so five categories give
		// five times the pixel size of 42 dp; width is fixed at 200 dp.
		View customView = getActivity().getLayoutInflater().inflate(R.layout.promotion_type, null, false);
		int h = promotion_type_listdata.size() * DensityUtil.dip2px(getActivity(), 42.0F);
		int w = DensityUtil.dip2px(getActivity(), 200.0F);
		popupwindow = new PopupWindow(customView, w, h);
		popupwindow.setOutsideTouchable(true);
		// A touch on the popup content dismisses it and nulls the field, so the next tab click
		// builds a new popup. Returning false leaves the touch unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		L.i(promotion_type_listdata.toString());
		promotion_type_listview = (FixedListView) customView.findViewById(R.id.promotion_type_listview);
		// The list adapter reads promotion_type_listdata, the list mHandler last assigned when
		// categories arrived.
		promotion_type_adapter = new PromotionTypeListViewAdapter(getActivity(),promotion_type_listdata,new TypeListItemClick());
		promotion_type_listview.setAdapter(promotion_type_adapter);
	}

	/**
	 * API23运行时权限申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1, from the QR button, is handled. On grant the QR flow runs for
		// selProductBean, the item stored when the button was clicked; on denial nothing happens.
		switch(requestCode){
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					qrCodeDialog(selProductBean);
				}
				break;
		}
		
	}

	private void qrCodeDialog(final ProductBean productBean) {
		// Downloads the product image on a worker thread with a 5 second connect timeout and
		// scales it to a THUMB_SIZE square for the QR code centre. When the image URL is null or
		// at most one character long, or the download or decode fails, no message is posted and no
		// dialog appears.
		L.i("qrCodeDialog------>" + productBean.getImgurl());
		Thread thread = new Thread(
				new Runnable() {
					public void run() {
						try {
							if (productBean.getImgurl() != null && productBean.getImgurl().length() > 1) {
								Bitmap bitmap = null;
								try {
									URL myFileURL = new URL(productBean.getImgurl());
									// 获得连接
									HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
									conn.setConnectTimeout(5000);
									conn.setDoInput(true);
									conn.setUseCaches(false);// 不缓存
									InputStream is = conn.getInputStream();// 获得图片的数据流
									bitmap = BitmapFactory.decodeStream(is);// 读取图像数据
									is.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (bitmap != null) {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap,THUMB_SIZE, THUMB_SIZE, true);
									// Only the scaled copy goes on to qrHandler, so the full-size
									// download is recycled right away.
									bitmap.recycle();

									Message msg = qrHandler.obtainMessage();
									msg.obj = thumbBmp;
									qrHandler.sendMessage(msg);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		thread.start();

	}

	/**
	 * 处理二维码生成
	 */
	private Handler qrHandler = new Handler() {
		
		// Runs on the main thread with the downloaded thumbnail. It builds a 400 by 400 QR code of
		// the product URL with that centre image and the product name, then offers save and share.
		// It reads selProductBean, the item of the latest list click, not the bean passed to
		// qrCodeDialog.
		public void handleMessage(Message msg) {
			Bitmap centerImg = (Bitmap) msg.obj;
			if (selProductBean == null) {
				L.e("数据不符合！");
			} else {
				L.i(selProductBean.getUrl());
				L.i(selProductBean.getImgurl());
				// The saved file is named after the product's OnCode, so saving the same product
				// twice writes to the same path.
				final String strFileName = selProductBean.getOnCode()+ ".jpg";
				L.i(strFileName);
				final Bitmap bitmap = QRCodeUtil.createQRImage(getActivity(), selProductBean.getUrl(), 400, 400, centerImg,selProductBean.getProductName());
				if (bitmap == null) {
					L.i("生成图片失败");
					return;
				}
				final QRcodeDialog ad = new QRcodeDialog(getActivity());
				ad.setTitle("产品二维码");
				ad.setQrcodeImage(bitmap);
				// Built from getSDPath plus the same file name that saveImage writes, so it points
				// at the file just saved.
				final String ff = getSDPath() + "/" + strFileName;
				ad.setNegativeButton("保存", new View.OnClickListener() {
					public void onClick(View v) {
						String fileName = saveImage(strFileName, bitmap);
						// saveImage returns null when creating or writing the file fails, and then
						// no gallery entry or broadcast is made.
						if (fileName == null) {
							ToastUtils.show(getActivity(), "保存失败");
							return;
						}
						File file = new File(ff);
						try {
							// Registers the saved JPEG with the gallery provider, using the full
							// path returned by saveImage as the title; a missing file is only
							// logged and the broadcast still follows.
							MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
									file.getAbsolutePath(), fileName, null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// 最后通知图库更新
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						getActivity().sendBroadcast(intent);
						ToastUtils.show(getActivity(), "保存成功 " + fileName, Toast.LENGTH_LONG);
						ad.dismiss();
					}
				});
				ad.setPositiveButton("分享", new View.OnClickListener() {
					public void onClick(View v) {
						shareQrcodeImage(selProductBean, bitmap);
						ad.dismiss();
					}
				});
			}
		}
	};

	/**
	 * 对bitmap进行压缩
	 * 
	 * @param inSampleSize
	 *            采样样本
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// Decodes at a reduced size: an inSampleSize of 2 yields half the width and half the
		// height, so a quarter of the pixels; 1 keeps the full size.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	protected void shareQrcodeImage(ProductBean productBean, Bitmap bitmap) {
		// Only WeChat targets are offered for the QR image, so sharing stops with a toast when
		// WeChat is missing.
		if (!WeixinUtil.isInstallWx(getActivity())) {
			ToastUtils.show(getActivity(), "亲，您还没有安装微信，不能分享!");
			return;
		}
		editQrcodeDialog(productBean, bitmap);
	}

	private void editQrcodeDialog(final ProductBean productBean,final Bitmap bitmap) {
		final ShareDialog ad = new ShareDialog(getActivity());
		ad.setTitle("分享");
		// QQ sharing is hidden for QR images. Weixin sends to a chat (0) and quan to the timeline
		// (1); the dialog closes after any button.
		ad.hideQQShare();
		ad.setDialogCallback(new ShareDialog.Dialogcallback() {
			public void dialogdo(View v) {
				switch (v.getId()) {
				case R.id.dialog_share_weixin:
					openQrcodeSharea(productBean, 0,bitmap);
					break;
				case R.id.dialog_share_quan:
					openQrcodeSharea(productBean, 1,bitmap);
					break;
				default:
					break;
				}
				ad.dismiss();
			}
		});
	}

	// 分享二维码图片--0微信；1朋友圈
	private void openQrcodeSharea(ProductBean productBean,final int which,final Bitmap bmp) {
		// Sends the QR bitmap as a WeChat image with a THUMB_SIZE thumbnail. The WXImageObject is
		// built from bmp before bmp is recycled below, and the thumbnail is recycled by
		// bmpToByteArray once its bytes are taken.
		final String OnCode = productBean.getOnCode();
		final String CID = productBean.getCID();

		WXImageObject imgObject = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObject;
		Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = which ==0? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
		// The share count is reported to the server only when sendReq returns true and the network
		// is up.
		boolean b = api.sendReq(req);
		if (b) {
			if (!YzwUtils.isOpenNetwork(getActivity())) {
				ToastUtils.show(getActivity(), "网络未开启！");
			} else {
				Thread t=new Thread(new SetShareCount(CID, OnCode));
				t.start();
			}
		}

	}

	public static String getSDPath() {
		// Uses a saving_picture folder on external storage when it is mounted; otherwise it falls
		// back to a folder under the app's data directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String app_path = null;
		if (sdCardExist) {
			app_path = Environment.getExternalStorageDirectory().toString() + "/saving_picture";
		}
		if (app_path == null) {
			app_path = "/data/data/com.braberio.ehomeagent/saving_picture";
		}
		return app_path;
	}

	/**
	 * 把View对象变成Bitmap
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// Measures with UNSPECIFIED specs so the view takes its natural size, lays it out at the
		// origin, and returns its drawing cache as the bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 保存图片
	 */
	public String saveImage(String strFileName, Bitmap b) {
		// Creates the target folder if needed, writes the bitmap as a JPEG at quality 50, and
		// recycles it, so callers must not draw that bitmap again. Returns the full path, or null
		// on any file or IO error.
		String strDirName = getSDPath();
		L.i(strDirName);
		File file;
		String fn = "";
		try {
			file = new File(strDirName);
			if (!file.exists()) {
				L.i("Dir not exist create it " + strDirName);
				boolean bb = file.mkdirs();
				L.i("Make dir " + bb + "||" + strDirName);
			}
			fn = strDirName + "/" + strFileName;
			L.i("saveimg---->" + fn);

			File fa = new File(fn);
			fa.createNewFile();

			FileOutputStream fOut = null;
			fOut = new FileOutputStream(fa);

			b.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
			fOut.flush();
			fOut.close();
			b.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fn = null;
		} catch (IOException e) {
			e.printStackTrace();
			fn = null;
		}
		return fn;
	}

	/**
	 * 初始化二维码
	 */
	public Bitmap createQRImage(String url) {
		try {
			// Returns null for a null or empty URL. Otherwise ZXing encodes the URL as UTF-8 into
			// a QR_WIDTH by QR_HEIGHT module matrix.
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);

			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			// Copies the matrix into a row-major ARGB array, opaque black for set modules and
			// opaque white for the rest; the module at x=3, y=2 lands at index 2*200+3 = 403.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}

				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Size in pixels of the QR bitmap from createQRImage.
	 */
	private int QR_WIDTH = 200, QR_HEIGHT = 200;

	/**
	 * Calculates and returns the hex MD5 sum of the provided text.
	 */
	public static String md5(final String toEncrypt) {
		// Hashes the UTF-8 bytes of the input and writes each byte as two lowercase hex digits, 32
		// characters in all. A leading zero is added for values below 0x10, so byte 0x0a becomes
		// "0a" rather than "a".
		final MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes("UTF-8"));
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (final byte b : bytes) {
				if ((b & 0xFF) < 0x10)
					sb.append("0");
				sb.append(Integer.toHexString(b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * Side in pixels of the square thumbnails used for the QR centre image and the WeChat
	 * image-share thumbnail.
	 */
	private static final int THUMB_SIZE = 150;

	private IWXAPI api;

	private void startImagePagerActivity(String imgurl) {
		// The viewer gets the image URL under the extra key imgurl.
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("imgurl", imgurl);
		startActivity(intent);
	}

	// ----------------------------------------
	// 是否要关注此商品
	private void dl(final ProductBean productBean) {
		// Asks for confirmation before toggling the follow state; the message depends on whether
		// the product is followed now (isGuanzhu 0 means not yet). Cancel only closes the dialog.
		final AlertDialog ad = new AlertDialog(getActivity());
		ad.setTitle("温馨提示");
		if (productBean.getIsGuanzhu() == 0) {
			ad.setMessage("确定要特别关注么？");
		} else {
			ad.setMessage("确定要取消特别关注么？");
		}
		ad.setNegativeButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.setPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
				// The bean's flag is flipped before the request, so upGZInfo sends the new state.
				// The list reloads only when the server reports success; a failure flips it back.
				productBean.setIsGuanzhu(productBean.getIsGuanzhu() == 0 ? 1 : 0);
				guanZhu(productBean);
			}
		});
	}

	private void guanZhu(ProductBean productBean) {
		// When offline, no request is sent and the flag that dl already flipped is flipped back,
		// so the bean keeps its old state.
		if (!YzwUtils.isOpenNetwork(getActivity())) {
			ToastUtils.show(getActivity(), "网络未开启！");
			productBean.setIsGuanzhu(productBean.getIsGuanzhu() == 0 ? 1 : 0);
		} else {
			Thread t=new Thread(new UpdateGZInfo(productBean));
			t.start();
		}
	}

	class UpdateGZInfo implements Runnable {
		/**
		 * Sends the already-flipped follow state on a worker thread. On an errcode of success,
		 * mHandler shows the server message and refreshes the list from page 1. A non-success
		 * errcode and a null response both undo the flip and post ERROR.
		 */
		private ProductBean productBean;
		public UpdateGZInfo(ProductBean productBean) {
			this.productBean = productBean;
		}

		public void run() {
			boolean flag = upGZInfo(productBean);
			if (flag) {
				// Parses responseMsg, the field that upGZInfo has just written on this same
				// thread.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SETGUANZHUSUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					productBean.setIsGuanzhu(productBean.getIsGuanzhu() == 0 ? 1 : 0);
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				productBean.setIsGuanzhu(productBean.getIsGuanzhu() == 0 ? 1 : 0);
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	public boolean upGZInfo(final ProductBean productBean) {
		// Posts username, CID, OnCode and the new follow state as State under the setGZPro action.
		// It returns true whenever any response arrives, so run still has to check errcode for
		// success.
		boolean flag = false;
		JSONObject json_body = new JSONObject();

		try {
			json_body.put("username", PreferencesUtils.getString(getActivity(), "username"));
			json_body.put("CID", productBean.getCID());
			json_body.put("OnCode", productBean.getOnCode());
			json_body.put("State", productBean.getIsGuanzhu());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(getActivity(), "setGZPro", json_body);
		try {
			responseMsg = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// ----------------------------------------
	// 分享
	private void shareInfo(final ProductBean productBean) {
		// Every share path starts with the WeChat install check, even the QQ, Qzone and Weibo
		// choices offered in the dialog.
		if (!WeixinUtil.isInstallWx(getActivity())) {
			ToastUtils.show(getActivity(), "亲，您还没有安装微信，不能分享!");
			return;
		}
		editDialog(productBean);
	}

	private void editDialog(final ProductBean productBean) {
		final ShareDialog ad = new ShareDialog(getActivity());
		ad.setTitle("分享");
		// QQ and Qzone are hidden for album items and when shareqqurl is null or empty, since both
		// QQ paths use that URL as their target.
		if (productBean.getIsAlbum() != 0 || productBean.getShareqqurl() == null
					|| productBean.getShareqqurl().equals("")) {
			ad.hideQQShare();
		}
		ad.setDialogCallback(new ShareDialog.Dialogcallback() {
			public void dialogdo(View v) {
				switch (v.getId()) {
				case R.id.dialog_share_weixin:
					openSharea(productBean, 0);
					break;
				case R.id.dialog_share_quan:
					openSharea(productBean, 1);
					break;
				 case R.id.dialog_share_qq:
					 openQQSharea(productBean,0);
					 break;
				 case R.id.dialog_share_qzone:
					 openQQSharea(productBean,1);
					 break;
				// Weibo first downloads the image on a worker thread; sending happens later in
				// thumbBmpHandler.
				case R.id.dialog_share_wb:
					getThumbBmp(productBean);
					break;
				default:
					break;
				}
				ad.dismiss();
			}
		});
	}

	public static final String KEY_SHARE_TYPE = "key_share_type";

	/**
	 * Static so that one Tencent instance is shared by all fragments of this class; regToQQ
	 * creates it only while it is null.
	 */
	public static Tencent mTencent;

	/**
	 * Hands every activity result to the Tencent instance, which regToQQ created during
	 * onCreateView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTencent.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 分享微信
	 * 
	 * @param productBean
	 * @param which
	 *            ,which=0发送给朋友；其他值分享到朋友圈
	 */
	private void openSharea(final ProductBean productBean, final int which) {
		// Runs on its own thread because the product image is downloaded before sending. For a
		// chat (which 0) the title is the product name and the description its key text. For the
		// timeline both are the name joined with the key text.
		Thread t = new Thread(new Runnable() {
			
			public void run() {
				try {
					String title = "";
					String dec = "";
					if (which==0) {
						title = productBean.getProductName();
						dec = productBean.getKeyStr();
					} else {
						title = productBean.getProductName() + productBean.getKeyStr();
						dec = title;
					}

					String OnCode = productBean.getOnCode();
					String CID = productBean.getCID();

					WXWebpageObject localWXWebpageObject = new WXWebpageObject();
					localWXWebpageObject.webpageUrl = productBean.getUrl();

					WXMediaMessage  msg = new WXMediaMessage(localWXWebpageObject);
					msg.title = title;
					msg.description = dec;
					
					if (productBean.getImgurl() != null && productBean.getImgurl().length() > 1) {
						Bitmap bitmap=null;
						try {
							URL myFileURL =new URL(productBean.getImgurl());
							// 获得连接
							HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
							conn.setConnectTimeout(5000);
							conn.setDoInput(true);
							conn.setUseCaches(false);//不缓存
							InputStream is = conn.getInputStream();//获得图片的数据流
							bitmap = BitmapFactory.decodeStream(is);// 读取图像数据
							is.close();
						}
						catch (Exception e){
							e.printStackTrace();
						}
						if(bitmap!=null){
						// Scales the thumbnail to 120 by 150 with filtering; if the download
						// fails, thumbData stays unset and the webpage is still shared without it.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 150,true);
						bitmap.recycle();
						msg.thumbData = bmpToByteArray(thumbBmp,true);
						}
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = which ==0? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;

					boolean b = api.sendReq(req);
					if (b) {
						if (!YzwUtils.isOpenNetwork(getActivity())) {
							ToastUtils.show(getActivity(), "网络未开启！");
						} else {
							Thread t=new Thread(new SetShareCount(CID, OnCode));
							t.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	// 生成流水号，用于区分不同请求
	private String buildTransaction(final String type) {
		// Prefixes the current time in milliseconds with the type, giving a value such as "img"
		// followed by the millisecond timestamp; a null type gives the timestamp alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
	}

	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// Compresses to a JPEG at quality 100 into memory. When needRecycle is true the bitmap is
		// recycled only after compression, so its bytes are already captured.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// ----------------------------------------

	private void showProgressDialog() {
		// Each call builds a new cancelable dialog; cancelProgressDialog dismisses whichever
		// dialog progressDialog refers to at that moment.
		progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Pull-to-refresh from AutoListView reloads from page 1 and replaces the list.
	 */
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Load-more from AutoListView fetches the current page and appends it.
	 */
	public void onLoad() {
		loadData(1);
	}

	public void loadData(final int what) {
		// When offline, both list indicators are ended at once so the list does not stay in a
		// loading state.
		if (!YzwUtils.isOpenNetwork(getActivity())) {
			ToastUtils.show(getActivity(), "网络未开启！");
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		} else {
			showProgressDialog();
			if (what == 0) {
				page = 1;
			}
			Thread t=new Thread(new GetOnProList(what));
			t.start();
		}
	}

	/**
	 * Carries the loadData argument into msg.arg1 so that, after parsing, handler knows whether to
	 * replace or append.
	 */
	class GetOnProList implements Runnable {
		private int what;

		GetOnProList(int what) {
			this.what = what;
		}

		public void run() {
			// A null response means the POST failed or threw, and is turned into the network error
			// text.
			String flag = getData();
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETLISTSUCCESS;
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(flag);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case GETLISTSUCCESS:
				// Parses the JSON array here, then passes the beans to handler with msg.what set
				// to the original loadData argument.
				List<ProductBean> list = data2list(msg);
				Message message = handler.obtainMessage();
				message.what = msg.arg1;
				message.obj = list;
				handler.sendMessage(message);
				break;
			case SETSHARECOUNTSUCCESS:
				L.i("记录分享成功！");
				break;
			case SETGUANZHUSUCCESS:
				L.i("记录关注成功！");
				ToastUtils.show(getActivity(), errstr);
				// After a confirmed follow change, the list reloads from page 1 so each item's
				// follow flag matches the server.
				loadData(0);
				break;
			case ERROR:
				// Ends both the refresh and load indicators on any error, including errors from
				// share-count and category requests.
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				if (errstr != null) {
					ToastUtils.show(getActivity(), errstr);
				}
				break;
			case GETTYPELISTSUCCESS:
				L.i("获取分类列表");
				// Replaces the field with a new list; a popup built later picks it up, and the
				// grid gets a copy through typeGridviewUI.
				promotion_type_listdata = data2typelist(msg);
				typeGridviewUI(promotion_type_listdata);
				break;
			default:
				break;
			}
		}

	};

	protected void typeGridviewUI(List<TypeInfo> promotion_type_listdata2) {
		// Refills the list instance the grid adapter holds, in the server's order, so grid
		// positions match indexes in promotion_type_listdata.
		promotion_type_gridview_list.clear();
		for (int i = 0; i < promotion_type_listdata2.size(); i++) {
			promotion_type_gridview_list.add(promotion_type_listdata2.get(i));
		}
		promotion_type_gridview_adapter.notifyDataSetChanged();
	}

	private List<ProductBean> data2list(Message msg) {
		// Every listed key is required. getString and getInt throw JSONException on a missing key,
		// which stops the loop, and the items parsed so far are returned; if the third object
		// lacks url, the result holds two beans.
		List<ProductBean> list = new ArrayList<ProductBean>();
		try {
			JSONArray jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ProductBean productBean = new ProductBean();
				productBean.setOnCode(jsonObject.getString("OnCode"));
				productBean.setProductName(jsonObject.getString("ProductName"));
				productBean.setKeyStr(jsonObject.getString("KeyStr"));
				productBean.setCID(jsonObject.getString("CID"));
				productBean.setCName(jsonObject.getString("CName"));
				productBean.setAllCount(jsonObject.getString("AllCount"));
				productBean.setBuyCount(jsonObject.getString("BuyCount"));
				productBean.setCount(jsonObject.getString("Count"));
				productBean.setPayCount(jsonObject.getString("PayCount"));
				productBean.setIsPay(jsonObject.getInt("isPay"));
				productBean.setUrl(jsonObject.getString("url"));
				productBean.setImgurl(jsonObject.getString("imgurl"));
				productBean.setShareCount(jsonObject.getString("ShareCount"));
				productBean.setMyOrderCount(jsonObject.getString("MyOrderCount"));
				productBean.setIsGuanzhu(jsonObject.getInt("isGuanzhu"));
				productBean.setIsAlbum(jsonObject.getInt("IsAlbum"));
				productBean.setShareqqurl(jsonObject.getString("shareqqurl"));
				// HUANHANG 表示换行
				String tc = jsonObject.getString("tc").replaceAll("HUANHANG", "\n");
				productBean.setTc(tc);
				productBean.setViewurl(jsonObject.getString("viewurl"));
				productBean.setTrainurl(jsonObject.getString("trainurl"));
				productBean.setIsWhere(jsonObject.getString("isWhere"));
				list.add(productBean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private List<TypeInfo> data2typelist(Message msg) {
		// Same partial-result rule as data2list: a category missing TypeCode, TypeName or PIC ends
		// the loop and the earlier categories are kept.
		List<TypeInfo> list = new ArrayList<TypeInfo>();
		try {
			JSONArray jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				TypeInfo d = new TypeInfo();
				d.setTypeCode(jsonObject.getString("TypeCode"));
				d.setTypeName(jsonObject.getString("TypeName"));
				d.setPic(jsonObject.getString("PIC"));
				list.add(d);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getData() {
		// Sends the current paging, sort and filter fields under the getCIDPros action. seltext is
		// always sent empty. org.json drops a key whose value is null, so a TypeCode or provCode
		// that is still null is left out of the body.
		String flag = null;
		JSONObject json_body = new JSONObject();
		try {
			json_body.put("page", page);
			json_body.put("rows", rows);
			json_body.put("seltext", "");
			json_body.put("sorttype", sorttype);
			json_body.put("TypeCode", TypeCode);
			json_body.put("isGuanzhu", isGuanzhu);
			json_body.put("provCode", provCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(getActivity(), "getCIDPros", json_body);
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public String setData(String CID, String OnCode) {
		// Reports one share of the product with the given CID and OnCode under the setShareCount
		// action; returns null when the POST throws.
		String flag = null;
		JSONObject json_body = new JSONObject();
		try {
			json_body.put("CID", CID);
			json_body.put("OnCode", OnCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(getActivity(), "setShareCount", json_body);
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * A confirmed share count is only logged. A failure shows errstr through the ERROR branch,
	 * which also ends the list indicators.
	 */
	class SetShareCount implements Runnable {
		private String CID;
		private String OnCode;

		SetShareCount(String CID, String OnCode) {
			this.CID = CID;
			this.OnCode = OnCode;
		}

		public void run() {
			String flag = setData(CID, OnCode);
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SETSHARECOUNTSUCCESS;
					msg.obj = FormatData.getDataArray(flag);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	public void setTypeCode(String TypeCode) {
		this.TypeCode = TypeCode;
	}
	
	public void setSelText(String text) {
		// Only fills the search box; getData never reads it.
		promotion_seltext.setText(text);
	}

	class GridListItemClick implements PromotionTypeGridViewAdapter.GridListItemClickHelp {

		/**
		 * The position is used as an index into promotion_type_listdata, which lines up with the
		 * grid because the grid list is copied from it item by item.
		 */
		public void onClick(View item, View widget, int position, int which) {
			TypeInfo d= promotion_type_listdata.get(position);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			promotion_tab_all.setText(d.getTypeName());
			TypeCode=d.getTypeCode();
			isGuanzhu=0;
			PromotionListFragment.this.loadData(0);
		}
	}

	class TypeListItemClick implements PromotionTypeListViewAdapter.ListItemClickHelp{
		
		/**
		 * Picking a category from the popup relabels the all tab with its name and clears the
		 * follow filter before refreshing from page 1.
		 */
		public void onClick(View item, View widget, int position, int which) {
			TypeInfo d= promotion_type_listdata.get(position);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			promotion_tab_all.setText(d.getTypeName());
			TypeCode=d.getTypeCode();
			isGuanzhu=0;
			PromotionListFragment.this.loadData(0);
		}
	}
	
	class GetTypeInfo implements Runnable {
		public void run() {
			// Success delivers the category array to mHandler as GETTYPELISTSUCCESS; failures
			// share the same ERROR path as list loading.
			String flag = getTypeData();
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETTYPELISTSUCCESS;
					msg.obj = FormatData.getDataArray(flag);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}

	}

	public String getTypeData() {
		String flag = null;
		JSONObject json_body = new JSONObject();
		// The category request sends an empty JSON body under the getTypeInfo action.
		Map<String, String> map = FormatData.createAll(getActivity(), "getTypeInfo", json_body);
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ListItemClick implements PromotionListViewAdapter.ListItemClickHelp {

		public void onClick(View item, View widget, int position, int which) {
			// The position indexes the shared list, and every action first records the bean in
			// selProductBean so the QR and Weibo handlers can find it later.
			final ProductBean productBean = list.get(position);
			selProductBean = productBean;
			switch (which) {
			case R.id.promotion_item_proimg:
				startImagePagerActivity(productBean.getImgurl());
				break;
			case R.id.promotion_item_layout:
				// A preview URL of 10 characters or fewer counts as missing, and a toast is shown
				// instead of opening the browser.
				if (productBean.getViewurl() != null && productBean.getViewurl().length()>10) {
					Uri uri = Uri.parse(productBean.getViewurl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {
					ToastUtils.show(getActivity(), "该项暂时不支持预览！");
				}
				break;
			case R.id.name_promotion_item:
				// Copies the product name joined with its key text through the older text
				// ClipboardManager.
				ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(
						Context.CLIPBOARD_SERVICE);
				cm.setText(productBean.getProductName() + productBean.getKeyStr());
				ToastUtils.show(getActivity(), "复制产品名称成功，可以发给朋友们了~~");
				break;
			case R.id.promotion_item_btns_view:// 浏览
				if (productBean.getViewurl() != null && productBean.getViewurl().length()>10) {
					Uri uri = Uri.parse(productBean.getViewurl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {
					ToastUtils.show(getActivity(), "该项暂时不支持预览！");
				}
				break;
			case R.id.promotion_item_btns_train:// 二维码
				
				selProductBean = productBean;
				// From API 23, storage permission is requested at runtime with request code 1. If
				// it is missing, the QR flow resumes in onRequestPermissionsResult; otherwise it
				// starts at once.
				if (Build.VERSION.SDK_INT >= 23) {
					if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
						requestPermissions(PERMISSIONS, 1);
					} else {
						qrCodeDialog(productBean);
					}
				} else {
					qrCodeDialog(productBean);
				}
				break;
			case R.id.promotion_item_btns_guanzhu:// 关注
				dl(productBean);
				break;
			case R.id.promotion_item_btns_sharea:// 分享
				shareInfo(productBean);
				break;
			default:
				break;
			}
		}
	}

	private void openQQSharea(final ProductBean productBean, final int which) {
		// The share count is reported before the QQ share is attempted, whenever the network is
		// up, whatever the share's outcome.
		Bundle params = new Bundle();
		if (!YzwUtils.isOpenNetwork(getActivity())) {
			ToastUtils.show(getActivity(), "网络未开启！");
		} else {
			Thread t=new Thread(new SetShareCount(productBean.getCID(), productBean.getOnCode()));
			t.start();
		}
		// Both targets use req_type 1. QQ (which 0) gets a single imageUrl string plus the app
		// name and cflag; Qzone gets imageUrl as a one-item string list.
		if (which==0) {
			shareType = 1;
			params.putInt("req_type", shareType);
			params.putString("title", productBean.getProductName());
			params.putString("summary", productBean.getKeyStr());
			params.putString("targetUrl",productBean.getShareqqurl());
			params.putString("imageUrl", productBean.getImgurl());
			params.putString("appName", "e家社长");
			params.putInt("cflag", mExtarFlag);
			doShareToQQ(params);
		} else {
			shareType = 1;
			params.putInt("req_type", shareType);
			params.putString("title", productBean.getProductName());
			params.putString("summary", productBean.getKeyStr());
			params.putString("targetUrl",productBean.getShareqqurl());
			ArrayList<String> imageUrls= new ArrayList<String>();
			imageUrls.add(productBean.getImgurl());
			params.putStringArrayList("imageUrl", imageUrls);
			doShareToQzone(params);
		}
	}

	/**
	 * Extra flag bits passed to QQ as cflag; it is 0 here.
	 */
	private int mExtarFlag = 0x00;
	/**
	 * 根据要求组织好信息后给手Q发送。
	 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			// Skips the share when mTencent is null; otherwise the result reaches qqShareListener.
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(getActivity(), params, qqShareListener);
				}
			}
		});
	}

	/**
	 * 根据要求组织好信息后给空间发送。
	 */
	private void doShareToQzone(final Bundle params) {
		// QZone分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			// Like doShareToQQ, the Qzone call is posted to the main handler and skipped when
			// mTencent is null.
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(getActivity(), params, qqShareListener);
				}
			}
		});

	}

	/**
	 * Toasts the QQ or Qzone share outcome. A cancel is only reported when shareType is not 5, and
	 * the full response text is shown on completion.
	 */
	IUiListener qqShareListener = new IUiListener() {

		public void onCancel() {
			if (shareType != 5) {
				Util.toastMessage(getActivity(), "onCancel: ");
			}
		}

		public void onComplete(Object response) {
			Util.toastMessage(getActivity(), "onComplete: " + response.toString());
		}

		public void onError(UiError e) {
			Util.toastMessage(getActivity(), "onError: " + e.errorMessage, "e");
		}
	};

	public void onResponse(BaseResponse baseResp) {
		// Maps the Weibo result codes 0, 1 and 2 to the success, cancelled and failed toasts from
		// the string resources; other codes and a null response show nothing.
		if (baseResp != null) {
			switch (baseResp.errCode) {
			case 0:
				ToastUtils.show(getActivity(), R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG);
				break;
			case 1:
				ToastUtils.show(getActivity(), R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG);
				break;
			case 2:
				ToastUtils.show(getActivity(), getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: "
						+ baseResp.errMsg, Toast.LENGTH_LONG);
				break;
			}
		}
	}

	private void getThumbBmp(final ProductBean productBean) {
		// Downloads the product image for Weibo and always posts a message so the share goes
		// ahead. On success the full bitmap and a 150 by 150 unfiltered thumbnail are sent
		// together; a failed download or a missing URL sends no image.
		L.i("getThumbBmp------>" + productBean.getImgurl());
		Thread thread = new Thread(
				new Runnable() {
					public void run() {
						try {
							if (productBean.getImgurl() != null && productBean.getImgurl().length() > 1) {
								Bitmap bitmap=null;
								try {
									URL myFileURL =new URL(productBean.getImgurl());
									// 获得连接
									HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
									conn.setConnectTimeout(5000);
									conn.setDoInput(true);
									conn.setUseCaches(false);//不缓存
									InputStream is = conn.getInputStream();//获得图片的数据流
									bitmap = BitmapFactory.decodeStream(is);// 读取图像数据
									is.close();
								}
								catch (Exception e){
									e.printStackTrace();
								}
								if(bitmap!=null){
								 Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, false);

								Message msg = thumbBmpHandler.obtainMessage();
								msg.obj = new Object[]{bitmap,thumbBmp};
								thumbBmpHandler.sendMessage(msg);
								}
								else {
									Message msg = thumbBmpHandler.obtainMessage();
									msg.obj = null;
									thumbBmpHandler.sendMessage(msg);
									}
								
							} else {
								thumbBmpHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		thread.start();
	}

	private Handler thumbBmpHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// A null obj leaves both bitmaps null, so sendMultiMessage shares text and the link
			// only.
			Bitmap bitmap = null;
			Bitmap mImage=null;
			if (msg.obj != null) {
			Object[] objs = (Object[]) msg.obj;
				bitmap = (Bitmap) objs[0];
				mImage = (Bitmap) objs[1];
			}
			if (selProductBean == null) {
				L.e("数据不符合！");
			} else {
				L.i(selProductBean.getUrl());
				L.i(selProductBean.getImgurl());
				
				// Shows a not-supported toast when the Weibo app does not support the share API;
				// both sides of the version check below call sendMultiMessage.
				if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
					int supportApi = mWeiboShareAPI
							.getWeiboAppSupportAPI();
					if (supportApi >= 10351 /* ApiUtils.BUILD_INT_VER_2_2 */) {
						sendMultiMessage(selProductBean,bitmap,mImage);
					} else {
						sendMultiMessage(selProductBean,bitmap,mImage);
					}
				} else {
					ToastUtils.show(
							getActivity(),
							R.string.weibosdk_demo_not_support_api_hint,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Builds one Weibo message: the product name joined with its key text as the text; an image
	 * part only when a thumbnail exists; and a webpage part with a generated GUID pointing at
	 * shareqqurl. The current time in milliseconds serves as the transaction id.
	 */
	private void sendMultiMessage(ProductBean selProductBean2, Bitmap bit, Bitmap hasImage) {
		// 1. 初始化微博的分享消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				textObject.text = selProductBean2.getProductName() + selProductBean2.getKeyStr();
				weiboMessage.textObject = textObject;
				
				 if ( hasImage!=null) {
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(bit);
					imageObject.setThumbImage(hasImage);
					weiboMessage.imageObject = imageObject;
				}
				
				WebpageObject mediaObject = new WebpageObject();
				mediaObject.identify = Utility.generateGUID();
				mediaObject.title = "";
				mediaObject.description = "";
				// 设置网页对象的缩略图
				 if ( hasImage!=null) {
					 mediaObject.setThumbImage(hasImage);
						}
				mediaObject.actionUrl = selProductBean2.getShareqqurl();
				mediaObject.defaultText = "网页链接";
				weiboMessage.mediaObject = mediaObject;
				
				// 2. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// 3. 发送请求消息到微博，唤起微博分享界面
				mWeiboShareAPI.sendRequest(getActivity(), request);
	}

}
