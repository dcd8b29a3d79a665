// Backend replacement (see StubServer): the users, their tokens and the verify codes issued.
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {
	/** Coins a new user starts with; the cheapest reward is 5. */
	public int startWealth = 20;
	public final Map<Integer, Account> byUid = new LinkedHashMap<Integer, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();

	public Account byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public Account byUid(int uid) {
		return byUid.get(uid);
	}

	public Account add(Account a) {
		a.uid = byUid.size() + 1001;
		a.wealth = startWealth;
		byUid.put(a.uid, a);
		return a;
	}

	/** The user's one opaque token, made at the first call; register and every login return it, and it does not expire. */
	public String issueToken(Account a) {
		for (Map.Entry<String, Account> e : tokens.entrySet())
			if (e.getValue() == a)
				return e.getKey();
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return token;
	}
}
