package com.braberio.ehomeagent.bean;

/**
 * @category 月结算实体类
 */
public class SettleBean {

	private String yjsamount;
	private String sjjsamount;
	private String wjsamount;
	private String tkamount;
	private String amount;
	private String time;

	public String getYjsamount() {
		return yjsamount;
	}

	public void setYjsamount(String yjsamount) {
		this.yjsamount = yjsamount;
	}

	public String getSjjsamount() {
		return sjjsamount;
	}

	public void setSjjsamount(String sjjsamount) {
		this.sjjsamount = sjjsamount;
	}

	public String getWjsamount() {
		return wjsamount;
	}

	public void setWjsamount(String wjsamount) {
		this.wjsamount = wjsamount;
	}

	public String getTkamount() {
		return tkamount;
	}

	public void setTkamount(String tkamount) {
		this.tkamount = tkamount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
