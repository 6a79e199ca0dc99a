/*
 * Checked error SSOMessageParser raises when text cannot be read back as a message.
 */
package com.ralsarex.fa.ssoserver.lsso;

/**
 * 单点登录消息无法解析，或者不是单点登录消息
 */
public class MalformedMsgException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedMsgException(String message) {
		super(message);
	}
}
