/*
 * Builds request payloads and unpacks response envelopes for a JSON protocol in which every
 * message has a "head" and a "body". createAll joins a head made by createHead (stored username
 * and password, current time, action) with a caller-supplied body, then serializes the result
 * under the single map key "requestStr". getErr, getData and getDataArray parse a response string
 * and return the head's errcode or errstr, or the body as an object or array. A JSONException from
 * parsing or from a missing key is printed and yields null instead of propagating.
 */
package com.braberio.ehomeagent.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 格式化数据操作
 */
public class FormatData {
	/**
	 * 功能：创建接口头部信息
	 * 参数1：Context上下文
	 * 参数2：action命令
	 * 返回：JSONObject类型
	 */
	@SuppressLint("SimpleDateFormat")
	public static JSONObject createHead(Context context, String action){
		// Both credentials are read from preferences on every call, so a change to the stored
		// values shows up in the next request.
		String username = PreferencesUtils.getString(context, "username");
		String password = PreferencesUtils.getString(context, "password");
		String date = TimeUtil.getCurrentTime();
		JSONObject jsonHead = new JSONObject();
		// Android's JSONObject.put drops the key when the value is null, so a missing stored value
		// leaves that field out of the head.
		try {
			jsonHead.put("username", username);
			jsonHead.put("password", password);
			jsonHead.put("time", date);
			jsonHead.put("action", action);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The head is returned even after a caught failure, holding whatever fields were put
		// before it.
		return jsonHead;
	}
	
	/**
	 * 功能：创建连接字符
	 * 参数1：Context上下文
	 * 参数2：action命令
	 * 参数3：请求体
	 * 返回：Map<String, String> 类型
	 */
	@SuppressLint("SimpleDateFormat")
	public static Map<String, String> createAll(Context context, String action, JSONObject jsonBody){
		JSONObject jsonObject = new JSONObject();
		try{
			// A fresh head is built per request, so each request carries its own time stamp.
			jsonObject.put("head", createHead(context, action));
			jsonObject.put("body", jsonBody);
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		// The map holds exactly one entry, e.g. requestStr ->
		// {"head":{"username":...,"action":...},"body":{...}}.
		Map<String, String> map = new HashMap<String, String>();
		map.put("requestStr", jsonObject.toString());
		return map;
	}
	
	/**
	 * 功能：获取返回消息状态码（type为1）或错误信息
	 * 返回：String类型
	 */
	
	public static String getErr(String responseMsg, int type){
		String err = null;
		try {
			JSONTokener jsonParser = new JSONTokener(responseMsg);
			JSONObject object = new JSONObject(jsonParser);			
			JSONObject headObject = object.getJSONObject("head");
			// Type 1 selects errcode; every other value selects errstr.
			if(type == 1){
				// toString turns a numeric errcode such as 0 into the string "0".
				err = headObject.get("errcode").toString();
			}else{
				err = headObject.get("errstr").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return err;
	}
	
	/**
	 * 功能：获取返回消息的body数据
	 * 返回：JSONObject类型
	 */

	public static JSONObject getData(String responseMsg){
		JSONObject bodyObject = null;
		try {
			JSONTokener jsonParser = new JSONTokener(responseMsg);
			JSONObject object = new JSONObject(jsonParser);			
			// getJSONObject throws when body is an array or missing, so such a response yields
			// null here; array bodies go through getDataArray.
			bodyObject = object.getJSONObject("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return bodyObject;
	}
	
	public static JSONArray getDataArray(String responseMsg){
		JSONArray bodyArray = null;
		try {
			JSONTokener jsonParser = new JSONTokener(responseMsg);
			JSONObject object = new JSONObject(jsonParser);			
			bodyArray = object.getJSONArray("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bodyArray;
	}
}
