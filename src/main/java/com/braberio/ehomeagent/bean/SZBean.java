/*
 * Serializable record for one account, passed between screens as the "szBean" extra.
 * CustomerListActivity fills user, name, mobile, count, amounts and addr from the list reply and
 * hands the bean to SZRegActivity. BlankActivity reads the blank fields and WoShopActivity the
 * shop fields to prefill their forms.
 */
package com.braberio.ehomeagent.bean;

import java.io.Serializable;

/**
 * @category 社长（下级社长、本人资料、收款账户）实体类
 */
public class SZBean implements Serializable {

	/**
	 * A fixed value keeps an instance written into an extra readable by the same class after
	 * recompiling, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String user;
	private String name;
	private String mobile;
	/**
	 * Parsed with Integer.valueOf from a string reply field, while amounts stays a string.
	 */
	private int count;
	private String amounts;
	private String addr;
	private int kf;
	private String shopname;
	private String shopmemo;
	/**
	 * A null or empty value means WoShopActivity loads no image.
	 */
	private String shoppic;
	/**
	 * In BlankActivity, 2 and 3 select the second and third radio buttons; anything else,
	 * including the default 0, selects the first.
	 */
	private int blanktype;
	/**
	 * Prefills the first BlankActivity field, whose edited text is what goes out as BankCode.
	 * blankopen and blankaddr do the same for BankOpen and BankAddr.
	 */
	private String blankcode;
	private String blankopen;
	private String blankaddr;
	private int currentItem;
	private String pswd;
	private String email;
	private String sfz;
	private int plink;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getKf() {
		return kf;
	}

	public void setKf(int kf) {
		this.kf = kf;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopmemo() {
		return shopmemo;
	}

	public void setShopmemo(String shopmemo) {
		this.shopmemo = shopmemo;
	}

	public String getShoppic() {
		return shoppic;
	}

	public void setShoppic(String shoppic) {
		this.shoppic = shoppic;
	}

	public int getBlanktype() {
		return blanktype;
	}

	public void setBlanktype(int blanktype) {
		this.blanktype = blanktype;
	}

	public String getBlankcode() {
		return blankcode;
	}

	public void setBlankcode(String blankcode) {
		this.blankcode = blankcode;
	}

	public String getBlankopen() {
		return blankopen;
	}

	public void setBlankopen(String blankopen) {
		this.blankopen = blankopen;
	}

	public String getBlankaddr() {
		return blankaddr;
	}

	public void setBlankaddr(String blankaddr) {
		this.blankaddr = blankaddr;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public String getPswd() {
		return pswd;
	}

	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSfz() {
		return sfz;
	}

	public void setSfz(String sfz) {
		this.sfz = sfz;
	}

	public int getPlink() {
		return plink;
	}

	public void setPlink(int plink) {
		this.plink = plink;
	}
}
