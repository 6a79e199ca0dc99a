/*
 * IP address of the user, which SSOMessage writes as the location element's ip.
 */
package com.ralsarex.fa.ssoserver.lsso;

/**
 * 用户所在的客户端地址
 */
public class UserLocation {

	private String ipAddress;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
