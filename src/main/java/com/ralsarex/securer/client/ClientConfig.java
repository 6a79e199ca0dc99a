/*
 * Holds the settings for one server connection as plain strings: host, port, certificate file,
 * certificate key, certificate password and method. Client fills them from the properties file
 * through the setters and reads them back through the getters, and toString gives a form suitable
 * for logging.
 */
package com.ralsarex.securer.client;

import java.io.Serializable;

/**
 * 客户端配置类
 */
public class ClientConfig implements Serializable{

    private static final long serialVersionUID = -4478884995321572145L;
    
    private String host;
    
    /**
     * The port stays a string; doAuth and doAgainChallenge parse it with Integer.parseInt when
     * they build an address, so a bad value fails only when a request is made.
     */
    private String port;
    
    private String certFile;
    
    private String certKey;
    
    private String certPasswd;
    
    private String method;
    
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCertFile() {
        return certFile;
    }

    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    public String getCertKey() {
        return certKey;
    }

    public void setCertKey(String certKey) {
        this.certKey = certKey;
    }

    public String getCertPasswd() {
        return certPasswd;
    }

    public void setCertPasswd(String certPasswd) {
        this.certPasswd = certPasswd;
    }
    
    /**
     * Host is always printed, shown as "null" when unset. The other fields appear only when
     * non-null, certKey and certPasswd masked, and method never appears.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer("ClientConfig[");
        sb.append("Host=");
        sb.append(host);
        if (port != null){
            sb.append(", Port=");
            sb.append(port);
        }
        if (certFile != null){
            sb.append(", certFile=");
            sb.append(certFile);
        }
        if (certKey != null){
            sb.append(", certKey=");
            // A fixed mask replaces the value, so logging a config never writes out the key or the
            // password.
            sb.append("******");
        }
        if (certPasswd != null){
            sb.append(", certPasswd=");
            sb.append("******");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * @return the method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method the method to set
     */
    public void setMethod(String method) {
        this.method = method;
    }
}
