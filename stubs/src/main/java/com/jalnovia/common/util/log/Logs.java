package com.jalnovia.common.util.log;

/**
 * 代替 jalnovia common 库的 Logs：取得日志对象
 */
public class Logs {

	public static Log get() {
		return new Log() {
		};
	}
}
