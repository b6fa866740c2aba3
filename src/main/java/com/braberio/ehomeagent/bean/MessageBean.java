/*
 * Holds a message with an int id and a title, content, time and type, the type kept as a string
 * rather than a number. Nothing is validated.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 消息实体类
 */
public class MessageBean {

	private int id;
	private String title;
	private String content;
	private String time;
	private String type;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
