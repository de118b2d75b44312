/*
 * Error codes that pair a code string with a message template, plus assertion helpers that throw a
 * UasException carrying both when a check fails; callers pass format arguments, such as a
 * parameter name, that fill the template.
 */
package com.jalnovia.aibc.uas;

import com.jalnovia.common.util.StringUtil;

import java.util.Collection;

/**
 * UAS错误码
 *
 */
public enum UasErrorCode {

    LOGIN_FAIL("20001", "用户名或者密码错误"),
    EXIST_USER_LOGIN("20000", "该登录用户已经存在"),
    NOT_EXIST_USER_LOGIN("20002", "不存在该用户"),
    USER_LOGIN_DISABLED("20003", "该用户已禁用"),
    ILLEGAL_PARAM("300001", "非法的请求参数:%s");

    private String message;
    private String code;

    private UasErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The message is run through String.format with the given arguments, so
     * ILLEGAL_PARAM.error("group") puts "group" where %s stands.
     */
    public void error(Object...fmt) throws UasException{
        throw new UasException(code, (fmt != null ? String.format(message, fmt) : message));
    }

    public void assertTrue(boolean cnd, Object...fmt) throws UasException {
        if(!cnd) error(fmt);
    }

    public void assertFalse(boolean cnd, Object...fmt) throws UasException {
        assertTrue(!cnd, fmt);
    }

    public void assertNotEmpty(Object cnd, Object...fmt) throws UasException {
        if(cnd == null) error(fmt);
    }

    public void assertNotEmpty(String cnd, Object...fmt) throws UasException {
        if(StringUtil.isEmpty(cnd)) error(fmt);
    }

    public void assertNotEmpty(Collection cnd, Object...fmt) throws UasException {
        if(cnd == null || cnd.isEmpty()) error(fmt);
    }

    /**
     * Passes only when the collection holds exactly one element; a null or empty collection fails
     * the first check.
     */
    public void assertUnique(Collection collection, Object...fmt) throws UasException {
        assertNotEmpty(collection, fmt);
        assertTrue(collection.size() == 1, fmt);
    }
}
