/*
 * Follows a question from the photo to its answers, using QaTest's helpers and the stub server. It
 * covers the camera tab's shoot, crop and search chain, a failed upload, a screen closed before
 * its upload, and asking with a grade, a subject and a reward. It also covers the question
 * detail's supplement, raised reward, answers, adoption and thanks. Results between activities are
 * passed by hand through shadowOf(main).receiveResult. Coins are checked both on the server
 * account and in the profile cached by UserUtils, and an account starts with 20, as the ask
 * screen's tv_yuanbao shows.
 */
package com.evlevan.shoutibao.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevan.shoutibao.MainActivity;
import com.evlevan.shoutibao.PictureBigActivity;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.images.CameraPhotoActivity;
import com.evlevan.shoutibao.images.SelectImageActivity;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;
import backend.StubServer;

/** The photo search, asking and the question detail. */
public class AskJobsTest extends QaTest {

	@Test
	public void photoSearchFromTheCameraTabUploadsThePhotoAndOffersToAskATopStudent() {
		signedIn("13800000011");
		// The camera path needs both permissions granted and the camera feature present.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivity main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		settle();
		main.getSupportFragmentManager().findFragmentByTag("拍题").getView().findViewById(R.id.iv_camera_main).performClick();
		Intent shoot = nextStarted();
		assertEquals(CameraPhotoActivity.class.getName(), shoot.getComponent().getClassName());

		CameraPhotoActivity camera = start(CameraPhotoActivity.class, shoot);
		// iv_mid takes the shot and finishes CameraPhotoActivity; its result intent is then handed
		// to MainActivity, which goes on to the cropper.
		camera.findViewById(R.id.iv_mid).performClick();
		assertTrue(camera.isFinishing());
		shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		Intent crop = nextStarted();
		assertEquals(SelectImageActivity.class.getName(), crop.getComponent().getClassName());

		SelectImageActivity cropper = start(SelectImageActivity.class, crop);
		cropper.findViewById(R.id.iv_mid).performClick();
		// The cropped result in turn makes MainActivity start the search screen Answer00Activity.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		Intent search = nextStarted();
		assertEquals(Answer00Activity.class.getName(), search.getComponent().getClassName());

		Answer00Activity result = start(Answer00Activity.class, search);
		// When the search finds nothing, ll_xueba offers to ask instead and passes the uploaded
		// photo's server address as img_url.
		searchedOut(result);
		assertEquals("找不到啊，小宝已经很努力了，求助学霸吧！", text(result, R.id.tv_searching));
		result.findViewById(R.id.ll_xueba).performClick();
		Intent ask = nextStarted();
		assertEquals(Answer01Activity.class.getName(), ask.getComponent().getClassName());
		assertTrue(ask.getStringExtra("img_url").startsWith(server.baseUri() + "files/"));
	}

	@Test
	public void aFailedPhotoUploadClosesTheSearchWithAMessage() throws IOException {
		signedIn("13800000016");
		// A 500 from the upload endpoint ends the search with a toast, ll_qiuzhu shown and the
		// latest dialog no longer showing.
		server.route("upload/media", c -> StubServer.http(500));
		Answer00Activity a = start(Answer00Activity.class, new Intent(app, Answer00Activity.class).putExtra("img_url", photo().getPath()));
		waitFor(() -> "上传拍照失败".equals(lastToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_qiuzhu).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theOtherResultScreenUploadsOnceAndNotAfterItCloses() throws Exception {
		signedIn("13800000017");
		AtomicInteger posts = new AtomicInteger();
		// The counting route wraps the endpoint's own handler, so uploads still succeed while each
		// call is counted.
		StubServer.Api media = endpoint("upload/media");
		server.route("upload/media", c -> {
			posts.incrementAndGet();
			return media.call(c);
		});
		Intent picked = new Intent(app, Answer066Activity.class).putExtra("img_url", photo().getPath());
		// The first instance is finished right after it starts, so only the second may upload.
		start(Answer066Activity.class, picked).finish();
		Answer066Activity a = start(Answer066Activity.class, picked);
		waitFor(() -> a.findViewById(R.id.ll_qiuzhu).getVisibility() == View.VISIBLE);
		// The real sleep gives a late upload from the closed instance time to arrive before
		// counting, and exactly one upload and no toast are expected.
		Thread.sleep(2500);
		settle();
		assertEquals(1, posts.get());
		assertNull(lastToast());
	}

	@Test
	public void askingWithGradeSubjectAndARewardWithinTheUsersCoinsOpensTheNewQuestion() throws Exception {
		Account asker = signedIn("13800000012");
		Answer01Activity a = start(Answer01Activity.class, searched());
		// Worked through with the starting 20 coins: 30 is refused, 15 is accepted, and after
		// asking the balance is 20 - 15 = 5.
		assertEquals("20", text(a, R.id.tv_yuanbao));
		a.findViewById(R.id.ll_xuanshang).performClick();
		settle();
		GridView rewards = (GridView) a.findViewById(R.id.gv_xuanshang);
		pick(rewards, "30");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("您的元宝不足，无法悬赏！", lastToast());
		pick(rewards, "15");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("15", text(a, R.id.tv_xuanshang_val));
		// A later amount that the coins do not cover leaves the confirmed 15.
		a.findViewById(R.id.ll_xuanshang).performClick();
		pick(rewards, "30");
		a.findViewById(R.id.btn_ok).performClick();
		// ll_zhezhao closes the reward grid; grade and subject are then picked, the subject grid
		// only after settle.
		a.findViewById(R.id.ll_zhezhao).performClick();
		pick((GridView) a.findViewById(R.id.gv_grade), "初二");
		settle();
		pick((GridView) a.findViewById(R.id.gv_subject_2), "物理");
		// Without a network the submit's dialog closes again; then the confirmed 15 is sent.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		ShadowConnectivityManager net = shadowOf(cm);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		a.findViewById(R.id.ll_submit).performClick();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The saved mobile NetworkInfo is put back after the failed try, so the second submit sees
		// a network again.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		a.findViewById(R.id.ll_submit).performClick();
		settle();
		Intent detail = nextStarted();
		assertEquals(Answer03Activity.class.getName(), detail.getComponent().getClassName());
		// 20 - 15 = 5, both on the server account and in the cached profile.
		assertEquals(5, asker.wealth);
		assertEquals(5, new Gson().fromJson(UserUtils.getUserInfo(app), User.class).wealth);

		Answer03Activity d = start(Answer03Activity.class, detail);
		assertEquals("问题详情", text(d, R.id.tv_title));
		assertEquals("15", text(d, R.id.tv_xs_val));
		assertEquals("初二", text(d, R.id.tv_grade));
		assertEquals("物理", text(d, R.id.tv_subject));

		// Without a stored profile no reward is accepted.
		UserUtils.saveUserInfo(app, "");
		Answer01Activity anon = start(Answer01Activity.class, searched());
		anon.findViewById(R.id.ll_xuanshang).performClick();
		settle();
		anon.findViewById(R.id.btn_ok).performClick();
		assertEquals("您的元宝不足，无法悬赏！", lastToast());
	}

	@Test
	public void questionDetailTakesASupplementARaisedRewardAnswersAnAdoptionAndThanks() throws Exception {
		// Three accounts exist on one server, and use picks which of them the screens that follow
		// act as.
		Account asker = signedIn("13800000013"), first = signedIn("13800000014"), second = signedIn("13800000015");
		// The asker's sex 0 is what shows as i_32x32_girl on the detail another user opens.
		asker.sex = 0;
		use(asker);
		// After asking with a reward of 5, the asker has 20 - 5 = 15 coins left.
		int id = ask("5");
		// Before a question has loaded, raising its reward does nothing.
		Answer03Activity none = detail(0);
		none.findViewById(R.id.ll_tgxs).performClick();
		assertEquals(View.GONE, none.findViewById(R.id.ll_zhezhao).getVisibility());
		Answer03Activity d = detail(id);
		// iv_buchong opens the supplement input; an empty submit is refused with a toast, and a
		// typed one becomes the first child of ll_buchong_list.
		d.findViewById(R.id.iv_buchong).performClick();
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入补充问题", lastToast());
		type(d, "第二问也要过程");
		d.findViewById(R.id.btn_submit).performClick();
		settle();
		assertEquals("问题补充：第二问也要过程", ((TextView) ((LinearLayout) d.findViewById(R.id.ll_buchong_list)).getChildAt(0)).getText().toString());

		d.findViewById(R.id.iv_next).performClick();
		d.findViewById(R.id.ll_tgxs).performClick();
		settle();
		GridView rewards = (GridView) d.findViewById(R.id.gv_xuanshang);
		// 50 exceeds the 15 left and is refused. 10 is accepted, so the reward shown is 5 + 10 =
		// 15 and the asker keeps 15 - 10 = 5.
		pick(rewards, "50");
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("您的元宝不足，无法悬赏！", lastToast());
		pick(rewards, "10");
		d.findViewById(R.id.btn_ok).performClick();
		settle();
		assertEquals("提高悬赏成功！", lastToast());
		assertEquals("15", text(d, R.id.tv_xs_val));
		assertEquals(5, asker.wealth);

		// iv_question opens the photo full size; its ImageView is the content view's first child
		// and loads asynchronously.
		d.findViewById(R.id.iv_question).performClick();
		Intent big = nextStarted();
		assertEquals(PictureBigActivity.class.getName(), big.getComponent().getClassName());
		final ImageView picture = (ImageView) ((ViewGroup) start(PictureBigActivity.class, big).findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> picture.getDrawable() != null);

		use(first);
		Answer03Activity v = detail(id);
		assertEquals(R.drawable.i_32x32_girl, shadowOf(v.findViewById(R.id.iv_sex).getBackground()).getCreatedFromResId());
		// For a user other than the asker the submit reads 回答. After answering, ll_submit_2
		// appears, which opens that answer's conversation.
		assertEquals("回答", text(v, R.id.btn_submit));
		v.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入回答内容", lastToast());
		type(v, "x=2");
		v.findViewById(R.id.btn_submit).performClick();
		settle();
		assertEquals("回答问题成功！", lastToast());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_submit_2).getVisibility());
		// second answers through the helper, so the asker sees two answers.
		answer(second, id, "x=2，过程见图");

		use(asker);
		Answer03Activity o = detail(id);
		ListView answers = (ListView) o.findViewById(R.id.pull_refresh_list);
		assertEquals(2, rows(answers));
		o.findViewById(R.id.ll_tgxs).performClick();
		settle();
		// Picking 5 after 15 turns the 15 cell back to grey #818181, so only one amount is marked;
		// ll_zhezhao then closes the grid without confirming.
		TextView fifteen = pick((GridView) o.findViewById(R.id.gv_xuanshang), "15");
		pick((GridView) o.findViewById(R.id.gv_xuanshang), "5");
		assertEquals(Color.parseColor("#818181"), fifteen.getCurrentTextColor());
		o.findViewById(R.id.ll_zhezhao).performClick();
		// A reload that fails keeps the answers: a row still opens its conversation.
		View shown = row(answers, 0);
		AtomicBoolean down = outage("ask/question");
		// onHeaderRefresh is called directly with null, and the endpoint is up again before the
		// earlier row is clicked.
		o.onHeaderRefresh(null);
		settle();
		down.set(false);
		shown.findViewById(R.id.ll_item).performClick();
		assertEquals(Answer06Activity.class.getName(), nextStarted().getComponent().getClassName());
		// Rows are fetched again after each action; row 0 is first's answer x=2.
		View adopt = row(answers, 0);
		assertEquals("x=2", text(adopt, R.id.tv_answer_title));
		assertEquals("采纳", text(adopt, R.id.tv_action_end));
		adopt.findViewById(R.id.ll_action_end).performClick();
		settle();
		assertEquals("采纳成功！", lastToast());
		// Adopting pays the 15 reward, taking first from 20 to 35.
		assertEquals(35, first.wealth);
		assertEquals("已采纳", text(row(answers, 0), R.id.tv_action_end));
		View thank = row(answers, 1);
		assertEquals("感谢", text(thank, R.id.tv_action_end));
		thank.findViewById(R.id.ll_action_end).performClick();
		settle();
		assertEquals("感谢成功！", lastToast());
		// Thanking pays 1, taking second from 20 to 21.
		assertEquals(21, second.wealth);
		assertEquals("已感谢", text(row(answers, 1), R.id.tv_action_end));
	}
}
