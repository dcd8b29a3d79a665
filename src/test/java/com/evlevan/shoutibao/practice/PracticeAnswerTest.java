/*
 * Plays the practice flow through its screens: a paper is drawn in SelectStep3, each page is
 * answered, and the card is submitted. The result screen, its review and redo, the history tab and
 * the record lists are then checked against the app's database and the stub server. The private
 * helpers chain together: drawn gives the Intent of the question pages, answered fills those pages
 * and gives the card's Intent, and submitted joins both and taps submit. store and stored write
 * and read Practice rows directly, so the list tests can fill the database without playing a
 * paper.
 */
package com.evlevan.shoutibao.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.Practice;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import backend.Account;
import backend.AccountApi;

/** Answering, the card, the result and its sync, review, redo, the history and the record lists. */
public class PracticeAnswerTest extends PracticeTestBase {

	/** 初中数学's exam point 整式 drawn in SelectStep3: question 105 (会/不会) and 106 (single choice, answer D). */
	private Intent drawn() {
		// Level 2, subject 1, tile 2 is the 做练习 step; picking 整式 at exam point level 2 narrows the
		// draw to the two questions named above.
		SelectStep3Activity s3 = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 2, 1, 2));
		pick(s3, R.id.et_select3_kd_2, "整式");
		click(s3, R.id.bt_bengin);
		// next fails the test unless the screen started last is PracticeMainActivity, then gives
		// its Intent.
		return next(PracticeMainActivity.class);
	}

	/** Answers each page with its first choice (会 right, A wrong); the last answer opens the card. */
	private Intent answered(PracticeMainActivity main) {
		// questions counts the pager adapter's pages, so a paper of two questions gets two taps,
		// one on each page's ll_a.
		for (int n = 1; n <= questions(main); n++)
			question(main, n).findViewById(R.id.ll_a).performClick();
		// settle lets the last answer's handling run, and that handling starts the card screen.
		settle();
		return next(PracticeCardActivity.class);
	}

	/** Draws, answers and submits; the Intent of the result screen. */
	private Intent submitted() {
		// Each Intent is started in turn: drawn opens the pages, answered fills them and yields
		// the card, and the card's submit leads to the result screen.
		PracticeCardActivity card = start(PracticeCardActivity.class, answered(start(PracticeMainActivity.class, drawn())));
		click(card, R.id.tv_submit);
		return next(PracticeResultActivity.class);
	}

	private List<Practice> stored() throws Exception {
		// Reads every Practice row in the app's database, whatever its user or subject.
		return DBUtils.CreateDB(app).findAll(Selector.from(Practice.class));
	}

	private void store(String subjectname) throws Exception {
		Practice p = new Practice();
		// The record is keyed by the saved token, so it belongs to whoever is signed in when this
		// runs.
		p.setUserName(ServUtils.getToken(app));
		// These values show up again in the list tests: the chapter 整式, 2 questions in all and 1
		// wrong.
		p.setTypeName(2);
		p.setSubjectName(subjectname);
		p.setNode("考点练习");
		p.setChapter("整式");
		p.setCounts(2);
		p.setErrCounts(1);
		p.setCrDate(new Date());
		DBUtils.CreateDB(app).save(p);
	}

	@Test
	public void answeredPaperIsSubmittedStoredGradedAndSynced() throws Exception {
		Account me = signedIn("13800000011");
		PracticeMainActivity main = start(PracticeMainActivity.class, drawn());
		// The card is opened before any answer is given: the first cell shows ? for an unanswered
		// question, and submit is refused with a toast and starts nothing.
		click(main, R.id.ll_dtk);
		Intent open = next(PracticeCardActivity.class);
		PracticeCardActivity card = start(PracticeCardActivity.class, open);
		GridView grid = (GridView) card.findViewById(R.id.gv_card);
		assertEquals("?", ((Button) grid.getChildAt(0)).getText().toString());
		click(card, R.id.tv_submit);
		assertEquals("做完所有试题才能提交", lastToast());
		assertNull(nextStarted());
		// a cell of the card goes back to its question
		grid.getChildAt(1).performClick();
		// Robolectric does not deliver the card's result by itself, so the card's result code and
		// Intent are handed to the main screen by hand; afterwards the pager sits on index 1, the
		// second question.
		shadowOf(main).receiveResult(open, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pull_refresh_viewpager)).getCurrentItem());

		((ViewPager) main.findViewById(R.id.pull_refresh_viewpager)).setCurrentItem(0);
		card = start(PracticeCardActivity.class, answered(main));
		grid = (GridView) card.findViewById(R.id.gv_card);
		// The drawn order is not fixed, so the two cells may read 会A or A会; both mean each
		// question got its first choice.
		String answers = ((Button) grid.getChildAt(0)).getText().toString() + ((Button) grid.getChildAt(1)).getText();
		assertTrue(answers, answers.equals("会A") || answers.equals("A会"));
		// Setting wealth on the server's account lets the check below see the synced profile reach
		// the saved user info.
		me.wealth = 88;
		click(card, R.id.tv_submit);
		// Submit writes the record straight away: one 初中数学 row with one error, because A is wrong
		// for 106 (answer D) while 会 counts as right.
		List<Practice> rows = DBUtils.CreateDB(app).findAll(Selector.from(Practice.class).where("subjectname", "=", "初中数学"));
		assertEquals(1, rows.size());
		Practice row = rows.get(0);
		assertEquals("考点练习", row.getNode());
		assertEquals("整式", row.getChapter());
		assertEquals(1, row.getErrCounts());

		// The result screen syncs when it opens. It shows 1 right of 2, and the server then holds
		// one saved result for this account.
		PracticeResultActivity result = start(PracticeResultActivity.class, next(PracticeResultActivity.class));
		assertEquals("1", text(result, R.id.tv_ok_count));
		assertEquals("道/2道", text(result, R.id.tv_total_count));
		assertEquals("同步成功", lastToast());
		assertEquals(1, server.practiceApi.savedResults(me));
		assertTrue(UserUtils.getUserInfo(app).contains("\"wealth\":88"));
	}

	@Test
	public void reviewShowsAllOrOnlyTheWrongQuestionsWithTheAnalysisAtOnceWhenSet() {
		signedIn("13800000012");
		// report is kept so the result screen can be opened twice, once for each review mode.
		Intent report = submitted();
		PracticeResultActivity result = start(PracticeResultActivity.class, report);
		click(result, R.id.tv_all);
		Intent it = next(PracticeAnalyticalActivity.class);
		// The all-questions review is started with actiontype 27, and the wrong-only review below
		// with 28.
		assertEquals(27, it.getIntExtra("actiontype", 0));
		PracticeAnalyticalActivity all = start(PracticeAnalyticalActivity.class, it);
		assertEquals(2, questions(all));
		View page = question(all, 1);
		// Without the auto-analysis setting, the analysis stays hidden until its toggle is tapped.
		assertEquals(View.GONE, page.findViewById(R.id.tv_analytical_content).getVisibility());
		page.findViewById(R.id.tv_analytical).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_analytical_content).getVisibility());

		// With auto analysis saved on, the wrong-only review opens each page with its analysis
		// shown and its toggle reading 隐藏解析.
		ServUtils.saveAutoAnalytical(app, true);
		result = start(PracticeResultActivity.class, report);
		click(result, R.id.tv_error);
		it = next(PracticeAnalyticalActivity.class);
		assertEquals(28, it.getIntExtra("actiontype", 0));
		PracticeAnalyticalActivity wrong = start(PracticeAnalyticalActivity.class, it);
		assertEquals(1, questions(wrong));
		page = question(wrong, 1);
		// Question 106's page shows the chosen A and the right answer D in its two answer fields.
		assertEquals("A", text(page, R.id.tv_answer_2));
		assertEquals("D", text(page, R.id.tv_answer_4));
		assertEquals("隐藏解析", text(page, R.id.tv_analytical));
		final TextView analysis = (TextView) page.findViewById(R.id.tv_analytical_content);
		assertEquals(View.VISIBLE, analysis.getVisibility());
		// The analysis text arrives later, so the check waits until it holds 同类项.
		waitFor(() -> analysis.getText().toString().contains("同类项"));
	}

	@Test
	public void redoPractisesOnlyTheWrongQuestionsAgain() {
		signedIn("13800000013");
		PracticeResultActivity result = start(PracticeResultActivity.class, submitted());
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_redo).getVisibility());
		click(result, R.id.tv_redo);
		Intent it = next(PracticeMainActivity.class);
		// The redo paper holds only question 106, the wrong one, and its selecter is -1 rather
		// than the earlier choice.
		TestPaper tp = paper(it);
		assertEquals(1, tp.list.size());
		assertEquals(106, tp.list.get(0).ID);
		assertEquals(-1, tp.list.get(0).selecter);

		PracticeMainActivity main = start(PracticeMainActivity.class, it);
		// Choosing D answers 106 rightly, so the second result reads 1 of 1; with no wrong
		// question left, redo and the wrong-only review are hidden.
		question(main, 1).findViewById(R.id.ll_d).performClick();
		settle();
		PracticeCardActivity card = start(PracticeCardActivity.class, next(PracticeCardActivity.class));
		click(card, R.id.tv_submit);
		result = start(PracticeResultActivity.class, next(PracticeResultActivity.class));
		assertEquals("1", text(result, R.id.tv_ok_count));
		assertEquals("道/1道", text(result, R.id.tv_total_count));
		assertEquals(View.GONE, result.findViewById(R.id.tv_redo).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.tv_error).getVisibility());
	}

	@Test
	public void historyTabListsTheSubjectsRecordsReplaysOneAndClearsThem() throws Exception {
		Account me = signedIn("13800000014");
		// Submitting stores one 初中数学 record under the current token.
		start(PracticeResultActivity.class, submitted());
		// The records are kept under the token; logging out and in again gives the same one.
		me.passwordHash = AccountApi.hash("secret");
		// Saving an empty token signs the device out before the login.
		ServUtils.saveToken(app, "");
		login(me.mobile, "secret");
		SelectStep3Activity english = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 2, 2, 2));
		click(english, R.id.ll_select_gaozhong1);
		// Subject 2's history lists nothing, because the only stored record is 初中数学's.
		assertEquals(0, count(english));

		SelectStep3Activity s3 = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 2, 1, 2));
		click(s3, R.id.ll_select_gaozhong1);
		// Subject 1's history shows the one record, with its node and chapter in one line and its
		// counts in the other.
		assertEquals(1, count(s3));
		View row = rows(s3).getChildAt(0);
		assertEquals("[考点练习]整式", text(row, R.id.tv_message));
		assertEquals("总共 2 题 做错 1 题", text(row, R.id.tv_message_title));
		// Tapping the record replays it: the pages open with actiontype 1 and lead straight to a
		// result screen, after which the server's count of saved results for the account is still
		// 1.
		row.performClick();
		Intent it = next(PracticeMainActivity.class);
		assertEquals(1, it.getIntExtra("actiontype", 0));
		start(PracticeMainActivity.class, it);
		PracticeResultActivity replay = start(PracticeResultActivity.class, next(PracticeResultActivity.class));
		assertEquals("1", text(replay, R.id.tv_ok_count));
		assertEquals("同步成功", lastToast());
		assertEquals(1, server.practiceApi.savedResults(me));

		// Clear asks first; the positive button empties both the tab and the database.
		click(s3, R.id.bt_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, count(s3));
		assertEquals(0, stored().size());
	}

	@Test
	public void practiceRecordsListByTypeTab() throws Exception {
		signedIn("13800000015");
		PracticeListActivity list = start(PracticeListActivity.class);
		// The list starts empty; a row stored after the screen opens shows up only once the list
		// is pulled.
		assertEquals(0, count(list));
		store("初中数学");
		pull(list);
		assertEquals(1, count(list));
		View row = rows(list).getChildAt(0);
		assertEquals("继续做题", text(row, R.id.tv_message_title));
		assertEquals("[在线考试]整式", text(row, R.id.tv_message));
		GridView tabs = (GridView) list.findViewById(R.id.gv_errlist);
		// Tab 1 lists nothing even after a pull, while tabs 2 and 0 list the record; switching
		// tabs reloads the list without a pull.
		tabs.getChildAt(1).performClick();
		assertEquals(0, count(list));
		pull(list);
		assertEquals(0, count(list));
		tabs.getChildAt(2).performClick();
		assertEquals(1, count(list));
		tabs.getChildAt(0).performClick();
		assertEquals(1, count(list));
	}

	/** Native graphics decode as a device does: a page that is no picture gives no drawable. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aQuestionImageThatIsNoPictureLeavesItsTextShown() {
		com.evlevan.shoutibao.model.Test t = new com.evlevan.shoutibao.model.Test();
		// The title is HTML: an img tag whose source is a paper page of the stub server, followed
		// by the text 看图.
		t.title = "<img src=\"" + server.baseUri() + "paper/queslist?subjectId=1&periodId=2&paperId=0\">看图";
		TestPaper tp = new TestPaper();
		tp.list.add(t);
		// A hand-built paper in the Test extra skips the draw; paper reads that same extra back
		// with Gson.
		PracticeMainActivity main = start(PracticeMainActivity.class,
				step(PracticeMainActivity.class, 2, 1, 2).putExtra("Test", new Gson().toJson(tp)));
		// Image loading finishes later, so the check waits for the title and expects it to still
		// hold 看图.
		waitFor(() -> text(question(main, 1), R.id.tv_test_title).contains("看图"));
	}

	/** The error book saved four demo rows on every open and refresh, and its tabs missed level + subject. */
	@Test
	public void errorBookListsTheStoredRecordsBySubjectTab() throws Exception {
		signedIn("13800000016");
		ErrListActivity errs = start(ErrListActivity.class);
		assertEquals(0, count(errs));
		// Three records across two levels and two subjects; after a pull, the first tab lists all
		// three.
		store("初中数学");
		store("高中数学");
		store("初中英语");
		pull(errs);
		assertEquals(3, count(errs));
		GridView tabs = (GridView) errs.findViewById(R.id.gv_errlist);
		// Each tab filters without a pull: tab 1 keeps two rows, tab 3 one, tab 2 none, and tab 0
		// all three again.
		tabs.getChildAt(1).performClick();
		assertEquals(2, count(errs));
		tabs.getChildAt(3).performClick();
		assertEquals(1, count(errs));
		tabs.getChildAt(2).performClick();
		assertEquals(0, count(errs));
		tabs.getChildAt(0).performClick();
		assertEquals(3, count(errs));
	}
}
