// Backend replacement (see StubServer): the questions-and-answers endpoints:
// drafts from an uploaded photo, publishing with a reward, the lists, detail, supplements, answers,
// rewards, adopting, thanking and each answer's conversation. Coins move only here.
package backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.StubServer.code;
import static backend.StubServer.http;
import static backend.StubServer.now;
import static backend.StubServer.ok;

public class AskApi {
	/** Question states as sent in status: draft (never sent), open, solved. */
	static final int DRAFT = 0, OPEN = 3, SOLVED = 4;

	static class Question {
		int id, seq, askCoin, gradeId, subjectId, status = DRAFT;
		boolean deleted;
		Account owner;
		String content, addTime = "";
		final List<AskItem> adds = new ArrayList<AskItem>();
		final List<Answer> answers = new ArrayList<Answer>();
	}

	static class Answer {
		int id, adopt, inviteAdopt, thank, inviteThank;
		Question q;
		Account author;
		String content, addTime;
		final List<Chat> chats = new ArrayList<Chat>();
	}

	/** The app's AskItem (a supplement). */
	static class AskItem {
		int id, ask_id;
		String content;
	}

	/** The app's Chat; the author's name, avatar and sex are filled when sent. */
	static class Chat {
		int id, ask_id, uid, sex, reply_id, add_coin, type, reply_type;
		String username = "", avatar = "", content = "", pic_url = "", add_time;
		transient Account by;
	}

	/** The app's AnswerItem (a list row). */
	static class Row {
		int id, ask_id, ask_coin, grade_id, subject_id, reply_count, status;
		String uid, username, content, avatar, add_time;
		transient int order;
	}

	/** The app's ReplyItem (an answer). */
	static class ReplyItem {
		int id, ask_id, is_adopt, is_invite_adopt, is_thank, is_invite_thank, is_invite, invite_status, sex, askcount;
		String uid, username, content, avatar, add_time, level;
	}

	/** The app's Ask, and with status and chatlist its Reply. */
	static class AskOut {
		int id, uid, sex, ask_coin, grade_id, subject_id, is_solve, status;
		String username, content, avatar, add_time;
		List<AskItem> add_list;
		List<ReplyItem> answer = new ArrayList<ReplyItem>();
		List<Chat> chatlist;
	}

	private final StubServer s;
	private final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	private int lastId, lastSeq;

	public AskApi(StubServer s) {
		this.s = s;
		s.route("ask/save", this::save);
		s.route("ask/ask", this::ask);
		s.route("ask/lists", this::lists);
		s.route("ask/userlists", this::userlists);
		s.route("ask/deleteask", this::deleteask);
		s.route("ask/replylist", this::replylist);
		s.route("ask/deleteanswer", this::deleteanswer);
		s.route("ask/question", this::question);
		s.route("ask/quesadd", this::quesadd);
		s.route("ask/replyask", this::replyask);
		s.route("ask/addcoin", this::addcoin);
		s.route("ask/adopt", this::adopt);
		s.route("ask/thank", this::thank);
		s.route("ask/chatlist", this::chatlist);
		s.route("ask/chatadd", this::chatadd);
		s.route("ask/inviteadopt", this::inviteadopt);
		s.route("ask/invitethank", this::invitethank);
	}

	/** Answers at once with that reply unless the condition holds. */
	private static void check(boolean ok, StubServer.Reply orElse) {
		if (!ok)
			throw new StubServer.Fail(orElse);
	}

	private static void check(boolean ok, int code, String message) {
		check(ok, code(code, message));
	}

	private static Account need(StubServer.Call c, StubServer.Reply orElse) {
		check(c.user != null, orElse);
		return c.user;
	}

	/** The question (not deleted) of that id, or the reply. */
	private Question question(int id, StubServer.Reply orElse) {
		Question q = questions.get(id);
		check(q != null && !q.deleted, orElse);
		return q;
	}

	private static Answer answer(Question q, int id, StubServer.Reply orElse) {
		for (Answer a : q.answers)
			if (a.id == id)
				return a;
		throw new StubServer.Fail(orElse);
	}

	private Chat chat(Answer a, Account by, int replyType, String content, int addCoin) {
		Chat ch = new Chat();
		ch.id = ++lastId;
		ch.ask_id = a.q.id;
		ch.reply_id = a.id;
		ch.by = by;
		ch.reply_type = replyType;
		ch.content = content;
		ch.add_coin = addCoin;
		ch.add_time = now();
		a.chats.add(ch);
		return ch;
	}

	private static Row row(Question q) {
		Row r = new Row();
		r.id = r.ask_id = q.id;
		r.uid = String.valueOf(q.owner.uid);
		r.username = q.owner.nickname;
		r.avatar = q.owner.avatar;
		r.content = q.content;
		r.ask_coin = q.askCoin;
		r.grade_id = q.gradeId;
		r.subject_id = q.subjectId;
		r.add_time = q.addTime;
		r.reply_count = q.answers.size();
		r.status = q.status;
		r.order = q.seq;
		return r;
	}

	private static final Comparator<Row> NEWEST = Comparator.comparingInt((Row r) -> -r.order);

	/** The rows in that order, then the page (limit, 1-based page) asked for. */
	private static StubServer.Reply page(List<Row> rows, Comparator<Row> order, StubServer.Call c) {
		rows.sort(order);
		int limit = c.i("limit"), from = Math.max(0, (c.i("page") - 1) * limit);
		return ok(rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size())));
	}

	private static ReplyItem replyItem(Answer a) {
		ReplyItem r = new ReplyItem();
		r.id = a.id;
		r.ask_id = a.q.id;
		r.uid = String.valueOf(a.author.uid);
		r.username = a.author.nickname;
		r.avatar = a.author.avatar;
		r.sex = a.author.sex;
		r.level = a.author.levelName;
		r.content = a.content;
		r.add_time = a.addTime;
		r.is_adopt = a.adopt;
		r.is_invite_adopt = a.inviteAdopt;
		r.is_thank = a.thank;
		r.is_invite_thank = a.inviteThank;
		for (Chat ch : a.chats)
			if (ch.reply_type == 0)
				r.askcount++;
		return r;
	}

	private static AskOut askOut(Question q) {
		AskOut o = new AskOut();
		o.id = q.id;
		o.uid = q.owner.uid;
		o.sex = q.owner.sex;
		o.username = q.owner.nickname;
		o.avatar = q.owner.avatar;
		o.content = q.content;
		o.add_time = q.addTime;
		o.ask_coin = q.askCoin;
		o.grade_id = q.gradeId;
		o.subject_id = q.subjectId;
		o.is_solve = q.status == SOLVED ? 1 : 0;
		o.status = q.status;
		o.add_list = q.adds;
		return o;
	}

	private StubServer.Reply save(StubServer.Call c) {
		Account u = c.need();
		String url = s.uploads.resolve(c.s("filename"), u);
		check(url != null, 404, "找不到上传的图片");
		Question q = new Question();
		q.id = ++lastId;
		q.owner = u;
		q.content = url;
		questions.put(q.id, q);
		return ok(String.valueOf(q.id));
	}

	private StubServer.Reply ask(StubServer.Call c) {
		Account u = c.need();
		Question q = question(c.i("quesId"), code(404, "问题不存在"));
		check(q.owner == u && q.status == DRAFT, 403, "不能发布此问题");
		int coin = c.i("ask_coin");
		check(coin <= u.wealth, 400, "元宝不足");
		u.wealth -= coin;
		q.askCoin = coin;
		q.gradeId = c.i("gradeId");
		q.subjectId = c.i("subjectId");
		q.addTime = now();
		q.seq = ++lastSeq;
		q.status = OPEN;
		return ok("");
	}

	private StubServer.Reply lists(StubServer.Call c) {
		need(c, code(401, new JsonArray()));
		int grade = c.i("gradeId"), subject = c.i("subjectId"), type = c.i("type");
		List<Row> rows = new ArrayList<Row>();
		for (Question q : questions.values())
			if (!q.deleted && q.status == OPEN && (type != 1 || q.askCoin > 0)
					&& (grade == 0 || q.gradeId == grade) && (subject == 0 || q.subjectId == subject))
				rows.add(row(q));
		return page(rows, type == 1 ? Comparator.comparingInt((Row r) -> -r.ask_coin).thenComparing(NEWEST) : NEWEST, c);
	}

	private StubServer.Reply userlists(StubServer.Call c) {
		Account u = need(c, code(401, new JsonArray()));
		List<Row> rows = new ArrayList<Row>();
		for (Question q : questions.values())
			if (!q.deleted && q.owner == u && q.status != DRAFT && (c.i("type") != 1 || q.answers.isEmpty()))
				rows.add(row(q));
		return page(rows, NEWEST, c);
	}

	private StubServer.Reply deleteask(StubServer.Call c) {
		Account u = c.need();
		Question q = question(c.i(c.body.has("answerId") ? "answerId" : "quesId"), code(404, "问题不存在"));
		check(q.owner == u, 403, "只能删除自己的问题");
		if (q.status == OPEN)
			u.wealth += q.askCoin;
		q.deleted = true;
		return ok("");
	}

	private StubServer.Reply replylist(StubServer.Call c) {
		Account u = need(c, code(401, new JsonArray()));
		List<Row> rows = new ArrayList<Row>();
		for (Question q : questions.values())
			for (Answer a : q.answers)
				if (a.author == u) {
					Row r = row(q);
					r.id = r.order = a.id;
					r.add_time = a.addTime;
					r.status = q.deleted ? 4 : a.adopt == 1 ? 3 : q.status == SOLVED ? 2 : 1;
					rows.add(r);
				}
		return page(rows, NEWEST, c);
	}

	private StubServer.Reply deleteanswer(StubServer.Call c) {
		Account u = c.need();
		int id = c.i("answerId");
		for (Question q : questions.values())
			for (Answer a : q.answers)
				if (a.id == id) {
					check(a.author == u, 403, "只能删除自己的回答");
					q.answers.remove(a);
					return ok("");
				}
		return code(404, "回答不存在");
	}

	private StubServer.Reply question(StubServer.Call c) {
		need(c, http(401));
		Question q = question(c.i("quesId"), http(404));
		AskOut o = askOut(q);
		for (Answer a : q.answers)
			o.answer.add(replyItem(a));
		return ok(o);
	}

	private StubServer.Reply quesadd(StubServer.Call c) {
		Account u = c.need();
		Question q = question(c.i("quesId"), code(404, "问题不存在"));
		check(q.owner == u, 403, "只能补充自己的问题");
		AskItem item = new AskItem();
		item.id = ++lastId;
		item.ask_id = q.id;
		item.content = c.s("content");
		q.adds.add(item);
		return ok("");
	}

	private StubServer.Reply replyask(StubServer.Call c) {
		Account u = need(c, http(401));
		Question q = question(c.i("quesId"), http(404));
		check(q.owner != u && q.status == OPEN, http(403));
		for (Answer a : q.answers)
			check(a.author != u, http(409));
		check(!c.s("content").trim().isEmpty(), http(400));
		Answer a = new Answer();
		a.id = ++lastId;
		a.q = q;
		a.author = u;
		a.content = c.s("content");
		a.addTime = now();
		q.answers.add(a);
		return ok("");
	}

	private StubServer.Reply addcoin(StubServer.Call c) {
		Account u = c.need();
		Question q = question(c.i("quesId"), code(404, "问题不存在"));
		int coin = c.i("addCoin");
		check(q.owner == u && q.status == OPEN, 403, "不能提高此问题的悬赏");
		check(coin <= u.wealth, 400, "元宝不足");
		u.wealth -= coin;
		q.askCoin += coin;
		return ok("");
	}

	private StubServer.Reply adopt(StubServer.Call c) {
		Account u = c.need();
		Question q = question(c.i("quesId"), code(404, "问题不存在"));
		Answer a = answer(q, c.i("answerId"), code(404, "回答不存在"));
		check(q.owner == u && q.status == OPEN, 403, "不能采纳");
		a.adopt = 1;
		q.status = SOLVED;
		a.author.wealth += q.askCoin;
		chat(a, u, 2, "", q.askCoin);
		return ok("");
	}

	private StubServer.Reply thank(StubServer.Call c) {
		Account u = c.need();
		Question q = question(c.i("quesId"), code(404, "问题不存在"));
		Answer a = answer(q, c.i("answerId"), code(404, "回答不存在"));
		check(q.owner == u && q.status == SOLVED && a.adopt == 0 && a.thank == 0, 403, "不能感谢");
		a.thank = 1;
		a.author.wealth += 1;
		chat(a, u, 8, "", 1);
		return ok("");
	}

	private StubServer.Reply chatlist(StubServer.Call c) {
		Account u = need(c, http(401));
		Question q = question(c.i("quesId"), http(404));
		Answer a = answer(q, c.i("answerId"), http(404));
		check(q.owner == u || a.author == u, http(403));
		AskOut o = askOut(q);
		o.answer.add(replyItem(a));
		o.chatlist = new ArrayList<Chat>(a.chats.subList(Math.max(0, a.chats.size() - c.i("limit")), a.chats.size()));
		for (Chat ch : o.chatlist) {
			ch.uid = ch.by.uid;
			ch.username = ch.by.nickname;
			ch.avatar = ch.by.avatar;
			ch.sex = ch.by.sex;
		}
		return ok(o);
	}

	/** The question and answer of a conversation call; the token user must be the answerer or, if ownerToo, the owner. */
	private Answer talk(StubServer.Call c, Account u, boolean ownerToo) {
		Question q = question(c.i("quesId"), code(404, "问题不存在"));
		Answer a = answer(q, c.i("answerId"), code(404, "回答不存在"));
		check(a.author == u || ownerToo && q.owner == u, 403, "没有权限");
		return a;
	}

	private StubServer.Reply chatadd(StubServer.Call c) {
		Account u = c.need();
		chat(talk(c, u, true), u, 0, c.s("content"), 0);
		return ok("");
	}

	private StubServer.Reply inviteadopt(StubServer.Call c) {
		Account u = c.need();
		Answer a = talk(c, u, false);
		check(a.q.status == OPEN, 403, "问题已解决");
		a.inviteAdopt = 1;
		chat(a, u, 3, "", 0);
		return ok("");
	}

	private StubServer.Reply invitethank(StubServer.Call c) {
		Account u = c.need();
		Answer a = talk(c, u, false);
		check(a.q.status == SOLVED && a.adopt == 0, 403, "不能邀请感谢");
		a.inviteThank = 1;
		chat(a, u, 6, "", 0);
		return ok("");
	}
}
