// Stand-in for xUtils 2's Selector, written for this project: a SELECT over an entity's table.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.annotation.Table;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		where = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** "SELECT what FROM table [WHERE ...] [ORDER BY ...]", values left as ?. */
	public String toSql(String what) {
		// Values stay as ? placeholders, bound through getArgs, while xUtils 2's Selector writes
		// the values into the SQL text itself.
		String sql = "SELECT " + what + " FROM \"" + entityType.getAnnotation(Table.class).name() + "\"";
		if (where != null) {
			sql += " WHERE " + where;
		}
		if (orderBy != null) {
			sql += " ORDER BY " + orderBy;
		}
		return sql;
	}

	public String[] getArgs() {
		return where == null ? new String[0] : where.getArgs();
	}
}
