/*
 * Follows the practice tab's choices from MainActivity to each step screen, and on to what each
 * step opens. That can be the web page of a question query, the paged paper list with its paper
 * page, or a drawn paper on the question pages. Each test signs in its own account, starts a step
 * with the step helper's GradeParam, picks entries through the pickers' dialogs and reads the
 * started Intent with next. Some tests reroute stub server endpoints to fail or to return
 * unreadable JSON, then check the toasts and addresses the steps fall back on.
 */
package com.evlevan.shoutibao.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.MainActivity;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.WebViewActivity;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.TestPaper;
import com.evlevan.shoutibao.utils.ServUtils;

import org.junit.Test;

import java.util.Arrays;

import backend.StubServer;

/** From the Practice tab to the question pages, the paper pages and drawn practice; SelectStep3's lists. */
public class PracticeJobsTest extends PracticeTestBase {

	@Test
	public void practiceTilesOpenTheLevelAndSubjectChoiceThenTheirStep() {
		signedIn("13800000001");
		MainActivity main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		// settle lets the fragment of tab 1 build the tile grid before it is read.
		settle();
		GridView tiles = (GridView) main.findViewById(R.id.gv_function);
		// Tiles 0 to 2 lead through SelectStep1 to steps 5, 4 and 3, in that order.
		Class<?>[] steps = { SelectStep5Activity.class, SelectStep4Activity.class, SelectStep3Activity.class };
		for (int tile = 0; tile < 3; tile++) {
			tiles.getChildAt(tile).performClick();
			SelectStep1Activity step1 = start(SelectStep1Activity.class, next(SelectStep1Activity.class));
			// Choosing ll_select_gaozhong and then the third subject cell gives Grade 3 and
			// Subject 2, and PracticeType carries the tile's index.
			click(step1, R.id.ll_select_gaozhong);
			((GridView) step1.findViewById(R.id.gv_xueke1)).getChildAt(2).performClick();
			GradeParam gp = (GradeParam) next(steps[tile]).getSerializableExtra("data");
			assertEquals(3, gp.Grade);
			assertEquals(2, gp.Subject);
			assertEquals(tile, gp.PracticeType);
		}
		// The fourth tile opens no screen and only shows a toast.
		tiles.getChildAt(3).performClick();
		assertEquals("敬请期待...", lastToast());
	}

	@Test
	public void browsingQuestionsOpensThePageOfTheChosenChapterTypeDifficultyAndYear() throws Exception {
		signedIn("13800000002");
		SelectStep5Activity s5 = start(SelectStep5Activity.class, step(SelectStep5Activity.class, 2, 1, 0));
		assertEquals("人教版", text(s5, R.id.et_select3_zj_1));
		pick(s5, R.id.ll_select_zj_2, "七年级上册");
		pick(s5, R.id.ll_select_zj_3, "第一章 有理数");
		// Once a chapter is picked, the section picker offers 全部 and that chapter's two sections.
		assertEquals(Arrays.asList("全部", "1.1 正数和负数", "1.2 有理数"), choices(s5, R.id.ll_select_zj_8));
		pick(s5, R.id.ll_select_zj_4, "单选题");
		pick(s5, R.id.ll_select_zj_5, "较易");
		pick(s5, R.id.ll_select_zj_6, "2025");
		pick(s5, R.id.ll_select_zj_7, "10");
		// Start builds the page address from Constants.TestUri, filled with the choices and the
		// saved token, and the web screen loads that address unchanged.
		click(s5, R.id.bt_bengin);

		Intent it = next(WebViewActivity.class);
		String url = it.getStringExtra("url");
		assertEquals(String.format(Constants.TestUri, 1, 2, 2, 1003, 2, 1, "2025", "10", ServUtils.getToken(app)), url);
		WebViewActivity web = start(WebViewActivity.class, it);
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView_paper)).getLastLoadedUrl());
		// fetch swaps the app's host for the stub server's, so the page is the server's answer to
		// the same query; only the question that matches every choice appears in it.
		String page = fetch(url);
		assertTrue(page.contains("数轴上表示−2的点到原点的距离"));
		assertFalse(page.contains("如果收入100元记作+100元"));
		assertFalse(page.contains("−3的相反数"));
		assertFalse(page.contains("计算：(−3)+5"));
	}

	@Test
	public void browsingPapersPagesTheListByTenAndOpensAPaperPage() throws Exception {
		signedIn("13800000003");
		SelectStep4Activity s4 = start(SelectStep4Activity.class, step(SelectStep4Activity.class, 2, 1, 1));
		// The grade, type and region pickers start on 初一, 全部 and 全国.
		assertEquals("初一", text(s4, R.id.et_select3_kc_3));
		assertEquals("全部", text(s4, R.id.et_select3_kc_4));
		assertEquals("全国", text(s4, R.id.et_select3_kc_5));
		// the oldest year offered is older than every paper of the bank
		String oldest = choices(s4, R.id.ll_select_kc_6).get(6);
		// Index 6 is the year the checks expect to match no paper, so start shows a toast and
		// opens nothing.
		pick(s4, R.id.ll_select_kc_6, oldest);
		click(s4, R.id.bt_bengin);
		assertEquals("抱歉！请尝试更换查询条件！", lastToast());
		assertNull(nextStarted());

		pick(s4, R.id.ll_select_kc_6, "全部");
		// With all years and grade 初二, the paper list spans two pages: ten rows, then two.
		pick(s4, R.id.ll_select_kc_3, "初二");
		click(s4, R.id.bt_bengin);
		PaperListActivity list = start(PaperListActivity.class, next(PaperListActivity.class));
		assertEquals("1", text(list, R.id.tv_index));
		assertEquals("2", text(list, R.id.tv_total));
		assertEquals(10, count(list));
		click(list, R.id.iv_bottom_next);
		assertEquals("2", text(list, R.id.tv_index));
		assertEquals(2, count(list));
		// a failed page change keeps the page shown
		server.route("paper/lists", c -> StubServer.code(500, null));
		click(list, R.id.iv_bottom_last);
		assertEquals(2, count(list));

		ListView rows = rows(list);
		View row = rows.getChildAt(0);
		String title = text(row, R.id.tv_paper_title);
		assertTrue(title, title.contains("初二数学"));
		// A row click builds the paper's address on the app's host, and the served page holds the
		// row's title.
		rows.performItemClick(row, 0, 0);
		settle();
		String url = next(WebViewActivity.class).getStringExtra("url");
		assertTrue(url, url.startsWith(HOST + "paper/queslist?subjectId=1&periodId=2&paperId="));
		assertTrue(fetch(url).contains(title));
	}

	@Test
	public void examPointAndChapterPracticeDrawQuestionsUnlessNoneMatch() {
		signedIn("13800000004");
		SelectStep3Activity s3 = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 2, 1, 2));
		assertEquals("数与代数", text(s3, R.id.et_select3_kd_1));
		// No question is 困难, so start shows a toast and opens nothing.
		pick(s3, R.id.ll_select_kd_5, "困难");
		click(s3, R.id.bt_bengin);
		assertEquals("暂无相关试题，请重新选择！", lastToast());
		assertNull(nextStarted());

		pick(s3, R.id.ll_select_kd_5, "不限");
		click(s3, R.id.bt_bengin);
		TestPaper tp = paper(next(PracticeMainActivity.class));
		assertEquals("数与代数", tp.title);
		// With no difficulty limit, five questions are drawn, each with an id from 101 to 106.
		assertEquals(5, tp.list.size());
		for (com.evlevan.shoutibao.model.Test t : tp.list)
			assertTrue(t.ID >= 101 && t.ID <= 106);

		// ll_select_zhongxue switches to chapter practice; 八年级上册 draws two questions whose ids add
		// up to 215, and the pages show the chapter as title and 2 as the total.
		click(s3, R.id.ll_select_zhongxue);
		pick(s3, R.id.ll_select_zj_2, "八年级上册");
		click(s3, R.id.bt_bengin);
		Intent it = next(PracticeMainActivity.class);
		tp = paper(it);
		assertEquals("八年级上册", tp.title);
		assertEquals(2, tp.list.size());
		assertEquals(215, tp.list.get(0).ID + tp.list.get(1).ID);
		PracticeMainActivity main = start(PracticeMainActivity.class, it);
		assertEquals("八年级上册", text(question(main, 1), R.id.tv_practice_title));
		assertEquals("/2", text(question(main, 1), R.id.tv_total));
	}

	@Test
	public void mockExamOpensTheChosenPaperForPractice() {
		signedIn("13800000005");
		SelectStep3Activity s3 = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 3, 2, 2));
		// Switching to 模拟考场 sets its grade and type pickers to 高一 and 全部.
		click(s3, R.id.ll_select_kctop);
		assertEquals("高一", text(s3, R.id.et_select3_kc_3));
		assertEquals("全部", text(s3, R.id.et_select3_kc_4));
		click(s3, R.id.bt_bengin);
		Intent it = next(PaperListActivity.class);
		// The paper list is started with actiontype 2, and picking a row starts the question pages
		// on that paper, with its title, five questions and PracticeSubType 1.
		assertEquals(2, it.getIntExtra("actiontype", 0));
		PaperListActivity list = start(PaperListActivity.class, it);
		assertEquals(10, count(list));
		View row = rows(list).getChildAt(0);
		String title = text(row, R.id.tv_paper_title);
		rows(list).performItemClick(row, 0, 0);
		settle();
		it = next(PracticeMainActivity.class);
		TestPaper tp = paper(it);
		assertEquals(title, tp.title);
		assertEquals(5, tp.list.size());
		assertEquals(1, ((GradeParam) it.getSerializableExtra("data")).PracticeSubType);
	}

	/** Lists that failed to load or came back unreadable: the pickers and start ask for a choice or take all. */
	@Test
	public void stepsAskOrTakeAllWhenTheirListsFailed() {
		signedIn("13800000007");
		// The three list endpoints are rerouted: one fails with HTTP 500 and two return a body
		// that is not complete JSON.
		server.route("chapter/category", c -> StubServer.http(500));
		server.route("chapter/questypes", c -> StubServer.json(200, "{"));
		server.route("paper/category", c -> StubServer.json(200, "{"));
		SelectStep4Activity s4 = start(SelectStep4Activity.class, step(SelectStep4Activity.class, 2, 1, 1));
		pick(s4, R.id.ll_select_kc_4, "全部");
		// SelectStep4 refuses to start with 全部 as its type and asks for a type.
		click(s4, R.id.bt_bengin);
		assertEquals("请选择类型", lastToast());

		SelectStep3Activity s3 = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 2, 1, 2));
		pick(s3, R.id.et_select3_kd_1, "全部");
		click(s3, R.id.bt_bengin);
		// SelectStep3 asks for an exam point, and after switching to 模拟考场 it asks for a type.
		assertEquals("请选择考点", lastToast());
		click(s3, R.id.ll_select_kctop);
		click(s3, R.id.bt_bengin);
		assertEquals("请选择类型", lastToast());

		SelectStep5Activity s5 = start(SelectStep5Activity.class, step(SelectStep5Activity.class, 2, 1, 0));
		click(s5, R.id.ll_select_gaozhong);
		pick(s5, R.id.et_select3_kd_1, "全部");
		click(s5, R.id.bt_bengin);
		// SelectStep5 still starts the web page, with the address filled by the values in this
		// format call.
		assertEquals(String.format(Constants.TestUri, 1, 2, 3, 0, 0, -1, "-1", "5", ServUtils.getToken(app)),
				next(WebViewActivity.class).getStringExtra("url"));
	}

	/** SelectStep3's handler cases fell through, and chapter levels loaded from the wrong parent. */
	@Test
	public void selectStep3FillsEachListFromItsOwnReply() {
		signedIn("13800000006");
		SelectStep3Activity s3 = start(SelectStep3Activity.class, step(SelectStep3Activity.class, 2, 1, 2));
		// exam point level 3 waits for a level-2 choice (cases 2 and 3 fell into 4)
		assertEquals(Arrays.asList("全部", "有理数", "整式"), choices(s3, R.id.et_select3_kd_2));
		// Level 3 offers only 全部 until level 2 has a choice; picking 有理数 fills it with that
		// point's entries.
		assertEquals(Arrays.asList("全部"), choices(s3, R.id.et_select3_kd_3));
		pick(s3, R.id.et_select3_kd_2, "有理数");
		assertEquals(Arrays.asList("全部", "相反数与绝对值", "有理数的运算"), choices(s3, R.id.et_select3_kd_3));

		// chapter level 3 loads from level 2, not from level 1's first entry
		click(s3, R.id.ll_select_zhongxue);
		assertEquals(Arrays.asList("全部", "七年级上册", "八年级上册"), choices(s3, R.id.ll_select_zj_2));
		// The same holds for chapters: level 3 stays at 全部 until a level-2 book is picked.
		assertEquals(Arrays.asList("全部"), choices(s3, R.id.ll_select_zj_3));
		pick(s3, R.id.ll_select_zj_2, "七年级上册");
		assertEquals(Arrays.asList("全部", "第一章 有理数", "第二章 整式的加减"), choices(s3, R.id.ll_select_zj_3));
		// The section picker stays at 全部 while no chapter is picked.
		assertEquals(Arrays.asList("全部"), choices(s3, R.id.ll_select_zj_8));

		// the paper types of 模拟考场 stay out of the chapter chain (case 6 fell into 7)
		click(s3, R.id.ll_select_kctop);
		assertEquals(Arrays.asList("全部", "期中", "期末", "月考", "模拟"), choices(s3, R.id.ll_select_kc_4));
		// Switching to 模拟考场 fills the paper types and leaves the textbook picker on 人教版.
		assertEquals("人教版", text(s3, R.id.et_select3_zj_1));
	}
}
