/*
 * Hands subclasses the shared DAO that UasEmbeddedClient.init stores in IocUtil.dao.
 */
package com.jalnovia.aibc.uas.core;

import com.jalnovia.aibc.uas.util.IocUtil;
import com.jalnovia.dao.core.SimpleDao;

/**
 * 为核心功能类提供一个基类，定义一些通用的方法
 */
public abstract class BizManager {

	public SimpleDao dao(){
		return IocUtil.dao;
	}

}
