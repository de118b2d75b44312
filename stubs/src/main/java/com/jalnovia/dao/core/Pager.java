package com.jalnovia.dao.core;

/**
 * 代替 jalnovia dao 库的 Pager：分页信息，页码从1开始
 */
public class Pager {

	final int pageNumber;
	final int pageSize;

	public Pager(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}
}
