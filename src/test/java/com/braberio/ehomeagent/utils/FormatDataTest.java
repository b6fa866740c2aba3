/*
 * Unit tests of FormatData's reply parsing. getErr with 1 gives head.errcode and with 2 gives
 * head.errstr, and getDataArray gives the body array. A missing head, an object body, and a reply
 * that is not a JSON object all give null instead of throwing.
 */
package com.braberio.ehomeagent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

/** The reply rules every job rests on: head.errcode/errstr and the body array. */
public class FormatDataTest {

	@Test
	public void successReplyGivesCodeTextAndBody() {
		String reply = "{\"head\":{\"errcode\":\"success\",\"errstr\":\"登录成功\"},\"body\":[{\"cname\":\"张三\"}]}";
		assertEquals("success", FormatData.getErr(reply, 1));
		assertEquals("登录成功", FormatData.getErr(reply, 2));
		JSONArray body = FormatData.getDataArray(reply);
		assertEquals("张三", body.optJSONObject(0).optString("cname"));
	}

	@Test
	public void malformedReplyGivesNulls() {
		String noHead = "{\"body\":[]}";
		assertNull(FormatData.getErr(noHead, 1));
		String objectBody = "{\"head\":{\"errcode\":\"success\",\"errstr\":\"\"},\"body\":{\"a\":1}}";
		assertNull(FormatData.getDataArray(objectBody));
	}

	@Test
	public void replyThatIsNoObjectGivesNulls() {
		// The three inputs are text that is not JSON, a bare JSON number and a top-level JSON
		// array.
		for (String reply : new String[] {"<html>502 Bad Gateway</html>", "42", "[1]"}) {
			assertNull(FormatData.getErr(reply, 1));
			assertNull(FormatData.getErr(reply, 2));
			assertNull(FormatData.getData(reply));
			assertNull(FormatData.getDataArray(reply));
		}
	}
}
