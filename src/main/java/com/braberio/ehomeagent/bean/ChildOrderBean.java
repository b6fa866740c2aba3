/*
 * Holds one row of order statistics: a time label, orderCount and orderPrice, orderBackCount and
 * orderBackPrice, maybePrice, and an int stype. Every figure is kept as a string exactly as set,
 * so any arithmetic or formatting is left to callers.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 下级社长订单统计实体类
 */
public class ChildOrderBean {

	private String time;
	private String orderCount;
	private String orderPrice;
	private String orderBackCount;
	private String orderBackPrice;
	private String maybePrice;
	/**
	 * No range is fixed here; it reads 0 until set.
	 */
	private int stype;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderBackCount() {
		return orderBackCount;
	}

	public void setOrderBackCount(String orderBackCount) {
		this.orderBackCount = orderBackCount;
	}

	public String getOrderBackPrice() {
		return orderBackPrice;
	}

	public void setOrderBackPrice(String orderBackPrice) {
		this.orderBackPrice = orderBackPrice;
	}

	public String getMaybePrice() {
		return maybePrice;
	}

	public void setMaybePrice(String maybePrice) {
		this.maybePrice = maybePrice;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}
}
