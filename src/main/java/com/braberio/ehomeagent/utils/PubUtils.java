/*
 * Maps the numeric status codes of orders, deliveries, payments and refund requests to Chinese
 * display labels. Each method is a switch whose unmatched codes fall back to the label "不详".
 */
package com.braberio.ehomeagent.utils;

public class PubUtils {
	/**
	 * Codes are sparse: -2, -1, 0, 10, 100, 110, 120, 150, 200 and 300. For example, 130 matches
	 * no case and returns the fallback label.
	 */
	public static String orderState2Str(int state){
		String stateStr = "不详";
		switch (state) {
		case -2:
			stateStr = "已退款";
			break;
		case -1:
			stateStr = "客户自行撤单";
			break;
		case 0:
			stateStr = "客户刚下单";
			break;
		case 10:
			stateStr = "未发货";
			break;
		case 100:
			stateStr = "供货商正在配送给用户";
			break;
		case 110:
			stateStr = "供货商正在配送到驿站";
			break;
		case 120:
			stateStr = "驿站已收到";
			break;
		case 150:
			stateStr = "驿站正在配送中";
			break;
		case 200:
			stateStr = "客户已经收货";
			break;
		case 300:
			stateStr = "订单已评价";
			break;
		}
		return stateStr;
	}
	
	/**
	 * Valid codes run 0 to 3; for example, 4 or -1 returns the fallback label.
	 */
	public static String sendState2Str(int state){
		String stateStr = "不详";
		switch (state) {
		case 0:
			stateStr = "正在送货中";
			break;
		case 1:
			stateStr = "驿站接收";
			break;
		case 2:
			stateStr = "驿站退回";
			break;
		case 3:
			stateStr = "供货商撤回";
			break;
		}
		return stateStr;
	}
	
	/**
	 * Payment code 3 gives the same label as order state -2 and refund state 2.
	 */
	public static String payState2Str(int state){
		String stateStr = "不详";
		switch (state) {
		case 0:
			stateStr = "未付款";
			break;
		case 1:
			stateStr = "已付款";
			break;
		case 2:
			stateStr = "退款中";
			break;
		case 3:
			stateStr = "已退款";
			break;
		}
		return stateStr;
	}
	
	/**
	 * Code -1 is a valid state even though it is listed last; values outside -1 to 2 fall back.
	 */
	public static String backMoneyState2Str(int state){
		String stateStr = "不详";
		switch (state) {
		case 0:
			stateStr = "已申请,待审核";
			break;
		case 1:
			stateStr = "已审核，待退款";
			break;
		case 2:
			stateStr = "已退款";
			break;
		case -1:
			stateStr = "审核未通过";
			break;
		}
		return stateStr;
	}
}
