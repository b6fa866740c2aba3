/*
 * Stand-in for the Weibo SDK's IWeiboHandler (no registry serves the SDK). The stand-in never
 * calls Response: an ACTION_SEND Intent brings no answer back.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
