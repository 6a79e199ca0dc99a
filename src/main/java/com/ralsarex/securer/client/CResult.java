/*
 * Holder for what a client request returns: code and message, user name, sign-on ticket, and the
 * state a second round needs. When again is true, server and session are passed back together with
 * the user's answer.
 */
package com.ralsarex.securer.client;

/**
 * 客户端请求的返回结果，结果代码与提示信息见CResultCode
 */
public class CResult {

    /**
     * ClientExample treats 0 as success before it asks for a ticket.
     */
    private int resultCode;

    private String resultMsg;

    private String username;

    /**
     * 单点登录票据
     */
    private String ticket;

    /**
     * 是否需要二次认证（短信挑战）
     */
    private boolean again;

    private String chaType;

    /**
     * 二次认证的会话
     */
    private String session;

    /**
     * 二次认证的服务器：1 主服务器，2 从服务器
     */
    private int server;

    /**
     * 是否为静态密码后的第三方认证
     */
    private boolean thirdParty;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isAgain() {
        return again;
    }

    public void setAgain(boolean again) {
        this.again = again;
    }

    public String getChaType() {
        return chaType;
    }

    public void setChaType(String chaType) {
        this.chaType = chaType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Passed back unchanged as an argument of the second-round call.
     */
    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }
}
