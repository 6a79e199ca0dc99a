/*
 * Ticket request of type portal, which carries only the common parts and has no body.
 */
package com.ralsarex.fa.ssoserver.lsso;

/**
 * 申请票据：为用户生成一个单点登录票据
 */
public class SSOPortalRequest extends SSOMessage {

	String getType() {
		return "portal";
	}
}
