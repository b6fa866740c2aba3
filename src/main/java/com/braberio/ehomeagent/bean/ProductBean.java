/*
 * SaleBean implementation holding one product: identity, name, stock and sales counts, category, a
 * payment flag, links, sharing data and display toggles. All values are plain fields with getters
 * and setters. The counts are strings, while isPay, isGuanzhu and isAlbum are ints and isShowTC is
 * a boolean. toString prints every field.
 */
package com.braberio.ehomeagent.bean;

/**
 * 
 *@category 商品实体类
 */
public class ProductBean implements SaleBean {

	private String OnCode;
	
	private String ProductName;
	
	private String KeyStr;
	
	/**
	 * The stock, sold, minimum-sale and paid-order counts are strings, so comparing or adding them
	 * needs parsing; as text, "10" sorts before "9".
	 */
	private String AllCount;//库存
	
	private String BuyCount;//已售
	
	private String Count;//最低销售
	
	private String PayCount;//支付订单
	
	private String CID;//产品分类ID
	
	private String CName;//产品分类
	
	private int isPay;//是否支付0未支付 1支付
	
	private String url;//商品链接
	
	private String imgurl;//图片
	
	private String ShareCount;//被分享次数
	
	private String MyOrderCount; //自己下单购买量
	
	private String tc;//套餐
	

	/**
	 * Starts false and changes only through setShowTC; within this class it is read only by
	 * isShowTC and toString.
	 */
	private boolean isShowTC = false;//是否显示/隐藏套餐

	/**
	 * An int flag with no documented codes in this class; it is only stored and returned.
	 */
	private int isGuanzhu;

	private String viewurl;//视频url
	
	private String trainurl;//培训url
	
	/**
	 * isWhere keeps its codes as a String while isAlbum uses an int, so "1" here must be compared
	 * with equals.
	 */
	private String isWhere;//0:无 1:招商页面 2：商城页面
	
	private int isAlbum;//是否有相册0:无相册 1：有
	
	private String shareqqurl;//空间链接
	
	public String getOnCode() {
		return OnCode;
	}

	public void setOnCode(String onCode) {
		OnCode = onCode;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}


	public String getKeyStr() {
		return KeyStr;
	}

	public void setKeyStr(String keyStr) {
		KeyStr = keyStr;
	}

	public String getAllCount() {
		return AllCount;
	}

	public void setAllCount(String allCount) {
		AllCount = allCount;
	}

	public String getBuyCount() {
		return BuyCount;
	}

	public void setBuyCount(String buyCount) {
		BuyCount = buyCount;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public String getPayCount() {
		return PayCount;
	}

	public void setPayCount(String payCount) {
		PayCount = payCount;
	}

	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public String getCName() {
		return CName;
	}

	public void setCName(String cName) {
		CName = cName;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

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

	public String getShareCount() {
		return ShareCount;
	}

	public void setShareCount(String shareCount) {
		ShareCount = shareCount;
	}

	public String getMyOrderCount() {
		return MyOrderCount;
	}

	public void setMyOrderCount(String myOrderCount) {
		MyOrderCount = myOrderCount;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	/**
	 * Boolean-style getter that, with setShowTC, forms the show-package toggle.
	 */
	public boolean isShowTC() {
		return isShowTC;
	}

	public void setShowTC(boolean isShowTC) {
		this.isShowTC = isShowTC;
	}


	public int getIsGuanzhu() {
		return isGuanzhu;
	}

	public void setIsGuanzhu(int isGuanzhu) {
		this.isGuanzhu = isGuanzhu;
	}

	public String getViewurl() {
		return viewurl;
	}

	public void setViewurl(String viewurl) {
		this.viewurl = viewurl;
	}

	public String getTrainurl() {
		return trainurl;
	}

	public void setTrainurl(String trainurl) {
		this.trainurl = trainurl;
	}

	public String getIsWhere() {
		return isWhere;
	}

	public void setIsWhere(String isWhere) {
		this.isWhere = isWhere;
	}

	/**
	 * Returns the int album flag, which stays 0 until setIsAlbum is called.
	 */
	public int getIsAlbum() {
		return isAlbum;
	}

	public void setIsAlbum(int isAlbum) {
		this.isAlbum = isAlbum;
	}
	
	public String getShareqqurl() {
		return shareqqurl;
	}

	public void setShareqqurl(String shareqqurl) {
		this.shareqqurl = shareqqurl;
	}

	/**
	 * Includes every declared field, in declaration order.
	 */
	@Override
	public String toString() {
		return "ProductBean [OnCode=" + OnCode + ", ProductName="
				+ ProductName + ", KeyStr=" + KeyStr + ", AllCount="
				+ AllCount + ", BuyCount=" + BuyCount + ", Count=" + Count
				+ ", PayCount=" + PayCount + ", CID=" + CID + ", CName="
				+ CName + ", isPay=" + isPay + ", url=" + url + ", imgurl="
				+ imgurl + ", ShareCount=" + ShareCount + ", MyOrderCount="
				+ MyOrderCount + ", tc=" + tc + ", isShowTC=" + isShowTC
				+ ", isGuanzhu=" + isGuanzhu + ", viewurl=" + viewurl
				+ ", trainurl=" + trainurl + ", isWhere=" + isWhere
				+ ", isAlbum=" + isAlbum + ", shareqqurl=" + shareqqurl + "]";
	}

	
	
}
