/*
 * Describes the client that sends an authentication message. AuthenMessage writes its five fields
 * as the ip, host, version, type and comment attributes of the client element, leaving out any
 * null one.
 */
package com.ralsarex.securer.lcap;

/**
 * 发出认证消息的客户端
 */
public class Client {

    private String ipAddr;

    private String hostName;

    /**
     * Carried in the version attribute.
     */
    private String typeVersion;

    /**
     * Carried in the client element's type attribute, not in the root's message type.
     */
    private String clientType;

    private String comment;

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getTypeVersion() {
        return typeVersion;
    }

    public void setTypeVersion(String typeVersion) {
        this.typeVersion = typeVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
