/*
 * Covers the launch path. On a first start WelcomActivity sends the user at once to the
 * EnterHelpActivity guide; on later starts it waits and then opens LoginActivity or MainActivity,
 * depending on whether a token is stored. The firststart flag in the first preferences chooses the
 * path, and the guide's last page clears it. Delays are passed by idling Robolectric's main looper
 * for 3 seconds rather than by waiting in real time.
 */
package com.evlevan.shoutibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evlevan.shoutibao.utils.ServUtils;

import org.junit.Test;

import java.time.Duration;

/** The splash screen and the guide. */
public class StartTest extends AppTest {

	@Test
	public void firstStartOpensTheGuideWhoseLastPageStoresTheFlagAndOpensLogin() {
		// With no firststart flag stored, the splash goes to the guide at once and finishes
		// itself.
		WelcomActivity welcome = start(WelcomActivity.class);
		assertEquals(EnterHelpActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		EnterHelpActivity guide = start(EnterHelpActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPagerContent);
		assertEquals(5, pager.getAdapter().getCount());
		// Index 4 is the last of the five pages; the loop clicks whichever lead_btn_go is visible
		// among the pages the pager holds as children.
		pager.setCurrentItem(4);
		settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View go = pager.getChildAt(i).findViewById(R.id.lead_btn_go);
			if (go.getVisibility() == View.VISIBLE)
				go.performClick();
		}
		assertFalse(app.getSharedPreferences("first", 0).getBoolean("firststart", true));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void laterStartsOpenLoginWithoutATokenAndMainWithOneOrAtOnceOnSkip() {
		app.getSharedPreferences("first", 0).edit().putBoolean("firststart", false).commit();
		start(WelcomActivity.class);
		// Nothing starts until the 3 s delay has passed on the main looper.
		assertEquals(null, nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A stored token makes the same delay lead to MainActivity.
		ServUtils.saveToken(app, "token");
		start(WelcomActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		WelcomActivity welcome = start(WelcomActivity.class);
		// tb_main skips the wait: MainActivity starts at once, and idling past the delay
		// afterwards starts nothing, so the delayed start does not also fire.
		welcome.findViewById(R.id.tb_main).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(null, nextStarted());
	}
}
