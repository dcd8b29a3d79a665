// Backend replacement (see StubServer): the photo and media uploads,
// multipart/form-data parsed here, kept in memory by "<md5>.<ext>" and served back under files/.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Uploads {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private final StubServer s;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** "uid/name" of each upload. */
	private final Set<String> owned = new HashSet<String>();

	public Uploads(StubServer s) {
		this.s = s;
		s.route("upload/photo", this::upload);
		s.route("upload/media", this::upload);
	}

	/** Stores the multipart's `file` part as filename.filenameex; the reply's data is its URL. */
	private StubServer.Reply upload(StubServer.Call c) {
		if (c.user == null)
			return StubServer.http(401);
		int b = c.contentType == null ? -1 : c.contentType.indexOf("boundary=");
		if (b < 0)
			return StubServer.http(400);
		String boundary = c.contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps each byte to one char and back, so the file bytes survive.
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : new String(c.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(part);
			if (head < 0 || !m.find() || m.start() > head || !part.endsWith("\r\n"))
				continue;
			parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
		}
		String name = text(parts.get("filename")) + "." + text(parts.get("filenameex"));
		if (!name.matches("\\w+\\.\\w+") || parts.get("file") == null)
			return StubServer.http(400);
		files.put(name, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
		owned.add(c.user.uid + "/" + name);
		return StubServer.ok(s.baseUri() + "files/" + name);
	}

	private static String text(String part) {
		return part == null ? "" : new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** The stored file of that name (GET files/<name>), or HTTP 404. */
	public StubServer.Reply serve(String name) {
		byte[] bytes = files.get(name);
		if (bytes == null)
			return StubServer.http(404);
		StubServer.Reply r = new StubServer.Reply();
		r.type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		r.body = bytes;
		return r;
	}

	/** The URL of a file this user uploaded, given its URL or bare stored name; null when unknown. */
	public String resolve(String filenameOrUrl, Account owner) {
		String prefix = s.baseUri() + "files/";
		String name = filenameOrUrl.startsWith(prefix) ? filenameOrUrl.substring(prefix.length()) : filenameOrUrl;
		return owned.contains(owner.uid + "/" + name) ? prefix + name : null;
	}
}
