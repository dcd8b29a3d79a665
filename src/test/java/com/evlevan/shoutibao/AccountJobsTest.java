/*
 * Robolectric tests of the account screens against the StubServer: password login, the WeChat
 * entry, the three-step registration, the password reset, and requests that overlap. Each test
 * drives real activities through AppTest's start, type and click helpers, which settle the worker
 * thread and the main looper, so toasts, saved tokens and started intents can be checked right
 * after a tap. Accounts are seeded directly into server.accounts, and verification codes are read
 * back from server.accountApi, so a test can send a failing or a passing code on purpose.
 */
package com.evlevan.shoutibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.evlevan.shoutibao.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import backend.Account;
import backend.AccountApi;
import backend.StubServer;

/** Password login, WeChat login, registration and the password reset. */
public class AccountJobsTest extends AppTest {

	/**
	 * Seeds an account whose username and mobile are the same, storing AccountApi.hash of the
	 * password, so a login with the plain password matches it.
	 */
	private Account registered(String mobile, String password) throws Exception {
		Account a = new Account();
		a.username = a.mobile = mobile;
		a.passwordHash = AccountApi.hash(password);
		a.mobileBindStatus = 1;
		return server.accounts.add(a);
	}

	/** A code for the mobile that is not the one issued. */
	private String wrongCode(String mobile, int type) {
		// Returns whichever of the two fixed codes differs from the issued one, so it can never
		// equal it: if "000000" was issued, the result is "111111".
		return "000000".equals(server.accountApi.issuedCode(mobile, type)) ? "111111" : "000000";
	}

	@Test
	public void passwordLoginSavesTheTokenAndOpensMainAndAWrongPasswordIsRefused() throws Exception {
		Account a = registered("13800000001", "secret1");
		// An empty mobile gets the enter-your-mobile prompt.
		login("", "secret1");
		assertEquals("请输入您的手机号", lastToast());

		login("13800000001", "wrong");
		assertEquals("账户或密码错误", lastToast());
		// A refused login must leave no token and start no screen.
		assertEquals("", ServUtils.getToken(app));
		assertNull(nextStarted());

		LoginActivity login = login("13800000001", "secret1");
		assertEquals("登录成功", lastToast());
		// The saved token must resolve to the very account seeded above, not merely to some
		// account.
		assertSame(a, server.accounts.byToken(ServUtils.getToken(app)));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// After a successful login, the login screen opens MainActivity and finishes itself.
		assertTrue(login.isFinishing());
	}

	@Test
	public void weChatLoginSaysWeChatIsNotInstalledAndACancelledSignInReturnsToLogin() {
		LoginActivity login = start(LoginActivity.class);
		// No WeChat client exists in the test environment, so the tap only shows the not-installed
		// toast and starts nothing.
		click(login, R.id.iv_weixin);
		assertEquals("尚未安装微信客户端", lastToast());
		assertNull(nextStarted());

		// WeChat answers WXEntryActivity; a cancelled sign-in goes back to the login screen.
		WXEntryActivity entry = start(WXEntryActivity.class);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// onResp is called directly with a user-cancel response, as the WeChat SDK would deliver
		// it.
		entry.onResp(resp);
		assertEquals("取消微信登录!", lastToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void registrationThroughThreeStepsEndsInMainWithTokenAndProfile() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_reg);
		// Each step is started from the intent the previous step fired, so its extras arrive as
		// they would in the app.
		Reg1Activity reg1 = start(Reg1Activity.class, nextStarted());
		click(reg1, R.id.tv_next);
		assertEquals("请输入您的手机号", lastToast());

		type(reg1, R.id.et_mobile, "13800000002");
		click(reg1, R.id.bt_verifycode);
		assertEquals("发送成功，请耐心等待", lastToast());
		// A wrong code makes the registration fail, and no next step starts.
		type(reg1, R.id.et_verifycode, wrongCode("13800000002", 1));
		type(reg1, R.id.et_password, "pw2");
		type(reg1, R.id.et_nickname, "小明");
		click(reg1, R.id.tv_next);
		assertEquals("注册失败", lastToast());
		assertNull(nextStarted());

		// Only the code is retyped; the password and nickname keep the text typed above.
		type(reg1, R.id.et_verifycode, server.accountApi.issuedCode("13800000002", 1));
		click(reg1, R.id.tv_next);
		assertEquals("恭喜您，注册成功", lastToast());
		// Step one already saved a token, and that token resolves to the new account with the
		// typed nickname.
		Account a = server.accounts.byToken(ServUtils.getToken(app));
		assertEquals("小明", a.nickname);

		Reg2Activity reg2 = start(Reg2Activity.class, nextStarted());
		// Tapping iv_left in step two leaves the server account with sex 0.
		click(reg2, R.id.iv_left);
		assertEquals(0, a.sex);

		Reg3Activity reg3 = start(Reg3Activity.class, nextStarted());
		click(reg3, R.id.bt_ok);
		// Confirming without a selected grade is refused with a prompt.
		assertEquals("请先选择您所在的年级", lastToast());
		GridView grades = (GridView) reg3.findViewById(R.id.gv_reg3);
		// Finds the grade cell by its text and taps it; the assertion below expects 初二 to store
		// gradeID 8.
		for (int i = 0; i < grades.getChildCount(); i++)
			if ("初二".equals(((TextView) grades.getChildAt(i)).getText().toString()))
				grades.getChildAt(i).performClick();
		click(reg3, R.id.bt_ok);
		assertEquals(8, a.gradeID);
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The cached profile must hold the values from all three steps, not only those from the
		// last request.
		JsonObject profile = JsonParser.parseString(UserUtils.getUserInfo(app)).getAsJsonObject();
		assertEquals("小明", profile.get("nickname").getAsString());
		assertEquals(0, profile.get("sex").getAsInt());
		assertEquals(8, profile.get("gradeID").getAsInt());
	}

	/** Fills the reset screen and taps 完成. */
	private void reset(ForgetPasswordActivity forget, String code, String password) {
		// Both password fields get the same text before the form is sent.
		type(forget, R.id.et_verifycode, code);
		type(forget, R.id.et_password1, password);
		type(forget, R.id.et_password2, password);
		click(forget, R.id.tv_next);
	}

	@Test
	public void passwordResetAnswersTheServerCodesAndTheNewPasswordLogsIn() throws Exception {
		registered("13800000003", "old");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_f_password);
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted());
		click(forget, R.id.tv_next);
		assertEquals("请输入您的手机号", lastToast());

		type(forget, R.id.et_mobile, "13800000003");
		// A negative validity makes the next issued code expire at once, so the reset below gets
		// the expired answer.
		server.accountApi.codeMillis = -1000;
		click(forget, R.id.bt_verifycode);
		assertEquals("发送成功，请耐心等待", lastToast());
		reset(forget, server.accountApi.issuedCode("13800000003", 2), "new3");
		assertEquals("验证码已经过期，请重新获得验证码", lastToast());

		// Codes issued from here on are valid for 600000 ms, which is ten minutes.
		server.accountApi.codeMillis = 600000;
		click(forget, R.id.bt_verifycode);
		// A fresh code is issued first, so the not-found answer comes from the wrong code and not
		// from expiry.
		reset(forget, wrongCode("13800000003", 2), "new3");
		assertEquals("手机号或验证码不存在", lastToast());
		reset(forget, server.accountApi.issuedCode("13800000003", 2), "new3");
		assertEquals("恭喜您，修改成功，请重新登录", lastToast());
		// A successful reset finishes the reset screen.
		assertTrue(forget.isFinishing());

		// The new password now logs in, which proves the server stored it.
		login("13800000003", "new3");
		assertEquals("登录成功", lastToast());

		// 505: a change the server could not make (it never fails so for a password the screen sends).
		server.route("user/resetpw", c -> StubServer.code(505, "修改失败"));
		forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.et_mobile, "13800000003");
		// No code is requested here; the replaced route answers whatever code is sent.
		reset(forget, "123456", "new4");
		assertEquals("修改失败", lastToast());
	}

	@Test
	public void aCodeRequestAndAFormSentTogetherBothGetTheirAnswer() throws Exception {
		registered("13800000004", "old");
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.et_mobile, "13800000004");
		// The whole form is filled before the worker is held, so both taps can send their requests
		// back to back.
		type(forget, R.id.et_verifycode, "00000");
		type(forget, R.id.et_password1, "new4");
		type(forget, R.id.et_password2, "new4");
		// Both requests are in flight before either returns.
		CountDownLatch gate = holdWorker();
		forget.findViewById(R.id.bt_verifycode).performClick();
		forget.findViewById(R.id.tv_next).performClick();
		gate.countDown();
		settle();
		// showedToast searches the whole toast history, because the order in which the two answers
		// arrive is not fixed.
		assertTrue(ShadowToast.showedToast("发送成功，请耐心等待"));
		assertTrue(ShadowToast.showedToast("手机号或验证码不存在"));

		// Clearing the history keeps the registration half from passing on toasts left by the
		// reset half.
		ShadowToast.reset();
		Reg1Activity reg1 = start(Reg1Activity.class);
		type(reg1, R.id.et_mobile, "13800000005");
		type(reg1, R.id.et_verifycode, "00000");
		type(reg1, R.id.et_password, "pw5");
		type(reg1, R.id.et_nickname, "小红");
		gate = holdWorker();
		reg1.findViewById(R.id.bt_verifycode).performClick();
		reg1.findViewById(R.id.tv_next).performClick();
		gate.countDown();
		settle();
		assertTrue(ShadowToast.showedToast("发送成功，请耐心等待"));
		// The unissued code makes the registration fail, even though its code request succeeded
		// alongside it.
		assertTrue(ShadowToast.showedToast("注册失败"));
	}

	@Test
	public void theCodeCountdownRunsOnlyWhileASentCodeIsAwaited() {
		Reg1Activity reg1 = start(Reg1Activity.class);
		Button code = (Button) reg1.findViewById(R.id.bt_verifycode);
		click(reg1, R.id.bt_verifycode);
		// With no mobile entered, the button keeps its label and stays clickable.
		assertEquals("请输入您的手机号", lastToast());
		assertTrue(code.isClickable());

		// An HTTP 500 for the code request must show the failure toast and leave the button
		// clickable with its original label, meaning no countdown started.
		server.route("common/verifycode", c -> StubServer.http(500));
		type(reg1, R.id.et_mobile, "13800000006");
		click(reg1, R.id.bt_verifycode);
		assertEquals("发送失败", lastToast());
		assertTrue(code.isClickable());
		assertEquals("获得验证码", code.getText().toString());
	}
}
