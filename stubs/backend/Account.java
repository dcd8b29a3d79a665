// Backend replacement (see StubServer): one user of the app's server.
package backend;

import com.google.gson.JsonObject;

public class Account {
	public int uid;
	public String username = "";
	public String passwordHash = "";
	public String nickname = "";
	public String mobile = "";
	public String avatar = "";
	public String levelName = "Lv1";
	public int sex = 1;
	public int gradeID = 1;
	public int mobileBindStatus = 0;
	public int inviteCodeStatus = 0;
	public int wealth = 0;

	/** The User object of user/userinfo; uid goes out as a decimal string. */
	public JsonObject toJson() {
		JsonObject o = StubServer.gson.toJsonTree(this).getAsJsonObject();
		o.remove("passwordHash");
		o.addProperty("uid", String.valueOf(uid));
		return o;
	}
}
