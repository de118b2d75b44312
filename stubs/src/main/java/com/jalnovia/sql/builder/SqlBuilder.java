package com.jalnovia.sql.builder;

import com.jalnovia.sql.builder.util.SqlBuilders;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代替 jalnovia sql-builder 库的构造器，sql/select/insert/delete 共用：
 * sql 的 :name 占位符与 setParameter 对应；insert 的列由 setValue 给出；
 * 指定了实体类时 where 的名称为字段名，否则为列名。值一律作为 JDBC 参数
 */
public class SqlBuilder<T> {

	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

	private final Class<T> type;
	private final String head;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final StringBuilder where = new StringBuilder();
	private final List<Object> whereParams = new ArrayList<>();

	public SqlBuilder(Class<T> type, String head) {
		this.type = type;
		this.head = head;
	}

	public Class<T> getType() {
		return type;
	}

	public SqlBuilder<T> setParameter(String name, Object value) {
		values.put(name, value);
		return this;
	}

	public SqlBuilder<T> setValue(String column, Object value) {
		values.put(column, value);
		return this;
	}

	public SqlBuilder<T> where(String name, String op, Object value) {
		String column = name;
		if (type != null) {
			for (Map.Entry<String, Field> it : SqlBuilders.columns(type).entrySet()) {
				if (it.getValue().getName().equals(name)) {
					column = it.getKey();
				}
			}
		}
		where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(' ').append(op).append(" ?");
		whereParams.add(value);
		return this;
	}

	public Sql create() {
		List<Object> params = new ArrayList<>();
		StringBuffer text = new StringBuffer();
		if (head.startsWith("INSERT")) {
			text.append(head).append(" (").append(String.join(", ", values.keySet())).append(") VALUES (")
					.append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
			params.addAll(values.values());
		} else {
			Matcher m = PARAMETER.matcher(head);
			while (m.find()) {
				params.add(values.get(m.group(1)));
				m.appendReplacement(text, "?");
			}
			m.appendTail(text);
		}
		params.addAll(whereParams);
		return new Sql(text.append(where).toString(), params);
	}
}
