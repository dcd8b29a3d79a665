package com.evlevan.shoutibao.practice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlevan.shoutibao.AppTest;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.TestPaper;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** What the practice job tests share: the screens' pickers, lists, pages and the extras they pass on. */
public abstract class PracticeTestBase extends AppTest {
	/** The host the app's own page addresses (Constants.TestUri, PaperUri) name. */
	static final String HOST = "http://testapi.example/";

	/** The Intent SelectStep1 starts a step with: level 1-3, subject 0-8, tile 0 查试题, 1 看试卷, 2 做练习. */
	protected Intent step(Class<?> screen, int level, int subject, int tile) {
		GradeParam gp = new GradeParam();
		gp.Grade = level;
		gp.Subject = subject;
		gp.PracticeType = tile;
		Intent it = new Intent(app, screen);
		it.putExtra("data", gp);
		return it;
	}

	/** Opens the picker behind the view and returns the names it offers, then closes it. */
	protected List<String> choices(Activity a, int id) {
		a.findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = d.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			names.add(items.getItem(i).toString());
		d.dismiss();
		return names;
	}

	/** Opens the picker behind the view and picks the named entry. */
	protected void pick(Activity a, int id, String name) {
		int i = choices(a, id).indexOf(name);
		assertTrue(name + " is offered", i >= 0);
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		settle();
	}

	/** The rows of the screen's pull-to-refresh list. */
	protected static ListView rows(Activity a) {
		ViewGroup pull = (ViewGroup) a.findViewById(R.id.pull_refresh_list);
		for (int i = 0;; i++)
			if (pull.getChildAt(i) instanceof ListView)
				return (ListView) pull.getChildAt(i);
	}

	protected static int count(Activity a) {
		return rows(a).getAdapter().getCount();
	}

	/** Pulls the list down, as a user refreshes it. */
	protected void pull(Activity a) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.pull_refresh_list))).onRefresh();
		settle();
	}

	/** The pager page that shows question n (from 1). */
	protected static View question(Activity a, int n) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pull_refresh_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.tv_current).equals(String.valueOf(n)))
				return pager.getChildAt(i);
		throw new AssertionError("no page for question " + n);
	}

	protected static int questions(Activity a) {
		return ((ViewPager) a.findViewById(R.id.pull_refresh_viewpager)).getAdapter().getCount();
	}

	protected static TestPaper paper(Intent it) {
		return new Gson().fromJson(it.getStringExtra("Test"), TestPaper.class);
	}

	protected Intent next(Class<?> screen) {
		Intent it = nextStarted();
		assertTrue("opens " + screen.getSimpleName(), it != null && it.getComponent().getClassName().equals(screen.getName()));
		return it;
	}

	/** The page the backend serves for an address the app built on its own host. */
	protected String fetch(String url) throws Exception {
		assertTrue(url, url.startsWith(HOST));
		Scanner in = new Scanner(new URL(server.baseUri() + url.substring(HOST.length())).openStream(), "UTF-8");
		try {
			return in.useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
