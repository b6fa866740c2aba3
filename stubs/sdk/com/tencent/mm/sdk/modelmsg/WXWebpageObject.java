/*
 * Stand-in for the WeChat SDK's WXWebpageObject (no registry serves the SDK): the web page URL
 * that IWXAPI.sendReq shares as text.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
