/*
 * Checks the question lists: the 回答 tab's child pages for pending and rewarded questions, and the
 * my-questions and my-answers screens with their two channels and long-press delete. page finds a
 * list by the type of the child fragment that holds it. opened clicks a view and reduces the next
 * intent to its short class name, ask_id and path, so one string comparison checks where a row
 * leads. Data is built through the ask and answer helpers, and order is checked by row position.
 */
package com.evlevan.shoutibao.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.evlevan.shoutibao.MainActivity;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.fragment.Answer;
import com.evlevan.shoutibao.fragment.AnswerAnother;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import backend.Account;
import backend.StubServer;

/** The pending and the high-reward tab, my questions and my answers. */
public class ListJobsTest extends QaTest {

	/**
	 * Searches the 回答 tab's child fragments for one of the given type and returns its list, or
	 * null if none is there.
	 */
	private static ListView page(MainActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("回答").getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return list(f.getView().findViewById(R.id.pull_refresh_list));
		return null;
	}

	private static View tab(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Long-presses the row and confirms the dialog's delete. */
	private void delete(View row) {
		row.performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * A pending row, for example, gives .answer.Answer03Activity, then the question id, then null,
	 * because that intent carries no path extra.
	 */
	private String opened(View clicked) {
		clicked.performClick();
		Intent next = nextStarted();
		return next.getComponent().getShortClassName() + " " + next.getIntExtra("ask_id", 0) + " " + next.getStringExtra("path");
	}

	@Test
	public void pendingTabListsOpenQuestionsNewestFirstAndHighRewardTabTheRewardedOnes() throws Exception {
		Account asker = signedIn("13800000021");
		// rich is asked last, so it heads the newest-first pending list with its reward of 10,
		// while plain's reward view is invisible.
		int plain = ask(null);
		int rich = ask("10");
		signedIn("13800000022");
		MainActivity main = start(MainActivity.class);
		ListView pending = page(main, Answer.class);
		assertEquals(2, rows(pending));
		View first = row(pending, 0);
		assertEquals(asker.nickname, text(first, R.id.tv_style1_username));
		assertEquals("小学语文", text(first, R.id.tv_style1_name));
		assertEquals("0回答", text(first, R.id.tv_style1_reply_count));
		assertEquals("10", text(first, R.id.tv_style1_yuanbao));
		assertEquals(View.INVISIBLE, row(pending, 1).findViewById(R.id.tv_style1_yuanbao).getVisibility());
		assertEquals(".answer.Answer03Activity " + plain + " null", opened(row(pending, 1)));
		// The row's image opens PictureBigActivity with no ask_id (hence 0) and a path under the
		// server's files/.
		assertTrue(opened(row(pending, 1).findViewById(R.id.iv_style1)).startsWith(".PictureBigActivity 0 " + server.baseUri() + "files/"));

		// The high-reward page lists only rich.
		ListView high = page(main, AnswerAnother.class);
		assertEquals(1, rows(high));
		assertEquals("10", text(row(high, 0), R.id.tv_style1_yuanbao));
		assertEquals(".answer.Answer03Activity " + rich + " null", opened(row(high, 0)));
	}

	@Test
	public void myQuestionsListBothTabsAndALongPressDeletes() throws Exception {
		Account asker = signedIn("13800000023"), helper = signedIn("13800000024");
		use(asker);
		int answered = ask(null);
		int open = ask("5");
		answer(helper, answered, "x=2");
		use(asker);
		MainActivity main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		settle();
		tab(main, "拍题").findViewById(R.id.iv_message_main).performClick();
		Answer04Activity mine = start(Answer04Activity.class, nextStarted());
		assertEquals("我的提问", text(mine, R.id.tv_title));
		ListView list = list(mine.findViewById(R.id.pull_refresh_list));
		assertEquals(2, rows(list));
		// Channel 1 lists both questions, newest first: open has no answer yet, and answered has
		// helper's one.
		assertEquals("已向学霸提问", text(row(list, 0), R.id.tv_title));
		assertEquals("已收到学霸1个回答", text(row(list, 1), R.id.tv_title));
		assertEquals(".answer.Answer03Activity " + answered + " null", opened(row(list, 1)));

		// Channel 2 keeps only the question without answers.
		mine.findViewById(R.id.ll_select_channel2).performClick();
		settle();
		assertEquals(1, rows(list));
		View unanswered = row(list, 0);
		assertEquals("小学语文", text(unanswered, R.id.tv_style1_name));
		assertEquals("0回答", text(unanswered, R.id.tv_style1_reply_count));
		assertEquals("5", text(unanswered, R.id.tv_style1_yuanbao));
		assertEquals(".answer.Answer03Activity " + open + " null", opened(unanswered));

		// Tab 1's rows, arriving after tab 2 is picked again, keep tab 1's row layout.
		mine.findViewById(R.id.ll_select_channel1).performClick();
		CountDownLatch gate = holdWorker();
		mine.findViewById(R.id.ll_select_channel2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已向学霸提问", text(row(list, 0), R.id.tv_title));
		gate.countDown();
		mine.findViewById(R.id.ll_select_channel1).performClick();
		settle();
		// Deleting row 0 removes open and leaves answered.
		delete(row(list, 0));
		assertEquals(1, rows(list));
		assertEquals("已收到学霸1个回答", text(row(list, 0), R.id.tv_title));
	}

	@Test
	public void myAnswersShowTheirQuestionsStateAndALongPressDeletes() throws Exception {
		Account asker = signedIn("13800000025"), helper = signedIn("13800000026");
		use(asker);
		int adopted = ask("5");
		int open = ask(null);
		answer(helper, adopted, "x=2");
		answer(helper, open, "y=3");
		use(asker);
		// The asker adopts helper's answer to adopted, so that question shows 最佳答案 in helper's
		// list.
		row((ListView) detail(adopted).findViewById(R.id.pull_refresh_list), 0).findViewById(R.id.ll_action_end).performClick();
		settle();
		use(helper);
		MainActivity main = start(MainActivity.class);
		// iv_next in the 回答 tab opens my answers.
		tab(main, "回答").findViewById(R.id.iv_next).performClick();
		Answer05Activity mine = start(Answer05Activity.class, nextStarted());
		assertEquals("我的回答", text(mine, R.id.tv_title));
		ListView list = list(mine.findViewById(R.id.pull_refresh_list));
		assertEquals(2, rows(list));
		// open was answered last, so it comes first as 待解决.
		assertEquals("待解决", text(row(list, 0), R.id.tv_title));
		assertEquals("最佳答案", text(row(list, 1), R.id.tv_title));
		assertEquals(".answer.Answer03Activity " + adopted + " null", opened(row(list, 1)));

		delete(row(list, 0));
		assertEquals(1, rows(list));
		assertEquals("最佳答案", text(row(list, 0), R.id.tv_title));

		// An HTML reply to the channel 1 reload shows the busy toast.
		server.route("ask/replylist", c -> StubServer.html("服务器维护中"));
		mine.findViewById(R.id.ll_select_channel1).performClick();
		settle();
		assertEquals("服务器繁忙，提交失败", lastToast());
	}
}
