/*
 * Plain holder for a download entry's url, image url, title and description. All are kept as
 * strings as set, with no checks and null until set.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 下载信息实体类
 */
public class DownLoadBean {

	private String url;
	private String imgurl;
	private String title;
	private String desc;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
