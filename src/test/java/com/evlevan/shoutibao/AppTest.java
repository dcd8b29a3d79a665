package com.evlevan.shoutibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlevan.shoutibao.utils.MySharedPreferences;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.evlevan.shoutibao.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.StubServer;

/**
 * Base of the job tests: a fresh backend replacement on 127.0.0.1 for each test, with
 * Constants.BaseUri and BasePOSTUri pointed at it, and helpers that let the app's worker thread
 * and main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The preferences helper keeps the first SharedPreferences it opened, across tests too.
		Field sp = MySharedPreferences.class.getDeclaredField("sp");
		sp.setAccessible(true);
		sp.set(null, null);
		server = new StubServer().start(0);
		Constants.BaseUri = server.baseUri();
		Constants.BasePOSTUri = server.postUri();
		Constants.displayWidth = app.getResources().getDisplayMetrics().widthPixels;
		Constants.displayHeight = app.getResources().getDisplayMetrics().heightPixels;
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** A registered user whose token and profile the app holds, as after a login. */
	protected Account signedIn(String mobile) {
		Account a = new Account();
		a.username = a.mobile = mobile;
		a.nickname = "学生" + mobile.substring(mobile.length() - 4);
		a.mobileBindStatus = 1;
		server.accounts.add(a);
		ServUtils.saveToken(app, server.accounts.issueToken(a));
		UserUtils.saveUserInfo(app, a.toJson().toString());
		return a;
	}

	protected <A extends Activity> A start(Class<A> type) {
		return start(type, new Intent(app, type));
	}

	protected <A extends Activity> A start(Class<A> type, Intent intent) {
		A activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	private CountDownLatch gate;

	/** Lets the worker thread finish the work queued so far, then holds it until the latch opens (at the latest after the test). */
	protected CountDownLatch holdWorker() throws InterruptedException {
		final CountDownLatch held = new CountDownLatch(1), hold = gate = new CountDownLatch(1);
		ThreadUtils.exec(() -> {
			held.countDown();
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		held.await();
		return hold;
	}

	@After
	public void releaseWorker() {
		if (gate != null)
			gate.countDown();
	}

	/** Runs the worker thread's queue and the main looper until both are idle. */
	protected void settle() {
		for (int i = 0; i < 5; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			ThreadUtils.exec(done::countDown);
			try {
				done.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Settles until the condition holds, for work on threads of their own (uploads, images). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			settle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Types into the login screen and taps 登录. */
	protected LoginActivity login(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_verifycode, password);
		click(login, R.id.bt_login);
		return login;
	}

	/** The screen that was started last, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
