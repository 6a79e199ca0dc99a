/*
 * Application target named in an authentication request. AuthenRequest writes all four fields as
 * attributes of its target element and reads them back.
 */
package com.ralsarex.securer.lcap;

/**
 * 申请认证的应用目标，port 为0时认证服务器不验证应用目标地址
 */
public class AppTarget {

    private String hostName;

    private String ipAddr;

    /**
     * port is always written because an int is never null. A target without port fails to parse
     * with NumberFormatException, which becomes MalformedRequestException.
     */
    private int port;

    private String protocol;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
