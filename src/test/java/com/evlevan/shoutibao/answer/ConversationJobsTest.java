/*
 * Exercises the conversation screen Answer06Activity from both sides of a question built with
 * QaTest's ask and answer helpers. asAuthor opens it through the question's ll_submit_2, asAsker
 * through an answer row, and send types a message and submits it. The first test carries messages
 * in both directions, invitations to adopt and to thank, and the payments that follow. The second
 * test checks that an instance destroyed during its load leaves nothing scheduled, and that a
 * reply_type the screen does not know still yields a row.
 */
package com.evlevan.shoutibao.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evlevan.shoutibao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Account;
import backend.StubServer;

/**
 * The conversation on an answer. Its 10 s refresh is only posted: the tests never move the
 * clock, so it does not run.
 */
public class ConversationJobsTest extends QaTest {

	/** The conversation of an answer, as its author opens it from the question (追答). */
	private Answer06Activity asAuthor(int askId) {
		detail(askId).findViewById(R.id.ll_submit_2).performClick();
		return start(Answer06Activity.class, nextStarted());
	}

	/** The conversation of answer i, as the asker opens it from the question's answer row. */
	private Answer06Activity asAsker(int askId, int i) {
		row((ListView) detail(askId).findViewById(R.id.pull_refresh_list), i).findViewById(R.id.ll_item).performClick();
		return start(Answer06Activity.class, nextStarted());
	}

	private static ListView talk(Answer06Activity c) {
		return (ListView) c.findViewById(R.id.pull_refresh_list);
	}

	private void send(Answer06Activity c, String message) {
		type(c, message);
		c.findViewById(R.id.btn_submit).performClick();
		settle();
	}

	@Test
	public void conversationCarriesMessagesBothWaysInvitationsAnAdoptionAndThanks() throws Exception {
		Account asker = signedIn("13800000031"), first = signedIn("13800000032"), second = signedIn("13800000033");
		use(asker);
		int id = ask("10");
		answer(first, id, "x=2");
		answer(second, id, "x=2，过程见图");

		use(first);
		Answer06Activity c = asAuthor(id);
		assertEquals("问答详情", text(c, R.id.tv_title));
		assertEquals("追答", text(c, R.id.btn_submit));
		// A message of only a space is refused like an empty one.
		send(c, " ");
		assertEquals("请输入回答内容", lastToast());
		// A failed refresh keeps the loaded conversation, so a message can still be sent.
		AtomicBoolean down = outage("ask/chatlist");
		c.onHeaderRefresh(null);
		settle();
		down.set(false);
		send(c, "第一步先移项");
		// A sent message clears et_question and shows as the only row; the author's tv_next then
		// offers 邀请采纳 and reads 已邀请采纳 once clicked.
		assertEquals("", text(c, R.id.et_question));
		assertEquals(1, rows(talk(c)));
		assertEquals("第一步先移项", text(row(talk(c), 0), R.id.tv_9_item));
		assertEquals("邀请采纳", text(c, R.id.tv_next));
		c.findViewById(R.id.tv_next).performClick();
		settle();
		assertEquals("已邀请采纳", text(c, R.id.tv_next));

		use(asker);
		Answer06Activity o = asAsker(id, 0);
		assertEquals("追问", text(o, R.id.btn_submit));
		assertEquals("采纳", text(o, R.id.tv_next));
		send(o, "为什么要移项？");
		// Three rows: the author's message, row 1 whose btn_9_item adopts, and the asker's
		// question.
		assertEquals(3, rows(talk(o)));
		row(talk(o), 1).findViewById(R.id.btn_9_item).performClick();
		settle();
		assertEquals("已采纳", text(o, R.id.tv_next));
		// Adoption pays the 10 reward, 20 + 10 = 30, and row 3 shows +10.
		assertEquals(30, first.wealth);
		assertEquals("+10", text(row(talk(o), 3), R.id.tv_yuanbao_count));

		use(first);
		c = asAuthor(id);
		// The author sees the asker's question at row 2, together with iv_style1_photo.
		assertEquals("为什么要移项？", text(row(talk(c), 2), R.id.tv_9_item));
		assertNotNull(row(talk(c), 2).findViewById(R.id.iv_style1_photo));
		assertEquals("已采纳", text(c, R.id.tv_next));

		use(second);
		Answer06Activity s = asAuthor(id);
		assertEquals("邀请感谢", text(s, R.id.tv_next));
		s.findViewById(R.id.tv_next).performClick();
		settle();
		assertEquals("已邀请感谢", text(s, R.id.tv_next));

		use(asker);
		Answer06Activity t = asAsker(id, 1);
		assertEquals("感谢", text(t, R.id.tv_next));
		// Row 0 holds the thank button; thanking pays 1, 20 + 1 = 21, shown as +1 in row 1.
		row(talk(t), 0).findViewById(R.id.btn_9_item).performClick();
		settle();
		assertEquals("已感谢", text(t, R.id.tv_next));
		assertEquals(21, second.wealth);
		assertEquals("+1", text(row(talk(t), 1), R.id.tv_yuanbao_count));
	}

	@Test
	public void aConversationLeftWhileLoadingPollsNoMoreAndRowsOfNoKnownTypeStayEmpty() throws Exception {
		Account asker = signedIn("13800000034"), helper = signedIn("13800000035");
		use(asker);
		int id = ask(null);
		answer(helper, id, "x=2");
		detail(id).findViewById(R.id.ll_submit_2).performClick();
		Intent talk = nextStarted();
		// The worker is held so the activity is destroyed while its load is pending. Once the
		// worker is released, no task may remain on the main looper, so nothing is scheduled for a
		// destroyed screen.
		CountDownLatch gate = holdWorker();
		Robolectric.buildActivity(Answer06Activity.class, talk).setup().pause().stop().destroy();
		gate.countDown();
		settle();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		StubServer.Api chatlist = endpoint("ask/chatlist");
		// The route rewrites every reply_type 0 in the real chat list to 1, a type the screen does
		// not know, and the sent message's row must still exist.
		server.route("ask/chatlist", c -> StubServer.json(200,
				new String(chatlist.call(c).body, StandardCharsets.UTF_8).replace("\"reply_type\":0", "\"reply_type\":1")));
		Answer06Activity c = start(Answer06Activity.class, talk);
		send(c, "第一步先移项");
		assertNotNull(row(talk(c), 0));
	}
}
