package com.jalnovia.aibc.uas;

import com.jalnovia.common.ServiceException;

/**
 * AIBC UAS异常参照
 */
public class UasException extends ServiceException {

	/**
	 * @param message
	 */
	public UasException(String message) {
		super(message);
	}

    /**
     * @param code
     * @param message
     */
    public UasException(String code, String message) {
        // The only constructor that carries an error code. UasErrorCode throws through it.
        super(code, message);
    }

    /**
	 * @param message
	 * @param cause
	 */
	public UasException(String message, Throwable cause) {
		super(message, cause);
	}

	public UasException(Throwable cause) {
		super(cause);
	}

}
