/*
 * Drives the app's main shell through Robolectric against the stub server, one scenario per test:
 * tab labels and tab switching, the answer tab's error toast, the 更多 tab's user header and rows,
 * its signed-out variant, the settings screens and the message list. Each test signs an account in
 * or leaves none, starts an activity, acts on its views and then checks what followed. The checks
 * cover the intent returned by nextStarted, the last toast, stored preferences or the state of a
 * view. The private helpers find the FragmentTabHost, a tab's indicator label and the 更多
 * fragment's view, and they click a view and report which activity it started.
 */
package com.evlevan.shoutibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevan.shoutibao.entities.Message;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.practice.ErrListActivity;
import com.evlevan.shoutibao.practice.PracticeListActivity;
import com.evlevan.shoutibao.utils.DBUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import backend.Account;
import backend.StubServer;

/** The main shell and its tabs, the More tab, the settings and the message centre. */
public class ShellJobsTest extends AppTest {

	private FragmentTabHost tabs(MainActivity main) {
		return (FragmentTabHost) main.findViewById(R.id.tabhost);
	}

	/** The label of a tab's indicator (Robolectric's TabHost keeps the indicators with the tab specs). */
	private TextView tabLabel(MainActivity main, String title) {
		// Shadow.extract reaches the ShadowTabHost behind the real FragmentTabHost, and the spec
		// is looked up by its tag, which the first test shows equals the label text.
		ShadowTabHost host = Shadow.extract(tabs(main));
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(title));
		return (TextView) spec.getIndicatorAsView().findViewById(R.id.tv_icon);
	}

	/** Taps the 更多 tab (a tap calls setCurrentTab; Robolectric's TabHost has no strip to tap) and gives UC's view. */
	private View moreTab(MainActivity main) {
		// Index 4 is the fifth tab, tagged 更多; settle runs before the fragment lookup so the
		// switch has taken effect and the fragment has a view.
		tabs(main).setCurrentTab(4);
		settle();
		return main.getSupportFragmentManager().findFragmentByTag("更多").getView();
	}

	/**
	 * Clicks the view with this id inside root and returns the class name of the activity started
	 * next. If the click starts nothing, nextStarted gives null and this throws a
	 * NullPointerException.
	 */
	private String clicked(View root, int id) {
		root.findViewById(id).performClick();
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void mainShellCachesTheUserAndTheCourseTabOpensItsPageThenReturnsToTheLastTab() {
		// The wealth set on the account is expected to reach the app: the assertion below reads 42
		// back from the profile cached by UserUtils.
		Account a = signedIn("13800000001");
		a.wealth = 42;
		MainActivity main = start(MainActivity.class);
		// The tag of each tab equals the text on its indicator.
		for (String title : new String[] {"回答", "练习", "拍题", "课程", "更多"})
			assertEquals(title, tabLabel(main, title).getText().toString());
		assertEquals(42, new Gson().fromJson(UserUtils.getUserInfo(app), User.class).wealth);

		moreTab(main);
		// Selecting the 课程 tab (index 3) from the 更多 tab opens a WebViewActivity instead of a
		// page, and the host goes back to index 4, the tab shown last.
		tabs(main).setCurrentTab(3);
		settle();
		Intent course = nextStarted();
		assertEquals(WebViewActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(4, tabs(main).getCurrentTab());
		// Only the selected tab's label takes the main colour; the others keep tab_text_def.
		assertEquals(app.getResources().getColor(R.color.main), tabLabel(main, "更多").getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.tab_text_def), tabLabel(main, "回答").getCurrentTextColor());

		// Robolectric only records a started activity, so the intent is started by hand to check
		// the address its WebView loads.
		WebView page = (WebView) start(WebViewActivity.class, course).findViewById(R.id.webView_paper);
		assertEquals("https://wx.learning-portal.example/#/index", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void answerTabSaysTheServerIsBusyWhenItsListReplyIsNotJson() {
		signedIn("13800000002");
		// A 200 reply whose body is HTML rather than JSON makes the answer tab's list load end in
		// the busy toast.
		server.route("ask/lists", c -> StubServer.json(200, "<html>busy</html>"));
		start(MainActivity.class);
		assertEquals("服务器繁忙，提交失败", lastToast());
	}

	@Test
	public void moreTabShowsTheUserAndItsRowsOpenTheirScreensAndPages() throws Exception {
		Account a = signedIn("13800000002");
		a.wealth = 17;
		a.sex = 0;
		a.levelName = "Lv3";
		// An 8 by 8 red PNG in the cache directory serves as the avatar, so the header has a real
		// image to load from the account's avatar path.
		File png = new File(app.getCacheDir(), "avatar.png");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		a.avatar = png.getPath();
		MainActivity main = start(MainActivity.class);
		final View uc = moreTab(main);
		assertEquals(a.nickname, ((TextView) uc.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("17", ((TextView) uc.findViewById(R.id.tv_wealth)).getText().toString());
		assertEquals("Lv3", ((TextView) uc.findViewById(R.id.tv_level)).getText().toString());
		// sex 0 gives iv_sex the i_32x32_girl background.
		assertEquals(R.drawable.i_32x32_girl, shadowOf(uc.findViewById(R.id.iv_sex).getBackground()).getCreatedFromResId());
		// The avatar appears asynchronously, so the test waits until iv_avatar has a drawable.
		waitFor(() -> ((ImageView) uc.findViewById(R.id.iv_avatar)).getDrawable() != null);
		// With a signed-in account the login button is hidden.
		assertEquals(View.GONE, uc.findViewById(R.id.bt_uc_login).getVisibility());

		assertEquals(ErrListActivity.class.getName(), clicked(uc, R.id.ll_uc_n05));
		assertEquals(PracticeListActivity.class.getName(), clicked(uc, R.id.ll_uc_n06));
		assertEquals(MessageActivity.class.getName(), clicked(uc, R.id.ll_uc_8));
		assertEquals(SettingActivity.class.getName(), clicked(uc, R.id.iv_next));
		// Both ll_uc_1 and ll_photo lead to Reg4Activity.
		assertEquals(Reg4Activity.class.getName(), clicked(uc, R.id.ll_uc_1));
		assertEquals(Reg4Activity.class.getName(), clicked(uc, R.id.ll_photo));
		// ll_uc_9 passes its page address in the url extra; ll_uc_10's intent is started so the
		// address the WebView actually loads can be checked.
		uc.findViewById(R.id.ll_uc_9).performClick();
		assertEquals("http://wx.quizapp.example/#/user/records", nextStarted().getStringExtra("url"));
		uc.findViewById(R.id.ll_uc_10).performClick();
		Intent orders = nextStarted();
		assertEquals(WebViewActivity.class.getName(), orders.getComponent().getClassName());
		WebView page = (WebView) start(WebViewActivity.class, orders).findViewById(R.id.webView_paper);
		assertEquals("http://wx.quizapp.example/#/user/order", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void moreTabWithoutATokenLeadsToTheLoginScreen() {
		View uc = moreTab(start(MainActivity.class));
		// Without a token ll_uc_1 is hidden and bt_uc_login opens LoginActivity directly.
		assertEquals(View.GONE, uc.findViewById(R.id.ll_uc_1).getVisibility());
		assertEquals(LoginActivity.class.getName(), clicked(uc, R.id.bt_uc_login));
		// ll_photo and iv_next first show a dialog, and only its positive button leads on to
		// LoginActivity.
		for (int id : new int[] {R.id.ll_photo, R.id.iv_next}) {
			uc.findViewById(id).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void settingsSwitchAutoAnalysisShowAboutAndLogOut() {
		signedIn("13800000003");
		SettingActivity setting = start(SettingActivity.class);
		// ll_setting_1 opens SysSettingActivity, which is then started by hand to work on it.
		assertEquals(SysSettingActivity.class.getName(), clicked(setting.getWindow().getDecorView(), R.id.ll_setting_1));
		SysSettingActivity sys = start(SysSettingActivity.class);
		ImageView icon = (ImageView) sys.findViewById(R.id.iv_sys_9);
		// Auto analysis starts off (i_96x92_off); one click on ll_setting_9 stores it as on and
		// swaps the icon to i_96x92_onf.
		assertEquals(R.drawable.i_96x92_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		sys.findViewById(R.id.ll_setting_9).performClick();
		assertTrue(ServUtils.getAutoAnalytical(app));
		assertEquals(R.drawable.i_96x92_onf, shadowOf(icon.getDrawable()).getCreatedFromResId());

		assertEquals(AboutActivity.class.getName(), clicked(setting.getWindow().getDecorView(), R.id.ll_setting_4));
		AboutActivity about = start(AboutActivity.class);
		// The about page is a bundled asset loaded into wv_about.
		assertEquals("file:///android_asset/html/index.htm", shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl());

		// Logging out starts LoginActivity with action 2, clears the stored token to an empty
		// string and finishes the settings screen.
		setting.findViewById(R.id.bt_logout).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("action", 0));
		assertEquals("", ServUtils.getToken(app));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void messageCentreListsTheUsersStoredMessagesNewestFirst() throws Exception {
		Account a = signedIn("13800000004");
		ListView list = (ListView) start(MessageActivity.class).findViewById(R.id.lv_message);
		// A fresh user has no stored messages.
		assertEquals(0, list.getAdapter().getCount());

		// Three rows go straight into the app's database: two for this user and one for another
		// number, which must not be listed.
		DbUtils db = DBUtils.CreateDB(app);
		for (String[] row : new String[][] {{a.username, "旧消息"}, {"13900000000", "别人的"}, {a.username, "新消息"}}) {
			Message m = new Message();
			m.setUserName(row[0]);
			m.setTypeName(row[1]);
			m.setJson("{}");
			m.setCrDate(new Date());
			db.save(m);
		}
		// A new MessageActivity is started to read the rows saved after the first instance.
		list = (ListView) start(MessageActivity.class).findViewById(R.id.lv_message);
		// Two rows remain once the other number's message is left out, and the one saved last
		// comes first.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("新消息", ((TextView) first.findViewById(R.id.tv_message_title)).getText().toString());
		assertEquals("旧消息", ((Message) list.getAdapter().getItem(1)).getTypeName());
	}
}
