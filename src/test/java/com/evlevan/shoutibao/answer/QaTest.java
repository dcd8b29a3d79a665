package com.evlevan.shoutibao.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevan.shoutibao.AppTest;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Account;
import backend.StubServer;

/**
 * Helpers of the question-and-answer job tests: the users take turns on the device, and questions
 * are asked and answered through the app's own screens.
 */
public abstract class QaTest extends AppTest {

	/** The device now holds this user's token and profile, as after that user's login. */
	protected void use(Account a) {
		ServUtils.saveToken(app, server.accounts.issueToken(a));
		UserUtils.saveUserInfo(app, a.toJson().toString());
	}

	/** A photo of a question, as the camera and the cropper leave it. */
	protected File photo() throws IOException {
		File png = new File(app.getCacheDir(), "question.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** Waits for the search's result, which shows two seconds (of the main looper's clock) after the upload. */
	protected void searchedOut(Answer00Activity search) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return search.findViewById(R.id.ll_qiuzhu).getVisibility() == View.VISIBLE;
		});
	}

	/** The 求助学霸 screen after a photo search (Answer00 uploads the photo and finds nothing). */
	protected Intent searched() throws IOException {
		Answer00Activity search = start(Answer00Activity.class,
				new Intent(app, Answer00Activity.class).putExtra("img_url", photo().getPath()));
		searchedOut(search);
		search.findViewById(R.id.ll_xueba).performClick();
		return nextStarted();
	}

	/** The server's own handler of that endpoint, for a test's route to pass calls on to. */
	@SuppressWarnings("unchecked")
	protected StubServer.Api endpoint(String path) throws ReflectiveOperationException {
		Field routes = StubServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		return ((Map<String, StubServer.Api>) routes.get(server)).get(path);
	}

	/** That endpoint answers HTTP 503 while the returned flag is true. */
	protected AtomicBoolean outage(String path) throws ReflectiveOperationException {
		final StubServer.Api api = endpoint(path);
		final AtomicBoolean down = new AtomicBoolean(true);
		server.route(path, c -> down.get() ? StubServer.http(503) : api.call(c));
		return down;
	}

	/** Taps the button of that text in a grid of buttons; gives the button. */
	protected static TextView pick(GridView grid, String text) {
		TextView picked = null;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(text))
				(picked = (TextView) grid.getChildAt(i)).performClick();
		return picked;
	}

	/** The device's user asks a photo question, with that reward or none (null); gives its id. */
	protected int ask(String reward) throws IOException {
		Answer01Activity a = start(Answer01Activity.class, searched());
		if (reward != null) {
			a.findViewById(R.id.ll_xuanshang).performClick();
			settle();
			pick((GridView) a.findViewById(R.id.gv_xuanshang), reward);
			a.findViewById(R.id.btn_ok).performClick();
		}
		a.findViewById(R.id.ll_submit).performClick();
		settle();
		return nextStarted().getIntExtra("ask_id", 0);
	}

	protected Answer03Activity detail(int askId) {
		return start(Answer03Activity.class, new Intent(app, Answer03Activity.class).putExtra("ask_id", askId));
	}

	/** That user answers the question on its detail screen. */
	protected Answer03Activity answer(Account who, int askId, String text) {
		use(who);
		Answer03Activity d = detail(askId);
		type(d, text);
		d.findViewById(R.id.btn_submit).performClick();
		settle();
		return d;
	}

	protected static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_question)).setText(text);
	}

	/** The list inside a view (a pull-to-refresh wrapper or the list itself). */
	protected static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof ViewGroup && list(g.getChildAt(i)) != null)
				return list(g.getChildAt(i));
		return null;
	}

	/** Number of rows, headers not counted. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i (headers not counted) as the list's adapter builds it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
