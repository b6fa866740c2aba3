/*
 * Serializable record of one shipment as its fields name it: GHS and YZ codes and names; send,
 * receive, rate and update times; express name and code; send line; onCode and product name; a
 * state; dName; and a receiver person, phone and storage address. Only serial and state are ints.
 * Every other field is a string stored as given, with no parsing, null until set.
 */
package com.braberio.ehomeagent.bean;

import java.io.Serializable;

/**
 * @category 发货单实体类
 */
public class SendBean implements Serializable {

	/**
	 * A fixed value keeps instances written with Java serialization readable after rebuilds, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int serial;
	private String ghsCode;
	private String ghsName;
	private String sendTime;
	private String counts;
	private String expressName;
	private String expressCode;
	private String sendLine;
	private String yzCode;
	private String yzName;
	private String reciveTime;
	private String rateTime;
	private String rateMemo;
	private String updateTime;
	private String onCode;
	private String productName;
	/**
	 * Int code with no range fixed here. Like serial, it reads 0 until set.
	 */
	private int state;
	private String dName;
	private String rperson;
	private String rTel;
	private String storageAddr;

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	/**
	 * The capitalised accessor names mean that name-based bean tools see properties such as
	 * GHSCode, YZName, DName and RTel, not the lower-case field names.
	 */
	public void setGHSCode(String ghsCode) {
		this.ghsCode = ghsCode;
	}

	public void setGHSName(String ghsName) {
		this.ghsName = ghsName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public void setSendLine(String sendLine) {
		this.sendLine = sendLine;
	}

	public void setYZCode(String yzCode) {
		this.yzCode = yzCode;
	}

	public String getYZName() {
		return yzName;
	}

	public void setYZName(String yzName) {
		this.yzName = yzName;
	}

	public void setReciveTime(String reciveTime) {
		this.reciveTime = reciveTime;
	}

	public void setRateTime(String rateTime) {
		this.rateTime = rateTime;
	}

	public void setRateMemo(String rateMemo) {
		this.rateMemo = rateMemo;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setOnCode(String onCode) {
		this.onCode = onCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDName() {
		return dName;
	}

	public void setDName(String dName) {
		this.dName = dName;
	}

	public String getRperson() {
		return rperson;
	}

	public void setRperson(String rperson) {
		this.rperson = rperson;
	}

	public String getRTel() {
		return rTel;
	}

	public void setRTel(String rTel) {
		this.rTel = rTel;
	}

	public String getStorageAddr() {
		return storageAddr;
	}

	public void setStorageAddr(String storageAddr) {
		this.storageAddr = storageAddr;
	}
}
