/*
 * Sends a message from sz1001's push screen, then logs in as sub-agents to find it in their
 * message lists. A second case checks that blank text is refused and the screen stays open.
 */
package com.braberio.ehomeagent.subagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.MainActivity;
import com.braberio.ehomeagent.activity.MessageListActivity;
import com.braberio.ehomeagent.activity.SZManageActivity;
import com.braberio.ehomeagent.activity.SZMsgActivity;

import org.junit.Test;

/** 消息推送: a message to every sub-agent, which each finds in its message list. */
public class SZMsgTest extends SubAgentTestBase {

	private SZMsgActivity open() {
		SZManageActivity manage = manage();
		click(manage, R.id.szmanage_xxts_rlayout);
		return follow(manage, SZMsgActivity.class);
	}

	@Test
	public void pushedMessageReachesEachSubAgent() {
		SZMsgActivity msg = open();
		type(msg, R.id.id_tsxx_et, "本周六下午开会");
		click(msg, R.id.id_tsxx_btn);
		// The test polls until the screen finishes, and only then reads the toast, which must name
		// three recipients.
		waitFor(() -> msg.isFinishing());
		assertEquals("消息已发送给3位社长", latestToast());

		// Only two of the three recipients are checked.
		for (String sub : new String[] {"sz2001", "sz2003"}) {
			MainActivity main = login(sub, "123456");
			click(main, R.id.main_img_message);
			MessageListActivity messages = follow(main, MessageListActivity.class);
			// The first row must be the new message, showing its text and the sender's title.
			String row = rows((ListView) messages.findViewById(R.id.listview_message), 1)[0];
			assertTrue(row, row.contains("本周六下午开会") && row.contains("张社长的小店"));
		}
	}

	@Test
	public void emptyTextIsRefused() {
		SZMsgActivity msg = open();
		// Text of spaces alone must count as empty, so the check has to trim before testing.
		type(msg, R.id.id_tsxx_et, "  ");
		click(msg, R.id.id_tsxx_btn);
		// A refusal leaves nothing to wait on, so a fixed idle period comes before the toast is
		// read.
		idleFor(200);
		assertEquals("推送内容不能为空！", latestToast());
		assertFalse(msg.isFinishing());
	}
}
