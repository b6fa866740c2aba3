/*
 * Holds the values for one notification: an int id, ticker, title and body texts, an int number
 * and an int type. Nothing here builds or posts a notification. The ints read 0 and the strings
 * null until set.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 通知栏消息实体类
 */
public class NotifyBean {

	private int id;
	private String ticker;
	private String contentTitle;
	private String contentText;
	private int number;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
