package com.jalnovia.common;

/**
 * 代替 jalnovia common 库的 ServiceException：带错误码的受检业务异常
 */
public class ServiceException extends Exception {

	private String code;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public String getCode() {
		return code;
	}
}
