/*
 * Reads connection settings for an authentication service and a single sign-on service from a
 * properties file, then sends requests to them with master-to-slave failover. getInstance builds
 * one shared Client whose constructor calls initClient to fill four ClientConfig objects and four
 * timeout and try-count values kept in static fields; refreshConfig reloads them in place. Each
 * request method retries the master only on IOException, up to its try count, then tries the slave
 * the same way. It returns the CResult from AuthClient or SSOClient, or a locally built one with
 * code 99 or -1. doAuth marks results that need a second round with the server number that
 * doAgainChallenge takes.
 */
package com.ralsarex.securer.client;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 通道安全认证联接类
 */
public class Client {
    
    /**
     * 日志
     */
    private static Logger logger = Logger.getLogger(Client.class);

    /**
     * 单件实例
     */
    private static Client instance = null;
    
    /**
     * 配置文件路径
     */
    private static String m_confPath="";
    
    /**
     * 认证服务器配置对象，主服务器
     */
    private static ClientConfig masterAC = null;
    
    /**
     * 认证服务器配置对象，从服务器
     */
    private static ClientConfig slaverAC = null;
    
    /**
     * 单点登录服务器配置对象，主服务器
     */
    private static ClientConfig masterSC = null;
    
    /**
     * 单点登录服务器配置对象，从服务器
     */
    private static ClientConfig slaverSC = null;
    
    /**
     * 认证服务器超时时间
     */
    private static int timeoutAC = 0;

    /**
     * 认证服务器重联次数
     */
    private static int trytimesAC = 0;

    /**
     * 单点登录服务器超时时间
     */
    private static int timeoutSC = 0;

    /**
     * 单点登录服务器重联次数
     */
    private static int trytimesSC = 0;
    
    /**
     * 单件模式
     * @return  Client
     */
    public static synchronized Client getInstance(String confPath){
        // Only the first call's confPath is used; later calls return the existing instance even if
        // they pass a different path. Synchronization keeps two concurrent first calls from both
        // constructing an instance.
        if (instance == null){
           instance  =  new Client(confPath);
        }
        return instance;
    }
    
    /**
     * 构造函数，不允许直接调用
     */
    private Client(String confPath){
        // The four config holders are created before initClient so it can fill them through
        // setters, and refreshConfig later updates these same objects in place.
        masterAC = new ClientConfig();
        slaverAC = new ClientConfig();
        masterSC = new ClientConfig();
        slaverSC = new ClientConfig();
        // Kept so refreshConfig can reload from the same location later.
        m_confPath = confPath;
        try {
            // Only IOException, such as a missing file, is caught and logged here, so the instance
            // is still created with empty configs and zero try counts. Every request method then
            // returns code -1 without contacting any server. Other exceptions from initClient
            // leave both the constructor and getInstance.
            initClient(confPath);
        }
        catch (IOException ioe){
            logger.error(ioe);
        }
    }
    
    /**
     * Reads client.properties and overwrites every field of the four ClientConfig objects plus the
     * four timeout and retry values. It returns true whenever it finishes and reports failure only
     * by throwing.
     */
    private boolean initClient(String confPath) throws IOException{
        // The path is joined by plain concatenation, so confPath must end with a separator:
        // "/opt/app/conf/" gives "/opt/app/conf/client.properties", while "/opt/app/conf" gives
        // "/opt/app/confclient.properties".
        String confFilename=confPath + "client.properties";
        logger.debug("client configure :"+ confFilename);
        InputStream in = new BufferedInputStream (new FileInputStream(confFilename));
        Properties p = new Properties();
        try {
            p.load(in);
        } finally {
            // Closing in finally releases the file even when load throws; that exception then
            // leaves the method before any config field has changed.
            in.close();
        }
        
        // Every key is required: getProperty returns null for an absent key, and trim then throws
        // NullPointerException, which neither this method nor the callers' IOException handlers
        // catch. Settings assigned before the missing key keep their new values, so a failed
        // refresh can leave a mix of old and new values.
        masterAC.setHost(p.getProperty("client.authen.server.master.host").trim());
        masterAC.setPort(p.getProperty("client.authen.server.master.port").trim());
        masterAC.setCertFile(p.getProperty("client.authen.server.master.certfile").trim());
        masterAC.setCertKey(p.getProperty("client.authen.server.master.certkey").trim());
        masterAC.setCertPasswd(p.getProperty("client.authen.server.master.password").trim());
        masterAC.setMethod(p.getProperty("client.authen.server.master.method").trim());
        
        slaverAC.setHost(p.getProperty("client.authen.server.slaver.host").trim());
        slaverAC.setPort(p.getProperty("client.authen.server.slaver.port").trim());
        slaverAC.setCertFile(p.getProperty("client.authen.server.slaver.certfile").trim());
        slaverAC.setCertKey(p.getProperty("client.authen.server.slaver.certkey").trim());
        slaverAC.setCertPasswd(p.getProperty("client.authen.server.slaver.password").trim());
        slaverAC.setMethod(p.getProperty("client.authen.server.slaver.method").trim());
        
        masterSC.setHost(p.getProperty("client.sso.server.master.host").trim());
        masterSC.setPort(p.getProperty("client.sso.server.master.port").trim());
        masterSC.setCertFile(p.getProperty("client.sso.server.master.certfile").trim());
        masterSC.setCertKey(p.getProperty("client.sso.server.master.certkey").trim());
        masterSC.setCertPasswd(p.getProperty("client.sso.server.master.password").trim());
        masterSC.setMethod(p.getProperty("client.sso.server.master.method").trim());
        
        slaverSC.setHost(p.getProperty("client.sso.server.slaver.host").trim());
        slaverSC.setPort(p.getProperty("client.sso.server.slaver.port").trim());
        slaverSC.setCertFile(p.getProperty("client.sso.server.slaver.certfile").trim());
        slaverSC.setCertKey(p.getProperty("client.sso.server.slaver.certkey").trim());
        slaverSC.setCertPasswd(p.getProperty("client.sso.server.slaver.password").trim());
        slaverSC.setMethod(p.getProperty("client.sso.server.slaver.method").trim());
        
        // Timeouts are multiplied by 1000 at each request, so a value of 30 is passed on as 30000;
        // a non-numeric value throws NumberFormatException. A try count bounds both the master
        // loop and the slave loop, so 3 allows up to 6 attempts in all, and 0 or less allows none.
        timeoutAC = Integer.parseInt(p.getProperty("client.authen.server.connection.timeout").trim());
        trytimesAC = Integer.parseInt(p.getProperty("client.authen.server.connection.trytimes").trim());
        timeoutSC = Integer.parseInt(p.getProperty("client.sso.server.connection.timeout").trim());
        trytimesSC = Integer.parseInt(p.getProperty("client.sso.server.connection.trytimes").trim());
        return true;
    }

    /**
     * 刷新客户端配置信息，
     * @return
     */
    public boolean refreshConfig(){
        boolean bret = false;
        try {
            // Re-reads the file from the path given at construction. Returns false only when the
            // file cannot be read; exceptions other than IOException propagate to the caller.
            bret =  initClient(m_confPath);
        }
        catch (IOException ioe){
            logger.error(ioe);
            bret =  false;
        }
        return bret;
    }
    
    /**
     * 向认证服务器提交认证请求
     * @param loginname 接入账号，可选
     * @param password 用户密码
     * @return
     */
    public CResult doAuth(String loginname,String password,String clientIp,int clientPort,String userIp) {
                // Example with trytimesAC = 2: two IOExceptions from the master and then two from
                // the slave end with code -1 after four attempts, while a reply on the first slave
                // attempt is returned at once.
                CResult result = null;
                SocketAddress clientAddress = null;
                /* 初始化链接次数为0 */
                int connTimes = 0;
                /* 发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制 */
                while (connTimes < trytimesAC) {
                    try {
                        // A new AuthClient is made for each attempt and the port string is parsed
                        // each time. A bad port therefore raises NumberFormatException, which
                        // lands in the generic branch below and returns code 99 without retrying
                        // or trying the slave.
                        AuthClient aclient = new AuthClient();
                        /* 建立连接 */
                        clientAddress = new InetSocketAddress(
                                                              masterAC.getHost(), Integer
                                                                                         .parseInt(masterAC.getPort()));
                        // The same timeoutAC value, converted by the factor of 1000, applies to
                        // master and slave attempts alike.
                        result = aclient.doAuth(clientAddress, clientIp, clientPort, userIp, loginname,
                                                                             password ,timeoutAC*1000);
                        // Server 1 marks a result that needs a second round, so the caller can
                        // pass 1 to doAgainChallenge and reach this same master.
                        if(result.isAgain()){
                            result.setServer(1);
                        }
                        return result;
                    }
                    catch (IOException ioe) {
                        // Only an IOException counts as a failed attempt and moves the loop on to
                        // the next try.
                        logger.error("can't connect to primary server ("+connTimes+")",ioe);
                        connTimes++;
                    }
                    catch (Exception ex){
                        // Any other exception ends the whole request with code 99 at once. This
                        // includes a null reply from AuthClient, because calling isAgain on it
                        // throws.
                        logger.error("something error",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                    }
                }
                // Every path in the master loop that sets result also returns, so result is still
                // null here whenever that loop ran out. The slave is then tried with the same
                // count and timeout.
                if (result == null){
                    connTimes = 0;
                    for (; connTimes < trytimesAC; ) {
                        try {
                            clientAddress = new InetSocketAddress(
                                                                  slaverAC.getHost(),
                                                                  Integer.parseInt(slaverAC.getPort()));
                            AuthClient aclient = new AuthClient();
                            result = aclient.doAuth(clientAddress, clientIp, clientPort, userIp, loginname,
                                                                                 password,timeoutAC*1000);
                            // Server 2 tells doAgainChallenge to go back to the slave for the
                            // second round.
                            if(result.isAgain()){
                                result.setServer(2);
                            }
                            return result;
                        }
                        catch (IOException ioe) {
                            logger.error("can't connect to slave server ("+connTimes+")",ioe);
                            connTimes++;
                        }
                        catch (Exception ex){
                            logger.error("something error",ex);
                            result = new CResult();
                            result.setResultCode(99);
                            result.setResultMsg(CResultCode.getCnRstMsg("99"));
                            return result;
                        }
                    }
                }
                        // Reached only when both loops used up their attempts on IOException, or
                        // when the try count is zero or less; -1 then reports that no server
                        // completed the call.
                        if (result == null){
                            result = new CResult();
                            result.setResultCode(-1);
                            result.setResultMsg(CResultCode.getCnRstMsg("-1"));
                        }
                        return result;
    }
    
    /**
     * 向认证服务器提交二次认证请求
     * @param loginname 接入账号，可选
     * @param password 用户密码
     * @return : CResult
     */
    public CResult doAgainChallenge(String loginname, String password,
                                    String clientIp, int clientPort,
                                    String userIp, int server, String session) {
        // Unlike doAuth, there is no failover here: server selects one host, 1 for the master and
        // 2 for the slave. Any other value skips both branches and returns code -1.
        logger.info("start again challenge");
        CResult result = null;
        SocketAddress clientAddress = null;
        /* 根据标识到不同的服务器上得到不同的资料 */
        if (1 == server) { /* 判断是否取得的是认证主服务器 */
            /* 初始化链接次数为0 */
            int connTimes = 0;
            /* 发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制 */
            while (connTimes < trytimesAC) {
                try {
                    logger.debug("主服务器第"+(connTimes+1)+"尝试....");
                    AuthClient aclient = new AuthClient();
                    /* 建立连接 */
                    clientAddress = new InetSocketAddress(
                                                          masterAC.getHost(),
                                                          Integer.parseInt(masterAC.getPort()));
                    logger.debug("master host:"+masterAC.getHost()+"port :"+masterAC.getPort());
                    // The session string from the first round is forwarded together with the
                    // credentials; the timeout conversion matches doAuth.
                    result = aclient.doAgainChallenge(clientAddress,
                                                      clientIp, clientPort,
                                                      userIp, loginname,
                                                      password, session,
                                                      timeoutAC * 1000);
                    // A result that still needs another round is marked with the same server
                    // number, so the caller can repeat the challenge on this host.
                    if(result.isAgain()){
                        result.setServer(1);
                    }
                    return result;
                } catch (IOException ioe) {
                        logger.error("can't connect to primary server ("+connTimes+")",ioe);
                        connTimes++;
                    
                }
                catch (Exception ex){
                    logger.error("something error ... "+ex.getMessage(),ex);
                    result = new CResult();
                    result.setResultCode(99);
                    result.setResultMsg(CResultCode.getCnRstMsg("99"));
                    return result;
                }
            }
        } 
        else if (2 == server) { // 判断是否取得的是认证从服务器
             // Same retry rule as the master branch: an IOException uses up an attempt, and any
             // other exception returns 99 at once.
             int connTimes = 0;//初始化链接次数为0   
             /*发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制*/
                for (; connTimes < trytimesAC; ) {
                    try {
                        logger.debug("从服务器第"+(connTimes+1)+"尝试....");
                        /* 建立连接 */
                        clientAddress = new InetSocketAddress(slaverAC.getHost(), 
                                        Integer.parseInt(slaverAC.getPort()));
                        logger.debug("slaver host:"+slaverAC.getHost()+"port :"+slaverAC.getPort());
                        AuthClient aclient = new AuthClient();
                        result = aclient.doAgainChallenge(
                                        clientAddress, clientIp,
                                        clientPort, userIp, loginname,
                                        password, session,
                                        timeoutAC*1000);
                        if(result.isAgain()){
                            result.setServer(2);
                        }
                        return result;
                    } catch (IOException ioe) {
                        logger.error("can't connect to slave server ("+connTimes+")",ioe);
                        connTimes++;
                    }
                    catch (Exception ex){
                        logger.error("something error ... ",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                    }
                }
            }
        // Reached when the chosen server's attempts ran out, when trytimesAC is zero or less, or
        // when server was neither 1 nor 2.
        if (result == null){
            result = new CResult();
            result.setResultCode(-1);
            result.setResultMsg(CResultCode.getCnRstMsg("-1"));
        }
        return result;
    }
    
    /**
     * 向单点登录服务器提交认证请求，只更新在线表用户登录信息
     * @param loginname 接入账号，可选
     * @param clientIp 接入设备IP地址，可选
     * @param clientPort 接入设备PORT地址，可选
     * @param userIp    用户IP地址，可选
     * @return : CResult
     */
    public CResult ssoCreate(String loginname, String clientIp, int clientPort, String userIp){
             // Single sign-on counterpart of the doAuth failover: the master is tried up to
             // trytimesSC times, then the slave the same number of times, using timeoutSC. Host,
             // port and method go to SSOClient as strings, so no port parsing happens here, and no
             // server number is set on the result.
             CResult result = null;
                /* 初始化链接次数为0 */
                int connTimes = 0;
                /* 发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制 */
                while (connTimes < trytimesSC) {
                    try {
                        SSOClient sclient = new SSOClient();
                        result = sclient.ssoCreate(masterSC.getHost(), masterSC.getPort(),masterSC.getMethod(), 
                                                               clientIp, clientPort, userIp, loginname, timeoutSC*1000);
                        // The reply is returned as it comes, with no method called on it here, so
                        // a null from SSOClient reaches the caller unchanged.
                        return result;
                    }
                    catch (IOException ioe) {
                        logger.error("can't connect to primary server ("+connTimes+")",ioe);
                        connTimes++;
                    }
                    catch (Exception ex){
                        logger.error("something error",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                        }
                }
                // result is still null here whenever every master attempt failed with IOException,
                // so the slave loop runs with a fresh count.
                if (result == null){
                    connTimes = 0;
                    for (; connTimes < trytimesSC; ) {
                        try {
                            SSOClient sclient = new SSOClient();
                            result = sclient.ssoCreate(slaverSC.getHost(), slaverSC.getPort(),
                                                               slaverSC.getMethod(), clientIp, clientPort, userIp,
                                                               loginname, timeoutSC*1000);
                            return result;
                        }
                        catch (IOException ioe) {
                            logger.error("can't connect to slave server ("+connTimes+")",ioe);
                            connTimes++;
                        }
                        catch (Exception ex){
                            logger.error("something error",ex);
                            result = new CResult();
                            result.setResultCode(99);
                            result.setResultMsg(CResultCode.getCnRstMsg("99"));
                            return result;
                        }
                    }
                }
        // -1 means neither server completed a call within the configured attempts.
        if (result == null){
            result = new CResult();
            result.setResultCode(-1);
            result.setResultMsg(CResultCode.getCnRstMsg("-1"));
        }
        return result;
    }
    
    /**
     * 向单点登录服务器提交认证请求
     * @param loginname 接入账号，可选
     * @param token     GUID
     * @param clientIp 接入设备IP地址，可选
     * @param clientPort 接入设备PORT地址，可选
     * @param userIp    用户IP地址，可选
     * @return : CResult
     */
    public CResult doSSO(String loginname, String token, String clientIp, int clientPort, String userIp){
             // Same failover and result codes as the single-account ssoCreate, with the token
             // added to both the master call and the slave call.
             CResult result = null;
                /* 初始化链接次数为0 */
                int connTimes = 0;
                /* 发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制 */
                while (connTimes < trytimesSC) {
                    try {
                        SSOClient sclient = new SSOClient();
                        result = sclient.doSSO(masterSC.getHost(), masterSC.getPort(),
                                                               masterSC.getMethod(), clientIp, clientPort, userIp,
                                                               loginname, token, timeoutSC*1000);
                        return result;
                    }
                    catch (IOException ioe) {
                        logger.error("can't connect to primary server ("+connTimes+")",ioe);
                        connTimes++;
                    }
                    catch (Exception ex){
                        logger.error("something error",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                    }
                }
                // Falls back to the slave only after every master attempt threw IOException; any
                // other failure has already returned 99.
                if (result == null){
                    connTimes = 0;
                    for (; connTimes < trytimesSC; ) {
                        try {
                            SSOClient sclient = new SSOClient();
                            result = sclient.doSSO(
                                                   slaverSC.getHost(),
                                                   slaverSC.getPort(),
                                                   slaverSC.getMethod(),
                                                   clientIp, clientPort,
                                                   userIp, loginname,
                                                   token, 
                                                   timeoutSC*1000);
                            return result;  
                        }
                        catch (IOException ioe) {
                            logger.error("can't connect to slave server ("+connTimes+")",ioe);
                            connTimes++;
                           }
                        catch (Exception ex){
                            logger.error("something error",ex);
                            result = new CResult();
                            result.setResultCode(99);
                            result.setResultMsg(CResultCode.getCnRstMsg("99"));
                            return result;
                        }
                    }
                }
        // Reached after every attempt on both servers failed with IOException, or when trytimesSC
        // allows no attempts.
        if (result == null){
            result = new CResult();
            result.setResultCode(-1);
            result.setResultMsg(CResultCode.getCnRstMsg("-1"));
        }
        return result;
    }
    
    /**
     * 向单点登录服务器提交认证请求，只更新在线表用户登录信息
     * @param pracct 在主系统的帐号，可选
     * @param slacct 在从系统的帐号，可选
     * @param clientIp 接入设备IP地址，可选
     * @param clientPort 接入设备PORT地址，可选
     * @param userIp    用户IP地址，可选
     * @return : CResult
     */
    public CResult ssoCreate(String pracct, String slacct,
                             String clientIp,
                             int clientPort, String userIp){
             // Overload of ssoCreate that sends two accounts, pracct and slacct, in place of one
             // login name; its control flow, retry counts and result codes match the
             // single-account version.
             CResult result = null;
                /* 初始化链接次数为0 */
                int connTimes = 0;
                /* 发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制 */
                while (connTimes < trytimesSC) {
                    try {
                        SSOClient sclient = new SSOClient();
                        result = sclient.ssoCreate(masterSC.getHost(), masterSC.getPort(),
                                                                   masterSC.getMethod(), clientIp, clientPort,
                                                                   userIp, pracct, slacct, timeoutSC*1000);
                        return result;
                    }
                    catch (IOException ioe) {
                        logger.error("can't connect to primary server ("+connTimes+")",ioe);
                        connTimes++;
                    }
                    catch (Exception ex){
                        logger.error("something error",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                    }
                }
                // The slave receives the same two accounts in the same order as the master did.
                if (result == null){
                    connTimes = 0;
                    for (; connTimes < trytimesSC; ) {
                        try {
                            SSOClient sclient = new SSOClient();
                            result = sclient.ssoCreate(slaverSC.getHost(), slaverSC.getPort(),
                                                                slaverSC.getMethod(), clientIp, clientPort,
                                                                userIp,
                                                                pracct,
                                                                slacct,
                                                                timeoutSC*1000);
                            return result;
                        }
                        catch (IOException ioe) {
                            logger.error("can't connect to slave server ("+connTimes+")",ioe);
                            connTimes++;
                        }
                        catch (Exception ex){
                            logger.error("something error",ex);
                            result = new CResult();
                            result.setResultCode(99);
                            result.setResultMsg(CResultCode.getCnRstMsg("99"));
                            return result;
                        }
                    }
                }
        if (result == null){
            result = new CResult();
            result.setResultCode(-1);
            result.setResultMsg(CResultCode.getCnRstMsg("-1"));
        }
        return result;
    }
    
    /**
     * 向单点登录服务器提交认证请求
     * @param pracct 在主系统的账号，可选
     * @param slacct 在从系统的账号，可选
     * @param token     GUID
     * @param clientIp 接入设备IP地址，可选
     * @param clientPort 接入设备PORT地址，可选
     * @param userIp    用户IP地址，可选
     * @return : CResult
     */
    public CResult doSSO(String pracct, String slacct, String token,
                         String clientIp, int clientPort, String userIp){
             // Two-account form of doSSO: pracct, slacct and token go to the master and then, once
             // its attempts are used up on IOException, to the slave.
             CResult result = null;
                /* 初始化链接次数为0 */
                int connTimes = 0;
                /* 发送一次请求，如过发送不成功继续发送，直到发送到配置的次数限制 */
                while (connTimes < trytimesSC) {
                    try {
                        SSOClient sclient = new SSOClient();
                        
                        result = sclient.doSSO(masterSC.getHost(), masterSC.getPort(),
                                                                   masterSC.getMethod(),
                                                                   clientIp, clientPort, userIp,
                                                                   pracct, slacct, token,
                                                                   timeoutSC*1000);
                        return result;
                    }
                    catch (IOException ioe) {
                        logger.error("can't connect to primary server ("+connTimes+")",ioe);
                        connTimes++;
                    }
                    catch (Exception ex){
                        logger.error("something error",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                    }
                }
                // Slave attempts start again from zero, so trytimesSC = 2 can mean up to four
                // SSOClient calls before giving up.
                if (result == null){
                    connTimes = 0;
                    for (; connTimes < trytimesSC; ) {
                        try {
                            SSOClient sclient = new SSOClient();
                            result = sclient.doSSO(slaverSC.getHost(), slaverSC.getPort(),
                                                               slaverSC.getMethod(),
                                                               clientIp, 
                                                               clientPort, 
                                                               userIp, pracct,
                                                               slacct, token, timeoutSC*1000);
                            return result;
                        }
                        catch (IOException ioe) {
                            logger.error("can't connect to slave server ("+connTimes+")",ioe);
                            connTimes++;
                        }
                    catch (Exception ex){
                        logger.error("something error",ex);
                        result = new CResult();
                        result.setResultCode(99);
                        result.setResultMsg(CResultCode.getCnRstMsg("99"));
                        return result;
                    }
                    }
                }
        // -1 here means both servers used up their attempts on IOException, or no attempts were
        // allowed.
        if (result == null){
            result = new CResult();
            result.setResultCode(-1);
            result.setResultMsg(CResultCode.getCnRstMsg("-1"));
        }
        return result;
    }
}
