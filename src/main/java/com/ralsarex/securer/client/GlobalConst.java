package com.ralsarex.securer.client;

/**
 * 调用客户端时定义的web service路径和buffer大小
 * @Title: GlobalConst.java 
 *
 */
public class GlobalConst {
	
	/**
	 * 缺省的buffer大小
	 */
	public static final int BUFFER_SIZE = 1024;
	
	/**
	 * web service的访问路径
	 */
	public static final String PATH_WSDL = "/SSOServer/services/WorkService";
	
}
