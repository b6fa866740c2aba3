/*
 * Stand-in for the Weibo SDK's BaseResponse (no registry serves the SDK): the outcome a
 * IWeiboHandler.Response receives. The stand-in sends none: an ACTION_SEND Intent brings no answer.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
