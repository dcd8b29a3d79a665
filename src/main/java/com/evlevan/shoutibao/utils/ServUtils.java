/*
 * Maps server endpoints to static methods that post a caller-built JSON string to
 * Constants.BaseUri plus a fixed path and return the NetUtils ServResp as is. The class also keeps
 * the login token and the autoanalytical flag in the user preferences. The login, verification,
 * registration and password-reset calls use the NetUtils overload that sends no token and sets no
 * timeout; the rest pass a Context so the saved token goes out as an Authorization header. Each
 * call blocks on network I/O, and Android forbids network calls on the main thread, so callers run
 * these in the background, as UserUtils does through ThreadUtils.
 */
package com.evlevan.shoutibao.utils;

import android.content.Context;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.entities.ServResp;

public class ServUtils {
	/**
	 * Returns an empty string when no token has been saved, which makes NetUtils skip the
	 * Authorization header.
	 */
	public static String getToken(Context context) {
		return MySharedPreferences.getItemString("token", context, "user");
	}

	/**
	 * Saving an empty string, as UserUtils.logout does, stops later requests from sending a token.
	 */
	public static void saveToken(Context context, String token) {
		MySharedPreferences.setItemString("token", token, context, "user");
	}

	/**
	 * Returns false when the flag has never been saved.
	 */
	public static boolean getAutoAnalytical(Context context) {
		return MySharedPreferences.getItemBoolean("autoanalytical", context,
				"user");
	}

	public static void saveAutoAnalytical(Context context, boolean v) {
		MySharedPreferences.putBoolean("autoanalytical", v, context,
				"user");
	}

	/**
	 * The context argument is not passed on, because this goes through the overload that sends no
	 * token.
	 */
	public static ServResp webLogin(Context context, String message) {
		ServResp resp = new ServResp();
		// The result has code 200 only on HTTP success. On failure, data holds error text rather
		// than a server body, so callers must test code before parsing data.
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "user/login",
				message);
		return resp;
	}

	public static ServResp verifyCode(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri
				+ "common/verifycode", message);
		return resp;
	}

	public static ServResp reg(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "user/reg1", message);
		return resp;
	}

	public static ServResp reg2(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "user/welogin", message);
		return resp;
	}

	public static ServResp forgetpassw(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "user/resetpw", message);
		return resp;
	}

	/**
	 * The token is looked up through the third parameter, content, while the first parameter is
	 * not passed on. Callers must therefore supply a usable Context as the third argument.
	 */
	public static ServResp update(Context context, String message, Context content) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "user/update", message,content);
		return resp;
	}

	/**
	 * From here to the end of the class, every method passes context to the overload that attaches
	 * the token and the 10-second connect timeout.
	 */
	public static ServResp getUserInfo(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "user/userinfo",
				message, context);
		return resp;
	}

	public static ServResp getLXZJ(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "chapter/category",
				message, context);
		return resp;
	}

	public static ServResp getLXKC(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "paper/category",
				message, context);
		return resp;
	}

	public static ServResp getLXTX(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri
				+ "chapter/questypes", message, context);
		return resp;
	}

	/**
	 * Posts to question/lists, while getKCTestPaper below posts to paper/question; the two take
	 * their message JSON for different endpoints.
	 */
	public static ServResp getLXTestPaper(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "question/lists",
				message, context);
		return resp;
	}

	public static ServResp getKCTestPaper(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "paper/question",
				message, context);
		return resp;
	}

	/**
	 * The path segment Practice starts with a capital letter, unlike the other paths in this
	 * class.
	 */
	public static ServResp setTestPaper(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "Practice/save",
				message, context);
		return resp;
	}

	public static ServResp getPaperList(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils.postJsonToServer(Constants.BaseUri + "paper/lists",
				message, context);
		return resp;
	}

	/**
	 * Despite the method name, this posts to ask/save, and the image data must already be inside
	 * the caller's JSON message.
	 */
	public static ServResp saveImage(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/save", message, context);
		return resp;
	}
	public static ServResp saveAsk(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/ask", message, context);
		return resp;
	}
	public static ServResp askDetail(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/question", message, context);
		return resp;
	}
	public static ServResp askQuesAdd(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/quesadd", message, context);
		return resp;
	}
	/**
	 * Posts to ask/replyask; the method name spells Replay while the path uses reply.
	 */
	public static ServResp askReplayAdd(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/replyask", message, context);
		return resp;
	}
	public static ServResp askCoinAdd(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/addcoin", message, context);
		return resp;
	}
	public static ServResp askList(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/lists", message, context);
		return resp;
	}
	/**
	 * 问答-查看问题的回复列表
	 * @param context
	 * @param message
	 * @return
	 */
	public static ServResp askReplylist(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/replylist", message, context);
		return resp;
	}
	public static ServResp askDeleteanswer(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/deleteanswer", message, context);
		return resp;
	}
	public static ServResp askUserlists(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/userlists", message, context);
		return resp;
	}
	public static ServResp askDeleteAsk(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/deleteask", message, context);
		return resp;
	}
	public static ServResp askAdopt(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/adopt", message, context);
		return resp;
	}
	public static ServResp askThank(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/thank", message, context);
		return resp;
	}
	
	/**
	 * Posts to ask/chatlist, whereas askChatAdd below posts to ask/chatadd to add an entry.
	 */
	public static ServResp askChat(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/chatlist", message, context);
		return resp;
	}
	
	public static ServResp askChatAdd(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/chatadd", message, context);
		return resp;
	}
	
	public static ServResp askInviteAdopt(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/inviteadopt", message, context);
		return resp;
	}
	public static ServResp askInviteThank(Context context, String message) {
		ServResp resp = new ServResp();
		resp = NetUtils
				.postJsonToServer(Constants.BaseUri + "ask/invitethank", message, context);
		return resp;
	}
}
