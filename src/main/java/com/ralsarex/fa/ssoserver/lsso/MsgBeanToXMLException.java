/*
 * Checked error from check and toXML, which the parser rewraps as MalformedMsgException.
 */
package com.ralsarex.fa.ssoserver.lsso;

/**
 * 单点登录消息缺少必需的内容，不能写成XML
 */
public class MsgBeanToXMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public MsgBeanToXMLException(String message) {
		super(message);
	}
}
