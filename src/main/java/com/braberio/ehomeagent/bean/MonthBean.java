/*
 * Holds a single month label as a string, with no parsing.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 月份实体类
 */
public class MonthBean {

	private String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
