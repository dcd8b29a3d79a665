/*
 * Robolectric tests of the profile screen Reg4Activity with a signed-in account on the StubServer.
 * The helpers field, enter and pick work the AlertDialogs that the screen's rows open. enter types
 * into the first EditText found in the dialog and presses the positive button, and pick clicks a
 * list entry. Both settle afterwards, so the server account, the shown texts and the cached
 * profile can be compared. The avatar test follows a picture from the album pick through the crop
 * screen to the uploaded URL and the displayed image.
 */
package com.evlevan.shoutibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlevan.shoutibao.images.SelectImageActivity;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Account;

/** The profile screen (Reg4Activity): the fields through user/update, the avatar through the photo upload. */
public class ProfileJobsTest extends AppTest {

	/**
	 * Depth-first search that visits children in order and returns null when the subtree holds no
	 * EditText.
	 */
	private static EditText field(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = field(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** Taps a row of the screen, types into the dialog it opens and confirms. */
	private void enter(Activity screen, int row, String text) {
		screen.findViewById(row).performClick();
		// ShadowDialog records the dialog shown last, which is the one the row tap just opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		field(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps a row of the screen and picks an entry of the list dialog it opens. */
	private void pick(Activity screen, int row, int item) {
		screen.findViewById(row).performClick();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// performItemClick with a null view and the position as its id still fires the dialog's
		// item listener for that entry.
		list.performItemClick(null, item, item);
		settle();
	}

	@Test
	public void profileFieldsAreUpdatedOnTheServerShownAndCached() {
		Account a = signedIn("13800000011");
		Account inviter = new Account();
		server.accounts.add(inviter);
		// Records the coin balance before the invite code adds its reward.
		int coins = a.wealth;
		Reg4Activity reg4 = start(Reg4Activity.class);

		enter(reg4, R.id.ll_reg4_2, "小明");
		// Entry 1 of the sex list shows 女 and stores sex 0, as asserted below.
		pick(reg4, R.id.ll_reg4_3, 1);
		// Entry 8 of the grade list shows 初三 and stores gradeID 9.
		pick(reg4, R.id.ll_reg4_4, 8);
		enter(reg4, R.id.ll_reg4_7_1, "13900000011");
		assertEquals("设置成功", lastToast());
		// The inviter's uid is entered as the invite code.
		enter(reg4, R.id.ll_reg4_8_1, String.valueOf(inviter.uid));
		assertEquals("小明", a.nickname);
		assertEquals(0, a.sex);
		assertEquals(9, a.gradeID);
		assertEquals("13900000011", a.mobile);
		assertEquals(1, a.inviteCodeStatus);
		// Binding the code adds 5 coins, and the screen shows the same new balance as the server.
		assertEquals(coins + 5, a.wealth);
		assertEquals(String.valueOf(coins + 5), text(reg4, R.id.tv_reg4_6_1));
		assertEquals("小明", text(reg4, R.id.tv_reg4_2_1));
		assertEquals("女", text(reg4, R.id.tv_reg4_3_1));
		assertEquals("初三", text(reg4, R.id.tv_reg4_4_1));
		assertEquals("13900000011", text(reg4, R.id.tv_reg4_7_1));
		assertEquals("您已绑定过邀请码", text(reg4, R.id.tv_reg4_8_1));

		// The invite code is taken once only.
		enter(reg4, R.id.ll_reg4_8_1, String.valueOf(inviter.uid));
		assertEquals("邀请码只能填一次", lastToast());
		// The refused second attempt leaves the balance unchanged.
		assertEquals(coins + 5, a.wealth);
		// The locally cached profile must match what the server now holds.
		User cached = new Gson().fromJson(UserUtils.getUserInfo(app), User.class);
		assertEquals("小明", cached.nickname);
		assertEquals(1, cached.inviteCodeStatus);

		// An update that does not reach the server shows the failure text.
		Constants.BaseUri = "http://127.0.0.1:1/";
		enter(reg4, R.id.ll_reg4_2, "小红");
		assertEquals(app.getString(R.string.update_userinfo_faild), lastToast());
		// The shown nickname keeps the last value the server accepted.
		assertEquals("小明", text(reg4, R.id.tv_reg4_2_1));
	}

	@Test
	public void avatarFromAPictureIsCroppedUploadedStoredAndShown() throws Exception {
		final Account a = signedIn("13800000012");
		// A 40x40 solid blue PNG in the app cache serves as the picked picture.
		File png = new File(app.getCacheDir(), "picture.png");
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		Reg4Activity reg4 = start(Reg4Activity.class);

		// Entry 1 of the avatar row's list opens the album with ACTION_PICK.
		pick(reg4, R.id.rl_reg4_01, 1);
		Intent album = nextStarted();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Returning the PNG's file Uri as the album result makes the screen start the crop screen
		// with typecode 2.
		shadowOf(reg4).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = nextStarted();
		assertEquals(2, crop.getIntExtra("typecode", 0));
		SelectImageActivity select = start(SelectImageActivity.class, crop);
		// Tapping iv_mid confirms the crop and finishes SelectImageActivity with a result.
		select.findViewById(R.id.iv_mid).performClick();
		assertTrue(select.isFinishing());
		// The crop result is handed back to the profile screen by hand, since no real activity
		// stack delivers it.
		shadowOf(reg4).receiveResult(crop, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		// The upload runs on its own thread, so waitFor keeps settling until the server stores an
		// avatar URL.
		waitFor(() -> !a.avatar.isEmpty());
		// The stored avatar URL lies under the stub server's files/ path.
		assertTrue(a.avatar.startsWith(server.baseUri() + "files/"));
		final ImageView shown = (ImageView) reg4.findViewById(R.id.iv_reg4_1_3);
		waitFor(() -> shown.getDrawable() != null);
		// The cached profile holds the same avatar URL as the server.
		assertEquals(a.avatar, new Gson().fromJson(UserUtils.getUserInfo(app), User.class).avatar);
	}
}
