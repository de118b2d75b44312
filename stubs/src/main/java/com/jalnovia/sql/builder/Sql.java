package com.jalnovia.sql.builder;

import java.util.List;

/**
 * 代替 jalnovia sql-builder 库的 Sql：以 ? 为占位符的语句及其参数
 */
public class Sql {

	private final String text;
	private final List<Object> params;

	public Sql(String text, List<Object> params) {
		this.text = text;
		this.params = params;
	}

	public String getText() {
		return text;
	}

	public List<Object> getParams() {
		return params;
	}
}
