package com.jalnovia.aibc.uas.util;

import com.jalnovia.dao.core.SimpleDao;

/**
 * 持有核心功能类共用的 dao，由 UasEmbeddedClient.init 设置
 */
public class IocUtil {

	/**
	 * This is null until UasEmbeddedClient.init has run. Being static, one dao is shared by every
	 * caller.
	 */
	public static SimpleDao dao;

}
