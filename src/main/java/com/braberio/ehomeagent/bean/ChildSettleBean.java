/*
 * Holds one settlement row: time, amount, reamount, btime, etime, a state string and an int
 * jstype. Values are stored as given, with no parsing or checks. jstype reads 0 and the strings
 * null until set.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 下级社长结算实体类
 */
public class ChildSettleBean {

	private String time;
	private String amount;
	private String reamount;
	private String btime;
	private String etime;
	private String state;
	private int jstype;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getReamount() {
		return reamount;
	}

	public void setReamount(String reamount) {
		this.reamount = reamount;
	}

	public String getBtime() {
		return btime;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getJstype() {
		return jstype;
	}

	public void setJstype(int jstype) {
		this.jstype = jstype;
	}
}
