/*
 * Address and port of the sender of a single sign-on message, which SSOMessage writes as the
 * client element's ip and port.
 */
package com.ralsarex.fa.ssoserver.lsso;

/**
 * 发出单点登录消息的客户端
 */
public class Client {

	private String ipAddress;

	private int port;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
