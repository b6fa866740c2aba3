/*
 * Stand-in for the WeChat SDK's WXMediaMessage (no registry serves the SDK): the title,
 * description and media object that IWXAPI.sendReq puts in its ACTION_SEND Intent. The thumbnail
 * is kept but not sent (an ACTION_SEND Intent has no place for it).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** Implemented by WXWebpageObject and WXImageObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
