/*
 * Registers a new account, or edits an existing one when started with type 1, through a form that
 * also picks a province, city and district from three chained spinners. Region lists come from the
 * server one level at a time. GetProvCity posts the current parent code on a background thread,
 * and mHandler passes the returned array to showProvUI, showCityUI or showQuUI according to the
 * level captured when the request was made. Each selection stores the chosen code in pCode, raises
 * ssq and requests the next level, until the district choice sets selQu. On submit the fields are
 * validated, then RegSZ posts them together with selQu, and mHandler reports the result on the
 * main thread.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.ProvInfoBean;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.L;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SZRegActivity extends BaseActivity {
	private EditText szreg_et_name, szreg_et_user, szreg_et_pswd,
			szreg_et_mobile, szreg_et_email, szreg_et_sfz, szreg_et_addr;

	private ImageView szreg_img_back;
	private TextView szreg_title_tv;
	private Button szreg_submit;
	private RelativeLayout szreg_rlayout_pswd;
	private RadioGroup szreg_rgroup;
	private RadioButton szreg_rd_work, szreg_rd_friend;

	private Spinner szreg_spinner_prov, szreg_spinner_city, szreg_spinner_qu;
	private ArrayAdapter<ProvInfoBean> prov_arr_adapter, city_arr_adapter,
			qu_arr_adapter;
	private List<ProvInfoBean> prov_data_list, city_data_list, qu_data_list;
	// 上级区域编码
	private String pCode = "0";
	// 当前加载的级别：1省 2市 3县
	private int ssq = 1;

	/**
	 * Relationship flag sent with the form: 1 while the work radio button is checked, 0 for the
	 * friend one. It starts at 1 in initViews.
	 */
	private int plink;

	/**
	 * Raw reply of the last request. A worker thread writes it in getProv or setData and parses it
	 * on that same thread before messaging mHandler.
	 */
	private String responseMsg = "";

	/**
	 * Status and message parsed from responseMsg, or -1 and a network message when no reply came.
	 * errstr is the text the ERROR case shows.
	 */
	private String errcode = "", errstr = "";

	private static final int SUCCESS = 0;
	private static final int GETPROVSUCCESS = 1;
	private static final int ERROR = -1;

	private String shenCode, shenName; // 省
	private String shiCode, shiName; // 市
	private String quCode, quName; // 县
	/**
	 * District code sent on submit. It is first set from the CurrCode row of the province reply
	 * and then by each district selection.
	 */
	private String selQu;

	private Dialog progressDialog;
	/**
	 * 0 registers a new account and 1 edits the SZBean passed in the intent. It changes the screen
	 * text, the password rule, the account sent with region requests and the server action.
	 */
	int type = 0;

	/**
	 * Runs on the main thread and turns worker results into UI: a toast and finish on success, a
	 * long toast of errstr on error, or filling one region spinner. Region loads never open the
	 * progress dialog, so only the other messages dismiss it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != GETPROVSUCCESS && progressDialog != null)
				cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				if (type == 1)
					ToastUtils.show(SZRegActivity.this, "修改成功！");
				else
					ToastUtils.show(SZRegActivity.this, "注册成功！");

				finish();

				break;

			case ERROR:
				ToastUtils.show(SZRegActivity.this, errstr, 1);
				break;

			case GETPROVSUCCESS:

				JSONArray jsonArray = (JSONArray) msg.obj;
				// arg1 is the level captured in GetProvCity, so a reply fills the spinner of the
				// level that requested it even if ssq has moved on since.
				if (msg.arg1 == 1)
					showProvUI(jsonArray);
				else if (msg.arg1 == 2)
					showCityUI(jsonArray);
				else
					showQuUI(jsonArray);
				break;

			default:
				break;
			}
		}

	};
	SZBean szBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.szreg_layout);
		Intent intent = this.getIntent();
		type = intent.getIntExtra("type", 0);
		L.i("type = " + type);
		// In edit mode the szBean extra is required: it is logged here and later read by initDatas
		// and getProv.
		if (type == 1) {
			szBean = (SZBean) intent.getSerializableExtra("szBean");
			L.i(szBean.toString());
		}

		initViews();
		initEvent();
		initDatas();
	}

	private void initDatas() {
		if (type == 1 && szBean != null) {
			szreg_title_tv.setText("修改社长信息");
			szreg_submit.setText("提交");

			szreg_et_name.setText(szBean.getName());
			szreg_et_user.setText(szBean.getUser());
			szreg_et_mobile.setText(szBean.getMobile());
			szreg_et_addr.setText(szBean.getAddr());
			// Editing hides the password row and locks the account field, so the account submitted
			// is the one loaded here.
			szreg_rlayout_pswd.setVisibility(View.GONE);
			szreg_et_user.setEnabled(false);
		} else {
			szreg_rlayout_pswd.setVisibility(View.VISIBLE);
			szreg_et_user.setEnabled(true);
		}

		// Starts the chain at the province level, with pCode still at its initial 0.
		ssq = 1;
		initProvCity();
	}

	/**
	 * Fetches the list for level ssq under pCode on a new thread. Without a network it only shows
	 * a toast, and the chain stops at this level.
	 */
	private void initProvCity() {
		if (!YzwUtils.isOpenNetwork(SZRegActivity.this)) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			new Thread(new GetProvCity()).start();

		}
	}

	private void initViews() {
		szreg_img_back = (ImageView) findViewById(R.id.szreg_img_back);
		szreg_submit = (Button) findViewById(R.id.szreg_submit);
		szreg_title_tv = (TextView) findViewById(R.id.szreg_title_tv);
		szreg_rlayout_pswd = (RelativeLayout) findViewById(R.id.szreg_rlayout_pswd);
		szreg_et_name = (EditText) findViewById(R.id.szreg_et_name);
		szreg_et_user = (EditText) findViewById(R.id.szreg_et_user);
		szreg_et_pswd = (EditText) findViewById(R.id.szreg_et_pswd);

		szreg_et_mobile = (EditText) findViewById(R.id.szreg_et_mobile);
		szreg_et_email = (EditText) findViewById(R.id.szreg_et_email);
		szreg_et_sfz = (EditText) findViewById(R.id.szreg_et_sfz);
		szreg_et_addr = (EditText) findViewById(R.id.szreg_et_addr);
		szreg_rgroup = (RadioGroup) findViewById(R.id.szreg_rgroup);
		szreg_rd_work = (RadioButton) findViewById(R.id.szreg_rd_work);
		szreg_rd_friend = (RadioButton) findViewById(R.id.szreg_rd_frient);

		szreg_spinner_prov = (Spinner) findViewById(R.id.szreg_spinner_prov);
		szreg_spinner_city = (Spinner) findViewById(R.id.szreg_spinner_city);
		szreg_spinner_qu = (Spinner) findViewById(R.id.szreg_spinner_qu);
		prov_data_list = new ArrayList<ProvInfoBean>();
		city_data_list = new ArrayList<ProvInfoBean>();
		qu_data_list = new ArrayList<ProvInfoBean>();
		prov_arr_adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, prov_data_list);
		prov_arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		szreg_spinner_prov.setAdapter(prov_arr_adapter);

		city_arr_adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, city_data_list);
		city_arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		szreg_spinner_city.setAdapter(city_arr_adapter);

		qu_arr_adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, qu_data_list);
		qu_arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		szreg_spinner_qu.setAdapter(qu_arr_adapter);

		szreg_spinner_prov
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Choosing a province makes its code the parent and loads the cities. The
						// city listener below then loads districts the same way.
						pCode = prov_data_list.get(position).getValue();
						ssq = 2;
						initProvCity();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		/*
		 * 市选择，随后加载县
		 */
		szreg_spinner_city
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						pCode = city_data_list.get(position).getValue();
						ssq = 3;
						initProvCity();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		szreg_spinner_qu
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Last step of the chain: it only records the district, which is sent as
						// selQu on submit.
						selQu = qu_data_list.get(position).getValue();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		szreg_rd_work.setChecked(true);
		plink = 1;

	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();

		szreg_img_back.setOnClickListener(listener);
		szreg_submit.setOnClickListener(listener);

		szreg_rgroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both buttons are cleared and the chosen one is checked again, which
						// keeps the check marks and plink in step.
						szreg_rd_work.setChecked(false);
						szreg_rd_friend.setChecked(false);

						switch (checkedId) {
						case R.id.szreg_rd_work:
							szreg_rd_work.setChecked(true);
							plink = 1;
							break;

						case R.id.szreg_rd_frient:
							szreg_rd_friend.setChecked(true);
							plink = 0;
							break;
						}
					}
				});
	}

	// 自定义loading框
	private void showProgressDialog() {
		// Builds a new dialog on each call and replaces the reference that cancelProgressDialog
		// dismisses. It is cancelable, so the user can close it while the request runs.
		progressDialog = new Dialog(SZRegActivity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	// 取消loading框
	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.szreg_img_back:
				MyApplication.getInstance().finishActivity(SZRegActivity.this);

				break;
			case R.id.szreg_submit:
				String szreg_et_name_txt = szreg_et_name.getText().toString()
						.trim();
				String szreg_et_user_txt = szreg_et_user.getText().toString()
						.trim();
				String szreg_et_pswd_txt = szreg_et_pswd.getText().toString()
						.trim();
				String szreg_et_mobile_txt = szreg_et_mobile.getText()
						.toString().trim();
				String szreg_et_email_txt = szreg_et_email.getText()
						.toString().trim();
				String szreg_et_sfz_txt = szreg_et_sfz.getText().toString()
						.trim();
				String szreg_et_addr_txt = szreg_et_addr.getText().toString()
						.trim();

				// Checks run in order and only the first failure is shown. For the account only a
				// minimum length of 6 is checked, so abc12 is refused and abcdef passes.
				if (szreg_et_name_txt == null
						|| szreg_et_name_txt.equals("")) {
					ToastUtils.show(SZRegActivity.this, "姓名不能为空！");

				} else if (szreg_et_user_txt == null
						|| szreg_et_user_txt.equals("")
						|| szreg_et_user_txt.length() < 6) {
					ToastUtils.show(SZRegActivity.this,
							"帐号为6~20个字母或数字，首字符为字母！");

				} else if ((szreg_et_pswd_txt == null || szreg_et_pswd_txt
						.equals(""))
						&& type == 0) {
					ToastUtils.show(SZRegActivity.this, "密码不能为空！");

				} else if (szreg_et_mobile_txt == null
						|| szreg_et_mobile_txt.equals("")) {
					ToastUtils.show(SZRegActivity.this, "手机不能为空！");

				} else {
					if (szreg_et_email_txt != null
							&& szreg_et_email_txt.equals("")) {

					}
					if (szreg_et_sfz_txt != null
							&& szreg_et_sfz_txt.equals("")) {

					}
					if (szreg_et_addr_txt != null
							&& szreg_et_addr_txt.equals("")) {

					}

					// A new local bean built from the trimmed inputs, separate from the szBean
					// field. The region and the server action are added in setData.
					SZBean szBean = new SZBean();
					szBean.setName(szreg_et_name_txt);
					szBean.setUser(szreg_et_user_txt);
					szBean.setPswd(szreg_et_pswd_txt);
					szBean.setMobile(szreg_et_mobile_txt);
					szBean.setEmail(szreg_et_email_txt);
					szBean.setSfz(szreg_et_sfz_txt);
					szBean.setAddr(szreg_et_addr_txt);
					szBean.setPlink(plink);
					regSZ(szBean);
				}

				break;
			default:
				break;
			}
		}
	}

	// 自定义线程类，获取省份和市县
	class GetProvCity implements Runnable {
		// 请求时的级别，回复填入该级的下拉框
		private int level = ssq;

		public GetProvCity() {
		}

		@Override
		public void run() {
			// getProv returns true for any non-null reply. Success is then decided by the parsed
			// status; any other status goes to the ERROR case with the server's message.
			boolean flag = getProv();

			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETPROVSUCCESS;
					msg.arg1 = level;
					msg.obj = FormatData.getDataArray(responseMsg);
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

	/**
	 * Rebuilds the province list from the reply. A row whose TypeCode is CurrCode is not listed.
	 * Its TypeName carries six parts split by ###: district code and name, city code and name,
	 * province code and name. These codes preselect a row at each level and seed selQu.
	 */
	protected void showProvUI(JSONArray jsonArray) {
		prov_data_list.clear();
		if (jsonArray != null && jsonArray.length() > 0) {
			int index = 0;
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String tmpCode = jsonObject.getString("TypeCode");
					String tmpName = jsonObject.getString("TypeName");
					if (tmpCode.equals("CurrCode")) {
						quCode = tmpName.split("###")[0];
						quName = tmpName.split("###")[1];
						shiCode = tmpName.split("###")[2];
						shiName = tmpName.split("###")[3];
						shenCode = tmpName.split("###")[4];
						shenName = tmpName.split("###")[5];
						selQu = quCode;
					} else {
						// index keeps the array position of the matching province. With the
						// CurrCode row first in the array, a province at array index 5 sits at
						// list position 4, which is what index - 1 gives.
						if (tmpCode.equals(shenCode))
							index = i;
						ProvInfoBean provInfoBean = new ProvInfoBean(tmpCode,
								tmpName);
						prov_data_list.add(provInfoBean);
					}
				}
				prov_arr_adapter.notifyDataSetChanged();
				// Selecting the row triggers the province listener, which starts the city load.
				select(szreg_spinner_prov, index - 1);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			// With an empty reply no row is selected, so the next level is not requested.
			prov_arr_adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Selects the row (row 0 when the account's region is not in the list). A spinner calls
	 * onItemSelected only when its row changes, so an unchanged row is handed on here: the next
	 * level reloads and selQu is the district shown.
	 */
	private void select(Spinner spinner, int position) {
		position = Math.max(position, 0);
		if (spinner.getSelectedItemPosition() == position)
			spinner.getOnItemSelectedListener().onItemSelected(spinner,
					spinner.getSelectedView(), position, position);
		else
			spinner.setSelection(position);
	}

	/**
	 * Works like showProvUI for cities. CurrCode rows are skipped, and the row matching shiCode is
	 * preselected, which loads the districts.
	 */
	protected void showCityUI(JSONArray jsonArray) {
		city_data_list.clear();
		if (jsonArray != null && jsonArray.length() > 0) {
			int index = 0;
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String tmpCode = jsonObject.getString("TypeCode");
					String tmpName = jsonObject.getString("TypeName");
					if (tmpCode.equals("CurrCode")) {
					} else {
						if (tmpCode.equals(shiCode))
							index = i;
						ProvInfoBean provInfoBean = new ProvInfoBean(tmpCode,
								tmpName);
						city_data_list.add(provInfoBean);
					}
				}
				city_arr_adapter.notifyDataSetChanged();
				select(szreg_spinner_city, index - 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			city_arr_adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Works like showProvUI for districts. Selecting the row matching quCode updates selQu through
	 * the district listener.
	 */
	protected void showQuUI(JSONArray jsonArray) {
		qu_data_list.clear();
		if (jsonArray != null && jsonArray.length() > 0) {
			int index = 0;
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String tmpCode = jsonObject.getString("TypeCode");
					String tmpName = jsonObject.getString("TypeName");
					if (tmpCode.equals("CurrCode")) {
					} else {
						if (tmpCode.equals(quCode))
							index = i;
						ProvInfoBean provInfoBean = new ProvInfoBean(tmpCode,
								tmpName);
						qu_data_list.add(provInfoBean);
					}
				}
				qu_arr_adapter.notifyDataSetChanged();
				select(szreg_spinner_qu, index - 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			qu_arr_adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows the progress dialog before starting the worker, and mHandler dismisses it on either
	 * result. Without a network only a toast appears and nothing is sent.
	 */
	private void regSZ(SZBean szBean) {
		if (!YzwUtils.isOpenNetwork(SZRegActivity.this)) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			showProgressDialog();
			new Thread(new RegSZ(szBean)).start();
		}
	}

	/**
	 * Posts one form on a worker thread. It fills errcode and errstr before sending SUCCESS or
	 * ERROR to mHandler, so the handler can show them.
	 */
	class RegSZ implements Runnable {

		private SZBean szBean;

		public RegSZ(SZBean szBean) {
			this.szBean = szBean;
		}

		@Override
		public void run() {
			boolean flag = setData(szBean);

			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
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

	/**
	 * Runs on the worker thread. Returns true when any reply arrived, leaving its content in
	 * responseMsg, and false when the post threw or returned null.
	 */
	public boolean setData(SZBean szBean) {

		boolean flag = false;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("name", szBean.getName());
			jsonBody.put("user", szBean.getUser());
			jsonBody.put("pswd", szBean.getPswd());
			jsonBody.put("mobile", szBean.getMobile());
			jsonBody.put("email", szBean.getEmail());
			jsonBody.put("sfz", szBean.getSfz());
			jsonBody.put("addr", szBean.getAddr());
			jsonBody.put("plink", szBean.getPlink());
			// selQu is read when the thread runs, so it is the district selected at that moment.
			jsonBody.put("selQu", selQu);
		} catch (JSONException e1) {

			// A failed put is only logged, and the request is still sent with the fields added
			// before it.
			e1.printStackTrace();
		}

		Map<String, String> map;
		// type picks the action: regSZ creates the account and upChildSZInfo updates it.
		if (type == 0)
			map = FormatData.createAll(this, "regSZ", jsonBody);
		else
			map = FormatData.createAll(this, "upChildSZInfo", jsonBody);

		try {
			responseMsg = CustomerHttpClient.doPost(
					"http://service.example/cwx-bin/agent.pl", map);

			if (responseMsg != null) {
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Requests the children of pCode for the current account on the GetProvCity thread. It uses
	 * the same return rule as setData.
	 */
	public boolean getProv() {

		boolean flag = false;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("PCode", pCode);
			// When registering, the account comes from the stored username preference. When
			// editing, it is the edited account's user.
			if (type == 0)
				jsonBody.put("account",
						PreferencesUtils.getString(SZRegActivity.this,
								"username"));
			else
				jsonBody.put("account", szBean.getUser());
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		Map<String, String> map = FormatData.createAll(this, "getProvCity",
				jsonBody);

		try {
			responseMsg = CustomerHttpClient.doPost(
					"http://service.example/cwx-bin/agent.pl", map);

			if (responseMsg != null) {
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
}
