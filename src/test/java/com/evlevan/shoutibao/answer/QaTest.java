package com.evlevan.shoutibao.answer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import backend.Account;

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

	/** The 求助学霸 screen after a photo search (Answer00 uploads the photo and finds nothing). */
	protected Intent searched() throws IOException {
		File png = new File(app.getCacheDir(), "question.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final Answer00Activity search = start(Answer00Activity.class,
				new Intent(app, Answer00Activity.class).putExtra("img_url", png.getPath()));
		waitFor(() -> search.findViewById(R.id.ll_qiuzhu).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.ll_xueba).performClick();
		return nextStarted();
	}

	/** Taps the button of that text in a grid of buttons. */
	protected static void pick(GridView grid, String text) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(text))
				grid.getChildAt(i).performClick();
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
