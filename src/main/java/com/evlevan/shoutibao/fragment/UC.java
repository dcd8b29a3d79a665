/*
 * User-centre tab that shows the cached profile and routes each row to a screen, gating profile
 * and settings on whether a login token exists. onCreateView derives islogin from
 * ServUtils.getToken, then shows either the login button or the profile row. onActivityResult
 * repeats that check whenever a request-0 screen returns, which covers login, settings and profile
 * editing. initData, run on creation and again on every onResume, parses the stored user-info JSON
 * with Gson into a User and fills nickname, wealth, avatar, sex icon and level. Other rows open
 * messages, the error list, the practice list, or one of two web pages in WebViewActivity.
 */
package com.evlevan.shoutibao.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.LoginActivity;
import com.evlevan.shoutibao.MessageActivity;
import com.evlevan.shoutibao.MyApplication;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.Reg4Activity;
import com.evlevan.shoutibao.SettingActivity;
import com.evlevan.shoutibao.WebViewActivity;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.practice.ErrListActivity;
import com.evlevan.shoutibao.practice.PracticeListActivity;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CircleImageView;

public class UC extends Fragment implements View.OnClickListener {
	private final String tag = "UC";
	@ViewInject(R.id.tv_last)
	private TextView tv_last;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	@ViewInject(R.id.ll_uc_1)
	private LinearLayout ll_uc_1;
	@ViewInject(R.id.iv_next)
	private ImageView iv_next;
	@ViewInject(R.id.rl_top_menu)
	private RelativeLayout rl_top_menu;
	@ViewInject(R.id.ll_photo)
	private LinearLayout ll_photo;
	@ViewInject(R.id.iv_avatar)
	private CircleImageView iv_avatar;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.tv_wealth)
	private TextView tv_wealth;
	@ViewInject(R.id.iv_sex)
	private ImageView iv_sex;
	@ViewInject(R.id.tv_level)
	private TextView tv_level;
	@ViewInject(R.id.bt_uc_login)
	private Button bt_uc_login;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.ll_uc_n05)
	private LinearLayout ll_uc_n05;
	@ViewInject(R.id.ll_uc_8)
	private LinearLayout ll_uc_8;
	@ViewInject(R.id.ll_uc_9)
	private LinearLayout ll_uc_9;
	@ViewInject(R.id.ll_uc_n06)
	private LinearLayout ll_uc_n06;
	@ViewInject(R.id.ll_uc_10)
	private LinearLayout ll_uc_10;
	/**
	 * Set from the token in onCreateView and refreshed only when a request-0 result comes back;
	 * the click handlers read it to choose between the target screen and a login prompt.
	 */
	protected boolean islogin = false;
	/**
	 * Body text for both login prompt dialogs, loaded once from resources in onCreateView.
	 */
	private String message = "";
	/**
	 * Keeps the last parsed profile; initData only replaces it when the stored info is non-empty,
	 * so an emptied store leaves the previous profile on screen.
	 */
	private User user = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uc01, container, false);
		ViewUtils.inject(this, view);
		MyApplication.getInstance().addFragment(this);

		if (!TextUtils.isEmpty(ServUtils.getToken(getActivity()))) {
			islogin = true;
		}
		message = getResources().getString(R.string.needlogin);

		ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
		// Top bar height and avatar size are design values scaled to the screen, plus 0.5 so the
		// int cast rounds to the nearest pixel.
		lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
		rl_top_menu.setLayoutParams(lp);

		lp = iv_avatar.getLayoutParams();
		lp.width = (int) (Constants.displayWidth * Common.getWidth(90) + 0.5f);
		lp.height = (int) (Constants.displayHeight * Common.getHeight(90) + 0.5f);
		iv_avatar.setLayoutParams(lp);

		iv_last.setVisibility(View.GONE);
		tv_last.setVisibility(View.GONE);
		tv_next.setVisibility(View.GONE);
		tv_title.setText(R.string.more);
		iv_next.setImageResource(R.drawable.i_96x96_seted);
		iv_next.setOnClickListener(this);
		ll_uc_1.setOnClickListener(this);
		ll_uc_n06.setOnClickListener(this);
		ll_uc_n05.setOnClickListener(this);
		ll_uc_8.setOnClickListener(this);
		ll_uc_9.setOnClickListener(this);
		ll_uc_10.setOnClickListener(this);

		// Exactly one of the login button and the profile row is visible; onActivityResult keeps
		// the same pairing.
		if (islogin) {
			bt_uc_login.setVisibility(View.GONE);
			ll_uc_1.setVisibility(View.VISIBLE);
		} else {
			bt_uc_login.setVisibility(View.VISIBLE);
			ll_uc_1.setVisibility(View.GONE);
		}
		ll_photo.setOnClickListener(this);
		bt_uc_login.setOnClickListener(this);

		// 初始化用户资料
		initData();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_uc_login:
		case R.id.ll_uc_2: {
			// Request code 0 makes onActivityResult re-check the token after the login screen
			// returns.
			Intent it_login = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(it_login, 0);
			break;
		}
		case R.id.iv_next:
			// Without a token a dialog offers login; its positive button starts LoginActivity with
			// code 0 and the negative one only dismisses.
			if (!islogin) {
				new AlertDialog.Builder(getActivity())
						.setInverseBackgroundForced(true)
						.setTitle("登录提示").setIcon(R.drawable.v1_helped)
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent it_login = new Intent(getActivity(),
										LoginActivity.class);
								startActivityForResult(it_login, 0);
							}
						})
						.setNegativeButton(R.string.msg_exit,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			} else {
				// Settings also uses code 0, so leaving it re-evaluates the token and the visible
				// controls.
				Intent it_setting = new Intent(getActivity(),
						SettingActivity.class);
				startActivityForResult(it_setting, 0);
			}
			break;
		case R.id.ll_photo:
		case R.id.ll_uc_1:
			// Profile editing opens with code 0 when logged in; otherwise the same login prompt as
			// the settings icon is shown.
			if (islogin) {
				Intent it_reg4 = new Intent(getActivity(), Reg4Activity.class);
				startActivityForResult(it_reg4, 0);
			} else {
				new AlertDialog.Builder(getActivity())
						.setInverseBackgroundForced(true)
						.setTitle("登录提示").setIcon(R.drawable.v1_helped)
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent it_login = new Intent(getActivity(),
										LoginActivity.class);
								startActivityForResult(it_login, 0);
							}
						})
						.setNegativeButton(R.string.msg_exit,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}
			break;
		// Codes 14, 15 and 16 are not handled in onActivityResult, so those results change nothing
		// here.
		case R.id.ll_uc_8: {
			Intent it_message = new Intent(getActivity(),
					MessageActivity.class);
			startActivityForResult(it_message, 14);
			break;
		}
		case R.id.ll_uc_9: {
			// The page address is passed as the "url" extra, and WebViewActivity is started
			// without waiting for a result.
			String url_record = "http://wx.quizapp.example/#/user/records";
			Intent intentR = new Intent(getActivity(),
					WebViewActivity.class);
			intentR.putExtra("url", url_record);
			startActivity(intentR);
			break;
		}
		case R.id.ll_uc_10: {
			String url_order = "http://wx.quizapp.example/#/user/order";
			Intent intentO = new Intent(getActivity(),
					WebViewActivity.class);
			intentO.putExtra("url", url_order);
			startActivity(intentO);
			break;
		}
		case R.id.ll_uc_n05: {
			Intent it_errlist = new Intent(getActivity(), ErrListActivity.class);
			startActivityForResult(it_errlist, 15);
			break;
		}
		case R.id.ll_uc_n06: {
			Intent it_practice = new Intent(getActivity(),
					PracticeListActivity.class);
			startActivityForResult(it_practice, 16);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; the token's presence alone decides the login state, so a
		// cancelled login leaves the tab logged out.
		if (requestCode == 0) {
			// 判断登录token是否存在
			if (!TextUtils.isEmpty(ServUtils.getToken(getActivity()))) {
				islogin = true;
				bt_uc_login.setVisibility(View.GONE);
				ll_uc_1.setVisibility(View.VISIBLE);
			} else {
				islogin = false;
				bt_uc_login.setVisibility(View.VISIBLE);
				ll_uc_1.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		// Refreshing here makes the shown profile follow whatever user info is stored each time
		// the tab comes back into view.
		super.onResume();
		initData();
	}

	private void initData() {
		String userinfo = UserUtils.getUserInfo(getActivity());
		if (!TextUtils.isEmpty(userinfo)) {
			user = new Gson().fromJson(userinfo, User.class);
		}
		if (user != null) {
			// An empty nickname shows a placeholder, and further down an empty levelName shows Lv
			// 0.
			if (!TextUtils.isEmpty(user.nickname)) {
				tv_nickname.setText(user.nickname);
			} else {
				tv_nickname.setText("没有设置");
			}
			tv_wealth.setText(String.valueOf(user.wealth));
			if (!TextUtils.isEmpty(user.avatar)) {
				// BitmapUtils loads the avatar address into the circle view, using
				// FileUtils.getRoot(1) as its disk cache path; an empty avatar leaves whatever
				// image the view already had.
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity(),
						FileUtils.getRoot(1));
				bitmapUtils.display(iv_avatar, user.avatar);
			}
			// A sex of 0 selects the girl icon; any other value selects the boy icon.
			if (user.sex == 0) {
				iv_sex.setBackgroundResource(R.drawable.i_32x32_girl);
			} else {
				iv_sex.setBackgroundResource(R.drawable.i_32x32_boy);
			}
			if (!TextUtils.isEmpty(user.levelName)) {
				tv_level.setText(user.levelName);
			} else {
				tv_level.setText("Lv 0");
			}
		}
	}
}
