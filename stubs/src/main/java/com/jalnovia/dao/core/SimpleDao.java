package com.jalnovia.dao.core;

import com.jalnovia.sql.builder.Sql;
import com.jalnovia.sql.builder.SqlBuilder;
import com.jalnovia.sql.builder.util.SqlBuilders;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Id;
import javax.sql.DataSource;

/**
 * 代替 jalnovia dao 库的 SimpleDao：在给定的 DataSource 上以 JDBC 执行，每次调用使用一个连接。
 * 结果按列标签(忽略大小写)映射到实体字段，java.util.Date 以 Timestamp 写入
 */
public class SimpleDao {

	private final DataSource dataSource;

	public SimpleDao(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public <T> List<T> queryForList(Class<T> type, Sql sql) {
		Map<String, Field> fields = new HashMap<>();
		SqlBuilders.columns(type).forEach((column, field) -> fields.put(column.toLowerCase(), field));
		return run(sql, ps -> {
			List<T> list = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					T entity = type.newInstance();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Field field = fields.get(meta.getColumnLabel(i).toLowerCase());
						if (field != null) {
							field.set(entity, read(rs, i, field.getType()));
						}
					}
					list.add(entity);
				}
			}
			return list;
		});
	}

	/**
	 * @param pager 为 null 时查询全部
	 */
	public <T> List<T> queryForList(SqlBuilder<T> select, Pager pager) {
		Sql sql = select.create();
		if (pager != null) {
			List<Object> params = new ArrayList<>(sql.getParams());
			params.add(pager.pageSize);
			params.add((pager.pageNumber - 1) * pager.pageSize);
			sql = new Sql(sql.getText() + " LIMIT ? OFFSET ?", params);
		}
		return queryForList(select.getType(), sql);
	}

	/**
	 * @return 不存在时为 null
	 */
	public <T> T queryWithPKForObject(Class<T> type, Object id) {
		List<T> list = queryForList(type, new Sql("SELECT * FROM " + SqlBuilders.table(type) + " WHERE "
				+ idColumn(type) + " = ?", Collections.singletonList(id)));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T insert(T entity) {
		execute(insertSql(entity));
		return entity;
	}

	/**
	 * 按主键更新实体的所有列
	 */
	public void update(Object entity) {
		Class<?> type = entity.getClass();
		Map<String, Object> values = values(entity);
		String id = idColumn(type);
		Object idValue = values.remove(id);
		List<Object> params = new ArrayList<>(values.values());
		params.add(idValue);
		execute(new Sql("UPDATE " + SqlBuilders.table(type) + " SET " + String.join(" = ?, ", values.keySet())
				+ " = ? WHERE " + id + " = ?", params));
	}

	/**
	 * 以一个批次插入
	 */
	public void fastInsert(List<?> list) {
		if (list.isEmpty()) {
			return;
		}
		run(new Sql(insertSql(list.get(0)).getText(), Collections.emptyList()), ps -> {
			for (Object entity : list) {
				bind(ps, insertSql(entity).getParams());
				ps.addBatch();
			}
			return ps.executeBatch();
		});
	}

	public void execute(Sql sql) {
		run(sql, PreparedStatement::executeUpdate);
	}

	private interface Work<R> {
		R run(PreparedStatement ps) throws Exception;
	}

	private <R> R run(Sql sql, Work<R> work) {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement ps = connection.prepareStatement(sql.getText())) {
			bind(ps, sql.getParams());
			return work.run(ps);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void bind(PreparedStatement ps, List<Object> params) throws Exception {
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
		}
	}

	private static Object read(ResultSet rs, int i, Class<?> type) throws Exception {
		if (type == boolean.class) {
			return rs.getBoolean(i);
		}
		if (type == int.class) {
			return rs.getInt(i);
		}
		return type == Date.class ? rs.getTimestamp(i) : rs.getString(i);
	}

	private static Sql insertSql(Object entity) {
		SqlBuilder<Object> insert = SqlBuilders.insert(SqlBuilders.table(entity.getClass()));
		values(entity).forEach(insert::setValue);
		return insert.create();
	}

	private static Map<String, Object> values(Object entity) {
		Map<String, Object> values = new LinkedHashMap<>();
		try {
			for (Map.Entry<String, Field> it : SqlBuilders.columns(entity.getClass()).entrySet()) {
				values.put(it.getKey(), it.getValue().get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static String idColumn(Class<?> type) {
		for (Map.Entry<String, Field> it : SqlBuilders.columns(type).entrySet()) {
			if (it.getValue().isAnnotationPresent(Id.class)) {
				return it.getKey();
			}
		}
		throw new IllegalArgumentException(type + " 没有 @Id 字段");
	}
}
