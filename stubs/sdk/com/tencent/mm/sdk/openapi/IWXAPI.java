/*
 * Stand-in for the WeChat SDK's IWXAPI (no registry serves the SDK). WXAPIFactory gives the
 * implementation, which hands shares to the WeChat app (com.tencent.mm) with an ACTION_SEND Intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	void registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** True once WeChat's share screen has been started; false when WeChat is absent. */
	boolean sendReq(SendMessageToWX.Req req);
}
