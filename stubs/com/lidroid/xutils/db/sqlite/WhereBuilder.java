// Stand-in for xUtils 2's WhereBuilder, written for this project: a WHERE clause whose values are
// bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(columnName).append("\" ").append(op).append(" ?");
		args.add(toArg(value));
		return this;
	}

	/** The clause, with a ? for each value. */
	@Override
	public String toString() {
		return sql.toString();
	}

	/** The values in the order of their ?. */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	/** A value as SQLite stores it: dates as millis, booleans as 1 or 0. */
	private static String toArg(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		return String.valueOf(value);
	}
}
