/*
 * Serializable holder for one order as the list adapters read it: codes, product, times, contact,
 * carrier, status codes, amounts and commission data. Most money and quantity values are stored as
 * strings and are displayed exactly as given. Status flags are ints, except SendType and PState,
 * which keep their codes as strings. Apart from getters and setters, the only behaviour is
 * toString, which joins the fields into one line.
 */
package com.braberio.ehomeagent.bean;

import java.io.Serializable;

/**
 * 
 *@category 订单实体类
 */
public class OrderBean implements Serializable {

	/**
	 * A fixed version id keeps serialized orders readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String OrderCode;//订单编号
	
	private String OnCode;//父编号
	
	private String ProductName;//商品名称
	
	private String AttrNameS;//商品属性
	
	private String CreateTime;//下单时间
	
	private String PrName;//快递公司
	
	private String OTel;//客户电话
	
	private String OAddr;//收货地址
	
	private String OMemo;
	
	/**
	 * This code is an int, but SendType and PState hold their codes as strings, so callers must
	 * compare those with equals and not with ==.
	 */
	private int State;//订单状态(0未审核1进行中2已发货3已收货)
	
	/**
	 * Amount and OrderTotal are strings; SendDetailListViewAdapter prints them verbatim, so any
	 * arithmetic on them needs parsing first.
	 */
	private String Amount;//数量
	
	private String OrderTotal;//零售价
	
	private String SendTime;//发货日期
	
	private String SendType;//发货方式（0官方 1代理商）
	
	private String CID;
	
	private String DName;
	
	private String YZName;
	
	private String SendYZTime;//发货运转时间
	
	private String ReceiveYZTime;//收货运转时间
	
	private String SendKHTime;//派送时间
	
	private String ReciveKHTime;//签单时间
	
	private String CName;//物流公司
	
	private int PayState;//支付状态（1待付款2已付款3自动退款审核4退款5拒绝退款）
	
	/**
	 * The commission is a string too; StudyListViewAdapter passes it unchanged to setText.
	 */
	private String PAmount;//佣金
	
	private String PState;//佣金状态（1待提现2已提现）
	
	/**
	 * Row selection flag; its accessors are isCheck and setCheck rather than get/set names.
	 */
	private boolean isCheck;//订单是否选中
	
	private String allmoney;//已赚金额
	
	private String imgurl;//图片
	
	private int sendsms;//发货通知
	
	private String OrderCodeReal;//真实订单号
	
	/**
	 * An initialiser of 0 equals the int default, so a new order starts as not applied for refund,
	 * its own order, with count zero and refundable after shipping until setters change them.
	 */
	private int BackMoneyState = 0;//订单是否申请退款，0：没有申请 1：已申请
	
	private int CodeType = 0;//订单是否是扫码进来的，0：自己的 1：别人的
	
	private String AllJSPrice;//佣金总额
	
	/**
	 * OrderCount is an int while Amount is a string, so the two quantity fields are stored in
	 * different forms.
	 */
	private int OrderCount = 0;//购买数量
	
	private String OrderMoney;//实际付款金额
	
	private int IsBackMoney = 0;//发货后是否可以退款，0：可以 1：不可以
	

	public String getOrderCode() {
		return OrderCode;
	}

	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}
	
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

	public String getAttrNameS() {
		return AttrNameS;
	}

	public void setAttrNameS(String attrNameS) {
		AttrNameS = attrNameS;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPrName() {
		return PrName;
	}

	public void setPrName(String prName) {
		PrName = prName;
	}

	public String getOTel() {
		return OTel;
	}

	public void setOTel(String oTel) {
		OTel = oTel;
	}

	public String getOAddr() {
		return OAddr;
	}

	public void setOAddr(String oAddr) {
		OAddr = oAddr;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getOMemo() {
		return OMemo;
	}

	public void setOMemo(String oMemo) {
		OMemo = oMemo;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getOrderTotal() {
		return OrderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		OrderTotal = orderTotal;
	}

	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	public String getSendType() {
		return SendType;
	}

	public void setSendType(String sendType) {
		SendType = sendType;
	}

	public String getDName() {
		return DName;
	}

	public void setDName(String dName) {
		DName = dName;
	}

	public String getYZName() {
		return YZName;
	}

	public void setYZName(String yZName) {
		YZName = yZName;
	}

	/**
	 * Boolean-style getter for the selection flag, paired with setCheck.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public String getSendYZTime() {
		return SendYZTime;
	}

	public void setSendYZTime(String sendYZTime) {
		SendYZTime = sendYZTime;
	}

	public String getReceiveYZTime() {
		return ReceiveYZTime;
	}

	public void setReceiveYZTime(String receiveYZTime) {
		ReceiveYZTime = receiveYZTime;
	}

	public String getSendKHTime() {
		return SendKHTime;
	}

	public void setSendKHTime(String sendKHTime) {
		SendKHTime = sendKHTime;
	}

	public String getReciveKHTime() {
		return ReciveKHTime;
	}

	public void setReciveKHTime(String reciveKHTime) {
		ReciveKHTime = reciveKHTime;
	}

	public int getPayState() {
		return PayState;
	}

	public void setPayState(int payState) {
		PayState = payState;
	}

	public String getCName() {
		return CName;
	}

	public void setCName(String cName) {
		CName = cName;
	}


	public String getPAmount() {
		return PAmount;
	}

	public void setPAmount(String pAmount) {
		PAmount = pAmount;
	}

	public String getPState() {
		return PState;
	}

	public void setPState(String pState) {
		PState = pState;
	}
	
	public String getAllmoney() {
		return allmoney;
	}

	public void setAllmoney(String allmoney) {
		this.allmoney = allmoney;
	}
	
	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	

	public int getSendsms() {
		return sendsms;
	}

	public void setSendsms(int sendsms) {
		this.sendsms = sendsms;
	}

	public String getOrderCodeReal() {
		return OrderCodeReal;
	}

	public void setOrderCodeReal(String orderCodeReal) {
		OrderCodeReal = orderCodeReal;
	}

	/**
	 * Returns the 0/1 refund-application flag, which stays 0 until setBackMoneyState is called.
	 */
	public int getBackMoneyState() {
		return BackMoneyState;
	}

	public void setBackMoneyState(int backMoneyState) {
		BackMoneyState = backMoneyState;
	}
	
	public int getCodeType() {
		return CodeType;
	}

	public void setCodeType(int codeType) {
		CodeType = codeType;
	}

	public String getAllJSPrice() {
		return AllJSPrice;
	}

	public void setAllJSPrice(String allJSPrice) {
		AllJSPrice = allJSPrice;
	}
	
	

	public int getOrderCount() {
		return OrderCount;
	}

	public void setOrderCount(int orderCount) {
		OrderCount = orderCount;
	}

	public String getOrderMoney() {
		return OrderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		OrderMoney = orderMoney;
	}
	
	

	/**
	 * Returns the 0/1 flag described on the field, which stays 0 until setIsBackMoney is called.
	 */
	public int getIsBackMoney() {
		return IsBackMoney;
	}

	public void setIsBackMoney(int isBackMoney) {
		IsBackMoney = isBackMoney;
	}

	/**
	 * Concatenates the fields in roughly declaration order; IsBackMoney does not appear in the
	 * output.
	 */
	@Override
	public String toString() {
		return "OrderBean [OrderCode=" + OrderCode + ", OnCode=" + OnCode
				+ ", ProductName=" + ProductName + ", AttrNameS=" + AttrNameS
				+ ", CreateTime=" + CreateTime + ", PrName=" + PrName
				+ ", OTel=" + OTel + ", OAddr=" + OAddr + ", OMemo=" + OMemo
				+ ", State=" + State + ", Amount=" + Amount + ", OrderTotal="
				+ OrderTotal + ", SendTime=" + SendTime + ", SendType="
				+ SendType + ", CID=" + CID + ", DName=" + DName + ", YZName="
				+ YZName + ", SendYZTime=" + SendYZTime + ", ReceiveYZTime="
				+ ReceiveYZTime + ", SendKHTime=" + SendKHTime
				+ ", ReciveKHTime=" + ReciveKHTime + ", CName=" + CName
				+ ", PayState=" + PayState + ", PAmount=" + PAmount
				+ ", PState=" + PState + ", allmoney=" + allmoney + ", imgurl="
				+ imgurl + ", isCheck=" + isCheck + ", sendsms=" + sendsms
				+ ", OrderCodeReal=" + OrderCodeReal + ", BackMoneyState="
				+ BackMoneyState + ", CodeType=" + CodeType + ", AllJSPrice="
				+ AllJSPrice + ", OrderCount=" + OrderCount + ", OrderMoney="
				+ OrderMoney + "]";
	}

		
	
	
}
