/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (no registry serves the SDK): the text, picture
 * and web page that IWeiboShareAPI.sendRequest puts in one ACTION_SEND Intent.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
