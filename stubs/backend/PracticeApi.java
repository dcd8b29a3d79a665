// Backend replacement (see StubServer): the practice endpoints and the
// two question pages, served from the question bank stubs/backend/bank.json (read at
// start from the working directory). Papers are generated from the bank: one per book, grade of
// its school level, year and paper type, with the region rotating.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PracticeApi {
	static class Node {
		int ID;
		String Name;
		List<Node> c;
	}

	static class Ques {
		int ID, type, diff, year;
		int[] cates;
		String title, answer, analytical;
		String[] opts;
	}

	/** The bank of one subject at one school level. */
	static class Book {
		int subjectId, period;
		String name;
		List<Node> tree2, tree3;
		List<Ques> questions;
	}

	static class Bank {
		String[] questypes, papertypes;
		List<Node> regions;
		int[] years;
		List<Book> books;
	}

	static class Paper {
		int ID, paperYear, gradeId, paperType, provinceId;
		String title;
		Book book;
		List<Ques> list = new ArrayList<Ques>();
	}

	private static final String[] GRADES = { "", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一",
			"高二", "高三" };
	private final Bank bank;
	private final List<Paper> papers = new ArrayList<Paper>();
	/** Saved results per user uid, keyed by trainID/createat. */
	private final Map<Integer, Map<String, JsonObject>> results = new HashMap<Integer, Map<String, JsonObject>>();
	private int trains = 0;

	public PracticeApi(StubServer s) {
		try {
			bank = StubServer.gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/backend/bank.json")),
					StandardCharsets.UTF_8), Bank.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Book b : bank.books)
			for (int g = b.period == 2 ? 7 : b.period == 3 ? 10 : 1; g <= (b.period == 2 ? 9 : b.period == 3 ? 12 : 6); g++)
				for (int y = 0; y < bank.years.length; y++)
					for (int t = 1; t < bank.papertypes.length; t++) {
						Paper p = new Paper();
						p.ID = papers.size() + 1;
						p.book = b;
						p.gradeId = g;
						p.paperYear = bank.years[y];
						p.paperType = t;
						Node region = bank.regions.get((y + t) % bank.regions.size());
						p.provinceId = region.ID;
						p.title = p.paperYear + "年" + region.Name + GRADES[g] + b.name + bank.papertypes[t] + "试卷";
						for (int i = 0; i < Math.min(5, b.questions.size()); i++)
							p.list.add(b.questions.get((p.ID + i) % b.questions.size()));
						papers.add(p);
					}
		Collections.sort(papers, (a, b) -> b.paperYear - a.paperYear);
		s.route("chapter/questypes", this::questypes);
		s.route("chapter/category", this::category);
		s.route("paper/category", this::paperCategory);
		s.route("paper/lists", this::paperLists);
		s.route("question/lists", this::questionLists);
		s.route("paper/question", this::paperQuestion);
		s.route("Practice/save", this::save);
		s.route("paper/queslist", this::paperPage);
		s.route("question/queslist", this::questionPage);
	}

	/** Number of practice results stored for the user. */
	public int savedResults(Account a) {
		Map<String, JsonObject> m = results.get(a.uid);
		return m == null ? 0 : m.size();
	}

	private static JsonObject cat(int id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", id);
		o.addProperty("Name", name);
		return o;
	}

	private static JsonArray positions(String[] names) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < names.length; i++)
			a.add(cat(i, names[i]));
		return a;
	}

	private Book book(int subjectId, int period) {
		for (Book b : bank.books)
			if (b.subjectId == subjectId && b.period == period)
				return b;
		return null;
	}

	private static Node find(List<Node> nodes, int id) {
		if (nodes != null)
			for (Node n : nodes) {
				Node f = n.ID == id ? n : find(n.c, id);
				if (f != null)
					return f;
			}
		return null;
	}

	private static void collect(Node n, Set<Integer> ids) {
		ids.add(n.ID);
		if (n.c != null)
			for (Node k : n.c)
				collect(k, ids);
	}

	private StubServer.Reply questypes(StubServer.Call c) {
		if (c.user == null)
			return StubServer.http(401);
		return StubServer.ok(positions(bank.questypes));
	}

	private StubServer.Reply paperCategory(StubServer.Call c) {
		if (c.user == null)
			return StubServer.http(401);
		return StubServer.ok(positions(bank.papertypes));
	}

	private StubServer.Reply category(StubServer.Call c) {
		if (c.user == null)
			return StubServer.http(401);
		Book b = book(c.i("subjectId"), c.i("period"));
		int pid = c.i("pid");
		JsonArray a = new JsonArray();
		List<Node> tree = b == null ? null : c.i("type") == 3 ? b.tree3 : c.i("type") == 2 ? b.tree2 : null;
		Node n = find(tree, pid);
		List<Node> kids = pid == 0 ? tree : n != null ? n.c : null;
		if (kids != null) {
			if (pid > 0)
				a.add(cat(-1, "全部"));
			for (Node k : kids)
				a.add(cat(k.ID, k.Name));
		}
		return StubServer.ok(a);
	}

	private StubServer.Reply paperLists(StubServer.Call c) {
		c.need();
		String year = c.s("quesYear");
		int page = c.i("page"), type = c.i("paperType"), province = c.i("provinceId");
		List<Paper> hits = new ArrayList<Paper>();
		for (Paper p : papers)
			if (p.book.subjectId == c.i("subjectId") && p.book.period == c.i("period") && p.gradeId == c.i("gradeId")
					&& (type == 0 || p.paperType == type) && (province == 0 || p.provinceId == province)
					&& (year.equals("-1") || year.equals(String.valueOf(p.paperYear))))
				hits.add(p);
		JsonArray list = new JsonArray();
		for (Paper p : hits.subList(Math.min((page - 1) * 10, hits.size()), Math.min(page * 10, hits.size()))) {
			JsonObject o = new JsonObject();
			o.addProperty("ID", p.ID);
			o.addProperty("title", p.title);
			o.addProperty("paperYear", p.paperYear);
			list.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("count", hits.size());
		d.addProperty("page", page);
		d.add("list", list);
		return StubServer.ok(d);
	}

	/** Up to num random questions of the book linked to cateID or below it in tree typeId (0 = all). */
	private List<Ques> draw(int subjectId, int period, int typeId, int cateID, int diff, int type, String year, int num) {
		List<Ques> out = new ArrayList<Ques>();
		Book b = book(subjectId, period);
		if (b == null)
			return out;
		Set<Integer> ids = new HashSet<Integer>();
		Node n = find(typeId == 3 ? b.tree3 : b.tree2, cateID);
		if (n != null)
			collect(n, ids);
		for (Ques q : b.questions) {
			boolean linked = cateID == 0;
			for (int id : q.cates)
				linked |= ids.contains(id);
			if (linked && (diff <= 0 || q.diff == diff) && (type <= 0 || q.type == type)
					&& (year.equals("-1") || year.equals(String.valueOf(q.year))))
				out.add(q);
		}
		Collections.shuffle(out);
		return out.subList(0, Math.min(num, out.size()));
	}

	private static JsonObject item(String no, String text, boolean right) {
		JsonObject o = new JsonObject();
		o.addProperty("no", no);
		o.addProperty("text", text);
		o.addProperty("isanswer", right);
		return o;
	}

	private static JsonObject test(Ques q) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", q.ID);
		o.addProperty("typeid", String.valueOf(q.type));
		o.addProperty("url", "");
		o.addProperty("title", q.title);
		o.addProperty("answer", q.answer);
		o.addProperty("useranswer", "");
		o.addProperty("selecter", -1);
		o.addProperty("analytical", q.analytical);
		JsonArray items = new JsonArray();
		if (q.type == 1)
			for (int i = 0; i < 4; i++)
				items.add(item("ABCD".substring(i, i + 1), q.opts[i], q.answer.equals("ABCD".substring(i, i + 1))));
		else {
			items.add(item("会", "会", true));
			items.add(item("不会", "不会", false));
		}
		o.add("items", items);
		return o;
	}

	/** A new train record: a TestPaper with a new trainID. */
	private JsonObject train(String title, List<Ques> qs) {
		JsonArray list = new JsonArray();
		for (Ques q : qs)
			list.add(test(q));
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.add("list", list);
		o.addProperty("createat", "");
		o.addProperty("trainID", ++trains);
		o.addProperty("rightNum", 0);
		o.addProperty("errorNum", 0);
		o.addProperty("finishStatus", 0);
		return o;
	}

	private StubServer.Reply questionLists(StubServer.Call c) {
		c.need();
		return StubServer.ok(train("", draw(c.i("subjectId"), c.i("period"), c.i("typeId"), c.i("cateID"),
				c.i("quesDiff"), c.i("quesType"), c.s("quesYear"), Integer.parseInt(c.s("quesNum")))));
	}

	private Paper paper(int subjectId, int period, int id) {
		for (Paper p : papers)
			if (p.ID == id && p.book.subjectId == subjectId && p.book.period == period)
				return p;
		return null;
	}

	private StubServer.Reply paperQuestion(StubServer.Call c) {
		c.need();
		Paper p = paper(c.i("subjectId"), c.i("period"), c.i("paperId"));
		if (p == null)
			return StubServer.code(404, new JsonObject());
		return StubServer.ok(train(p.title, p.list));
	}

	private StubServer.Reply save(StubServer.Call c) {
		Account a = c.need();
		if (!results.containsKey(a.uid))
			results.put(a.uid, new LinkedHashMap<String, JsonObject>());
		results.get(a.uid).put(c.i("trainID") + "/" + c.s("createat"), c.body);
		return StubServer.ok("");
	}

	private static String html(List<Ques> qs) {
		StringBuilder h = new StringBuilder();
		for (int i = 0; i < qs.size(); i++) {
			Ques q = qs.get(i);
			h.append("<div><p>").append(i + 1).append(". ").append(q.title).append("</p>");
			if (q.type == 1)
				for (int k = 0; k < 4; k++)
					h.append("<p>").append("ABCD".charAt(k)).append(". ").append(q.opts[k]).append("</p>");
			h.append("<p>答案：").append(q.answer).append("</p><p>解析：").append(q.analytical).append("</p></div><hr>");
		}
		return h.toString();
	}

	private StubServer.Reply paperPage(StubServer.Call c) {
		Paper p = paper(Integer.parseInt(c.query.get("subjectId")), Integer.parseInt(c.query.get("periodId")),
				Integer.parseInt(c.query.get("paperId")));
		if (p == null)
			return StubServer.html("<p>未找到该试卷</p>");
		return StubServer.html("<h3>" + p.title + "</h3><p>年份：" + p.paperYear + "</p>" + html(p.list));
	}

	private StubServer.Reply questionPage(StubServer.Call c) {
		Map<String, String> q = c.query;
		List<Ques> qs = draw(Integer.parseInt(q.get("subjectId")), Integer.parseInt(q.get("periodId")),
				Integer.parseInt(q.get("typeId")), Integer.parseInt(q.get("cateID")), Integer.parseInt(q.get("quesDiff")),
				Integer.parseInt(q.get("quesType")), q.get("quesYear"), Integer.parseInt(q.get("quesNum")));
		return StubServer.html(qs.isEmpty() ? "<p>暂无相关试题，请重新选择！</p>" : html(qs));
	}
}
