/*
 * Stand-in for the WeChat SDK's SendMessageToWX (no registry serves the SDK): the request that
 * IWXAPI.sendReq hands to WeChat. The scene is kept, but an ACTION_SEND Intent cannot choose
 * between a chat and the timeline: WeChat's own share screen asks.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
