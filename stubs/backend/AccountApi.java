// Backend replacement (see StubServer): the account endpoints: verify codes,
// register, password and WeChat-openid login, password reset, profile updates and user info.
// No SMS exists, so each verify code issued is printed to System.out.
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountApi {
	private static class Code {
		String code;
		long expires;
	}

	/** How long a verify code stays valid. */
	public long codeMillis = 10 * 60 * 1000;
	private final StubServer s;
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final SecureRandom random = new SecureRandom();

	public AccountApi(StubServer s) {
		this.s = s;
		s.route("common/verifycode", this::verifycode);
		s.route("user/reg1", this::reg1);
		s.route("user/login", this::login);
		s.route("user/welogin", this::welogin);
		s.route("user/resetpw", this::resetpw);
		s.route("user/update", this::update);
		s.route("user/userinfo", this::userinfo);
	}

	/** The code last issued for (mobile, type) and not yet used, as a person reads it on the console; null if none. */
	public String issuedCode(String mobile, int type) {
		Code c = codes.get(type + "/" + mobile);
		return c == null ? null : c.code;
	}

	private Account byMobile(String mobile) {
		for (Account a : s.accounts.byUid.values())
			if (a.mobile.equals(mobile))
				return a;
		return null;
	}

	public static String hash(String password) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		return String.format("%064x", new BigInteger(1, d));
	}

	private StubServer.Reply verifycode(StubServer.Call c) {
		String mobile = c.s("mobile");
		int type = c.i("type");
		if (mobile.isEmpty() || type != 1 && type != 2)
			return StubServer.code(400, "参数错误");
		if (type == 1 && byMobile(mobile) != null)
			return StubServer.code(403, "此账号已存在，请直接登录");
		if (type == 2 && byMobile(mobile) == null)
			return StubServer.code(404, "该手机号未注册");
		Code code = new Code();
		code.code = String.format("%06d", random.nextInt(1000000));
		code.expires = System.currentTimeMillis() + codeMillis;
		codes.put(type + "/" + mobile, code);
		System.out.println("Verify code for " + mobile + " (type " + type + "): " + code.code);
		return StubServer.ok("");
	}

	private StubServer.Reply reg1(StubServer.Call c) throws Exception {
		String mobile = c.s("mobile");
		Code code = codes.get("1/" + mobile);
		if (code == null || !code.code.equals(c.s("verifycode")) || code.expires < System.currentTimeMillis())
			return StubServer.code(400, "验证码错误");
		if (c.s("password").isEmpty())
			return StubServer.code(400, "密码不能为空");
		if (byMobile(mobile) != null)
			return StubServer.code(403, "此账号已存在，请直接登录");
		codes.remove("1/" + mobile);
		Account a = new Account();
		a.username = mobile;
		a.mobile = mobile;
		a.nickname = c.s("nickname");
		a.passwordHash = hash(c.s("password"));
		a.mobileBindStatus = 1;
		s.accounts.add(a);
		return StubServer.ok(s.accounts.issueToken(a));
	}

	private StubServer.Reply login(StubServer.Call c) throws Exception {
		Account a = byMobile(c.s("username"));
		if (a == null || !a.passwordHash.equals(hash(c.s("password"))))
			return StubServer.code(403, "账户或密码错误");
		return StubServer.ok(s.accounts.issueToken(a));
	}

	private StubServer.Reply welogin(StubServer.Call c) {
		String openid = c.s("username");
		if (openid.isEmpty())
			return StubServer.code(400, "参数错误");
		for (Account a : s.accounts.byUid.values())
			if (a.username.equals(openid))
				return StubServer.ok(s.accounts.issueToken(a));
		Account a = new Account();
		a.username = openid;
		a.nickname = c.s("nickname");
		a.avatar = c.s("headimgurl");
		a.sex = c.body.has("sex") && c.i("sex") == 2 ? 0 : 1;
		s.accounts.add(a);
		return StubServer.ok(s.accounts.issueToken(a));
	}

	private StubServer.Reply resetpw(StubServer.Call c) throws Exception {
		String mobile = c.s("mobile");
		Code code = codes.get("2/" + mobile);
		Account a = byMobile(mobile);
		if (a == null || code == null || !code.code.equals(c.s("verifycode")))
			return StubServer.code(506, "手机号或验证码不存在");
		if (code.expires < System.currentTimeMillis())
			return StubServer.code(507, "验证码已经过期");
		if (c.s("password").isEmpty())
			return StubServer.code(505, "修改失败");
		codes.remove("2/" + mobile);
		a.passwordHash = hash(c.s("password"));
		return StubServer.ok("");
	}

	private StubServer.Reply update(StubServer.Call c) {
		Account a = c.user;
		if (a == null)
			return StubServer.code(401, "请先登录");
		String val = c.s("val");
		int n;
		try {
			n = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			n = -1;
		}
		switch (c.body.has("action") ? c.i("action") : 0) {
		case 1:
			a.avatar = val;
			break;
		case 2:
			if (n != 0 && n != 1)
				return StubServer.code(400, "性别错误");
			a.sex = n;
			break;
		case 3:
			if (val.trim().isEmpty())
				return StubServer.code(400, "昵称不能为空");
			a.nickname = val;
			break;
		case 4:
			if (n < 1 || n > 12)
				return StubServer.code(400, "年级错误");
			a.gradeID = n;
			break;
		case 5:
			Account other = byMobile(val);
			if (val.isEmpty() || other != null && other != a)
				return StubServer.code(403, "该手机号已被使用");
			a.mobile = val;
			if (a.mobileBindStatus == 0) {
				a.mobileBindStatus = 1;
				a.wealth += 10;
			}
			break;
		case 6:
			if (a.inviteCodeStatus != 0)
				return StubServer.code(403, "邀请码只能填一次");
			if (n == a.uid || s.accounts.byUid(n) == null)
				return StubServer.code(400, "邀请码无效");
			a.inviteCodeStatus = 1;
			a.wealth += 5;
			break;
		default:
			return StubServer.code(400, "未知操作");
		}
		return StubServer.ok("");
	}

	private StubServer.Reply userinfo(StubServer.Call c) {
		if (c.user == null)
			return StubServer.code(401, new JsonObject());
		return StubServer.ok(c.user.toJson());
	}
}
