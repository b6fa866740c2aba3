/*
 * Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (no registry serves the SDK): the
 * request that IWeiboShareAPI.sendRequest hands to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	public String transaction;
	public WeiboMultiMessage multiMessage;
}
