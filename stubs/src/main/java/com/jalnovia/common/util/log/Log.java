package com.jalnovia.common.util.log;

/**
 * 代替 jalnovia common 库的日志接口，代码中未调用其方法
 */
public interface Log {
}
