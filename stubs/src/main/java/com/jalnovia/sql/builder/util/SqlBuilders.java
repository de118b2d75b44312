package com.jalnovia.sql.builder.util;

import com.jalnovia.sql.builder.SqlBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Transient;

/**
 * 代替 jalnovia sql-builder 库的 SqlBuilders：构造 SQL，并映射实体类。
 * 表名为类名的下划线形式，列名为 @Column 的 name 或字段名的下划线形式，@Transient 与静态字段不映射
 */
public class SqlBuilders {

	public static SqlBuilder<Object> sql(String sql) {
		return new SqlBuilder<>(null, sql);
	}

	public static <T> SqlBuilder<T> select(Class<T> type) {
		return new SqlBuilder<>(type, "SELECT * FROM " + table(type));
	}

	public static SqlBuilder<Object> insert(String table) {
		return new SqlBuilder<>(null, "INSERT INTO " + table);
	}

	public static SqlBuilder<Object> delete(String table) {
		return new SqlBuilder<>(null, "DELETE FROM " + table);
	}

	public static <T> SqlBuilder<T> delete(Class<T> type) {
		return new SqlBuilder<>(type, "DELETE FROM " + table(type));
	}

	public static String table(Class<?> type) {
		return snake(type.getSimpleName());
	}

	/**
	 * @return 列名到字段的映射，按字段声明顺序
	 */
	public static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> columns = new LinkedHashMap<>();
		for (Field field : type.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)) {
				continue;
			}
			Column column = field.getAnnotation(Column.class);
			field.setAccessible(true);
			columns.put(column != null ? column.name() : snake(field.getName()), field);
		}
		return columns;
	}

	private static String snake(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}
}
