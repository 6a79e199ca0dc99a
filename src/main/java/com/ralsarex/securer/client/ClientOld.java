/*
 * Reads one properties file into shared static settings: master and slave servers for
 * authentication and for SSO, plus timeouts and retry counts. It then offers authentication and
 * SSO calls that fail over from the master server to the slave. getInstance builds the single
 * instance, and its constructor performs the first load; refreshConfig re-reads the same file into
 * the same static objects. Each call opens a fresh AuthClient or SSOClient per attempt. An
 * IOException counts as one failed attempt; any other exception stops the call with result code
 * 99. When every attempt on both servers fails, the call returns result code -1.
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

/***
 * 客户端接口
 */

public class ClientOld
{
    private static Logger logger = Logger.getLogger(ClientOld.class);
    /**
     * Created once by getInstance; later calls return it and ignore whatever confPath they pass.
     */
    private static ClientOld instance = null;
    /**
     * Directory prefix kept so refreshConfig can reload the same file; it is joined to the file
     * name with no separator, so "/etc/app/" gives "/etc/app/clientOld.properties" but "/etc/app"
     * gives "/etc/appclientOld.properties".
     */
    private static String m_confPath = "";

    private static ClientConfig masterAC = null;    // 主认证服务器配置
    private static ClientConfig slaverAC = null;    // 辅认证服务器配置
    /**
     * SSO master settings, filled from the client.sso.server.master.* keys; slaverSC below is
     * filled from the matching slaver keys.
     */
    private static ClientConfig masterSC = null;
    private static ClientConfig slaverSC = null;
    
    /**
     * Seconds, not milliseconds: each call multiplies by 1000, so a configured 5 becomes a 5000
     * passed to AuthClient.
     */
    private static int timeoutAC = 0;
    /**
     * Attempts per server, not in total: the master and then the slave each get this many, so 3
     * allows up to 6 connection attempts in doAuth.
     */
    private static int trytimesAC = 0;
    private static int timeoutSC = 0;
    private static int trytimesSC = 0;

    /**
     * Synchronized so that two threads making the first call still create only one instance and
     * load the file only once.
     */
    public static synchronized ClientOld getInstance(String confPath)
    {
        if (instance == null)
        {
            instance = new ClientOld(confPath);
        }
        
        return instance;
    }

    /***
     * construction
     * 
     * @param confPath
     *            clientOld.properties存放的目录
     */
    private ClientOld(String confPath)
    {
    	// The config holders are created before loading, so they exist even when the file cannot
    	// be read; the counts then stay at their default 0.
    	masterAC = new ClientConfig();
        slaverAC = new ClientConfig();
        masterSC = new ClientConfig();
        slaverSC = new ClientConfig();
        
        // Stored before loading, so refreshConfig can retry the same path even after a failed
        // first load.
        m_confPath = confPath;
        try
		{
			initClient(confPath);
		}
		catch (IOException ioe)
		{
			// Only IOException is caught here. The instance is still returned, and with trytimes
			// left at 0 every call skips both loops and returns -1 without connecting. A missing
			// key or bad number throws an unchecked exception, which escapes getInstance and
			// leaves instance null.
			logger.error(ioe);
		}
    }

    /***
     * 初始化配置文件
     * 
     * @param confPath
     *            配置文件的路径
     * @throws IOException
     */
    private boolean initClient(String confPath) throws IOException
    {
        // confPath must already end with a path separator, because it is concatenated directly
        // with the file name.
        String confFilename = confPath + "clientOld.properties";
        logger.debug("client configure :" + confFilename);
        InputStream in = new BufferedInputStream(new FileInputStream(
                confFilename));

        Properties p = new Properties();
        // The finally block closes the stream whether or not load succeeds, so a malformed file
        // does not leave the file handle open.
        try
        {
            p.load(in);
        }
        finally
        {
            in.close();
        }

        // Every key is required: getProperty returns null for an absent key, and trim then throws
        // NullPointerException. Fields set before the failing key keep their new values, so a
        // failed reload can leave a mix of old and new settings.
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
        
        // The four numeric settings go through Integer.parseInt; a non-numeric value throws
        // NumberFormatException, which is neither caught here nor in refreshConfig.
        timeoutAC = Integer.parseInt(p.getProperty("client.authen.server.connection.timeout").trim());
        trytimesAC = Integer.parseInt(p.getProperty("client.authen.server.connection.trytimes").trim());
        timeoutSC = Integer.parseInt(p.getProperty("client.sso.server.connection.timeout").trim());
        trytimesSC = Integer.parseInt(p.getProperty("client.sso.server.connection.trytimes").trim());

        // Success is the only path that reaches this return; failures surface as exceptions
        // instead of false.
        return true;
    }
    
	/**
	 * Reloads into the same static objects that calls in progress are reading. The result is false
	 * only on IOException; unchecked parse or missing-key errors propagate to the caller.
	 */
	public boolean refreshConfig()
	{
		boolean refreshed = false;
		try
		{
			refreshed = this.initClient(m_confPath);
		}
		catch (IOException ioe)
		{
			logger.error(ioe);
			refreshed = false;
		}
		return refreshed;
	}
    
    /***
     * 执行认证，主认证服务器从认证服务器
     * 
     * @param loginname
     * @param password
     * @param clientIp
     * @param clientPort
     * @param userIp
     * @return
     */
    public CResult doAuth(String loginname, String password, String clientIp, int clientPort, String userIp)
    {
    	// Stays null until a server answers; each answer returns directly, so null after a loop
    	// means every attempt on that server failed.
    	CResult result = null;
        SocketAddress clientAddress = null;
        int connTimes = 0;
        /** 使用主服务器 **/
        while (connTimes < trytimesAC)
        {
            try
            {
                AuthClient aclient = new AuthClient();
                // The port string is parsed on every attempt; a non-numeric port throws
                // NumberFormatException, which falls into the generic catch and returns 99 without
                // trying the slave.
                clientAddress = new InetSocketAddress(masterAC.getHost(), Integer.parseInt(masterAC.getPort()));
                result = aclient.doAuth(clientAddress, clientIp, clientPort, userIp, loginname, password, timeoutAC * 1000);
                // A result that needs a further challenge is tagged 1 so the caller can pass
                // server = 1 to doAgainChallenge and continue with the same master server.
                if (result.isAgain())
                    result.setServer(1);
                return result;
            }
            catch(IOException ioe)
            {
            	logger.error("can't connect to primary server (" + connTimes + ")", ioe);
            	// Only connection-level IOException advances the counter; the loop then retries
            	// the same master address.
            	connTimes ++;
            }
            catch(Exception ex)
            {
            	// Any non-IO failure is treated as final: the call returns 99 immediately and the
            	// slave is not tried.
            	logger.error("something error", ex);
            	result = new CResult();
            	result.setResultCode(99);
            	result.setResultMsg(CResultCode.getCnRstMsg("99"));
            	return result;
            }
        }

        /**
         * 主服务器不可用返回null 使用从服务器
         */
        if (result == null)
        {
        	// The counter is reset so the slave gets its own full set of trytimesAC attempts.
        	connTimes = 0;
            while (connTimes < trytimesAC)
            {
                try
                {
                    clientAddress = new InetSocketAddress(slaverAC.getHost(),
                            Integer.parseInt(slaverAC.getPort()));
                    AuthClient aclient = new AuthClient();
                    result = aclient.doAuth(clientAddress, clientIp, clientPort, userIp, loginname, password, timeoutAC * 1000);
                    // Tagged 2 so a follow-up doAgainChallenge goes to the slave that issued the
                    // challenge.
                    if (result.isAgain())
                        result.setServer(2);
                    return result;
                }
                catch (IOException ioe)
                {
                	logger.error("can't connect to slave server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
                catch(Exception ex)
                {
                	logger.error("something error", ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        // Reached when no attempt on either server connected; code -1 distinguishes this from the
        // 99 returned for non-IO errors.
        if (result == null)
		{
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
        return result;
    }

    /***
     * 继续认证：按server选择主认证服务器或从认证服务器
     * 
     * @param loginname
     * @param password
     * @param clientIp
     * @param clientPort
     * @param userIp
     * @param server
     * @param session
     * @return
     */
    public CResult doAgainChallenge(String loginname, String password, String clientIp, int clientPort, String userIp, int server, String session)
    {
    	// Continues a challenge on the single server named by server, without failing over. A
    	// value other than 1 or 2 (for example 0) skips both branches and returns -1.
    	logger.info("start again challenge");
    	CResult result = null;
        SocketAddress clientAddress = null;

        if (1 == server)
        {
        	int connTimes = 0;
            while (connTimes < trytimesAC)
            {
                try
                {
                	logger.debug("主服务器第" + (connTimes + 1) + "尝试....");
                	AuthClient aclient = new AuthClient();
                    clientAddress = new InetSocketAddress(masterAC.getHost(), Integer.parseInt(masterAC.getPort()));
                    logger.debug("master host:" + masterAC.getHost() + "port :" + masterAC.getPort());
                    // The session from the earlier result is passed through unchanged, along with
                    // the same credentials and timeout.
                    result = aclient.doAgainChallenge(clientAddress, clientIp, clientPort, userIp, loginname, password, session, timeoutAC * 1000);
                    // The result is tagged again with the same server number, so a chain of
                    // challenges stays on one server.
                    if (result.isAgain())
                        result.setServer(1);
                    return result;
                }
                catch (IOException ioe)
                {
                	logger.error("can't connect to primary server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
                catch(Exception ex)
                {
                	logger.error("something error ... " + ex.getMessage(), ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        else if (2 == server)
        {
        	int connTimes = 0;
            while (connTimes < trytimesAC)
            {
                try
                {
                	logger.debug("从服务器第" + (connTimes + 1) + "尝试....");
                	// The slave branch uses the same retry count and timeout as the master branch;
                	// only the address and server tag differ.
                	clientAddress = new InetSocketAddress(slaverAC.getHost(), Integer.parseInt(slaverAC.getPort()));
                    logger.debug("slaver host:" + slaverAC.getHost() + "port :" + slaverAC.getPort());
                    AuthClient aclient = new AuthClient();
                    result = aclient.doAgainChallenge(clientAddress, clientIp, clientPort, userIp, loginname,password, session, timeoutAC * 1000);
                    if (result.isAgain())
                        result.setServer(2);
                    return result;
                }
                catch (IOException ioe)
                {
                	logger.error("can't connect to slave server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
                catch(Exception ex)
                {
                	logger.error("something error ... ", ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        // Also covers a trytimesAC of 0 or less, where neither loop runs and result stays null.
        if (result == null)
		{
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
        return result;
    }

    /**
     * Same master-then-slave pattern as doAuth, but it uses the SSO settings and counts and does
     * not tag results with a server number. Host, port and method are handed to SSOClient as
     * strings, not as a SocketAddress.
     */
    public CResult ssoCreate(String loginname, String clientIp, int clientPort, String userIp)
    {
    	CResult result = null;
        int connTimes = 0;
        // Governed by trytimesSC and timeoutSC, which are independent of the authentication
        // settings.
        while (connTimes < trytimesSC)
        {
        	try
            {
            	SSOClient sclient = new SSOClient();
            	// timeoutSC is in seconds; multiplying by 1000 gives, for example, 10000 for a
            	// configured 10.
            	result = sclient.ssoCreate(masterSC.getHost(), masterSC.getPort(), masterSC.getMethod(), clientIp, clientPort, userIp, loginname, timeoutSC * 1000);
            	return result;
            }
        	catch (IOException ioe)
            {
            	logger.error("can't connect to primary server (" + connTimes + ")", ioe);
            	connTimes ++;
            }
        	catch(Exception ex)
            {
            	logger.error("something error", ex);
            	result = new CResult();
            	result.setResultCode(99);
            	result.setResultMsg(CResultCode.getCnRstMsg("99"));
            	return result;
            }
        }
        if (result == null)
        {
        	// Reset so the SSO slave also gets the full trytimesSC attempts.
        	connTimes = 0;
            while (connTimes < trytimesSC)
            {
            	try
                {
            		SSOClient sclient = new SSOClient();
                	result = sclient.ssoCreate(slaverSC.getHost(), slaverSC.getPort(), slaverSC.getMethod(), clientIp, clientPort, userIp, loginname, timeoutSC * 1000);
                	return result;
                }
            	catch (IOException ioe)
                {
                	logger.error("can't connect to slave server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
            	catch(Exception ex)
                {
                	logger.error("something error", ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        // Code -1 when neither SSO server could be reached.
        if (result == null)
		{
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
        return result;
    }

    /**
     * Same failover as ssoCreate; only the token is added to the request sent to SSOClient.doSSO.
     */
    public CResult doSSO(String loginname, String token, String clientIp, int clientPort, String userIp)
    {
    	CResult result = null;
        int connTimes = 0;
        while (connTimes < trytimesSC)
        {
        	try
            {
            	SSOClient sclient = new SSOClient();
            	// A new SSOClient is built on each attempt, so no connection state carries over
            	// between retries.
            	result = sclient.doSSO(masterSC.getHost(), masterSC.getPort(), masterSC.getMethod(), clientIp, clientPort, userIp, loginname, token,timeoutSC * 1000);
            	return result;
            }
        	catch (IOException ioe)
            {
            	logger.error("can't connect to primary server (" + connTimes + ")", ioe);
            	connTimes ++;
            }
        	catch(Exception ex)
            {
            	logger.error("something error", ex);
            	result = new CResult();
            	result.setResultCode(99);
            	result.setResultMsg(CResultCode.getCnRstMsg("99"));
            	return result;
            }
        }
        if (result == null)
        {
        	connTimes = 0;
            while (connTimes < trytimesSC)
            {
            	try
                {
            		SSOClient sclient = new SSOClient();
                	result = sclient.doSSO(slaverSC.getHost(), slaverSC.getPort(), slaverSC.getMethod(), clientIp, clientPort, userIp, loginname, token, timeoutSC * 1000);
                	return result;
                }
            	catch (IOException ioe)
                {
                	logger.error("can't connect to slave server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
            	catch(Exception ex)
                {
                	logger.error("something error", ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        if (result == null)
		{
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
        return result;
    }

    /**
     * This overload takes two account names; Java tells it apart from the four-parameter ssoCreate
     * by argument count, since both begin with String parameters.
     */
    public CResult ssoCreate(String pracct, String slacct, String clientIp, int clientPort, String userIp)
    {
    	CResult result = null;
        int connTimes = 0;
        while (connTimes < trytimesSC)
        {
        	try
            {
            	SSOClient sclient = new SSOClient();
            	// Both account names are forwarded in order, pracct then slacct, ahead of the
            	// timeout.
            	result = sclient.ssoCreate(masterSC.getHost(), masterSC.getPort(), masterSC.getMethod(), clientIp, clientPort, userIp, pracct, slacct, timeoutSC * 1000);
            	return result;
            }
        	catch (IOException ioe)
            {
            	logger.error("can't connect to primary server (" + connTimes + ")", ioe);
            	connTimes ++;
            }
        	catch(Exception ex)
            {
            	logger.error("something error", ex);
            	result = new CResult();
            	result.setResultCode(99);
            	result.setResultMsg(CResultCode.getCnRstMsg("99"));
            	return result;
            }
        }
        if (result == null)
        {
        	connTimes = 0;
            while (connTimes < trytimesSC)
            {
            	try
                {
            		SSOClient sclient = new SSOClient();
                	// The slave request carries the same account pair, so a retry on the slave is
                	// the same request as on the master.
                	result = sclient.ssoCreate(slaverSC.getHost(), slaverSC.getPort(), slaverSC.getMethod(), clientIp, clientPort, userIp, pracct, slacct, timeoutSC * 1000);
                	return result;
                }
            	catch (IOException ioe)
                {
                	logger.error("can't connect to slave server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
            	catch(Exception ex)
                {
                	logger.error("something error", ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        if (result == null)
		{
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
        return result;
    }

    /**
     * This six-parameter overload adds slacct before the token; a call with five arguments
     * resolves to the loginname version instead.
     */
    public CResult doSSO(String pracct, String slacct, String token, String clientIp, int clientPort, String userIp)
    {
    	CResult result = null;
        int connTimes = 0;
        while (connTimes < trytimesSC)
        {
        	try
            {
            	SSOClient sclient = new SSOClient();
            	// The token follows the account pair in the SSOClient call, mirroring the argument
            	// order of this method.
            	result = sclient.doSSO(masterSC.getHost(), masterSC.getPort(), masterSC.getMethod(), clientIp, clientPort, userIp, pracct, slacct, token,timeoutSC * 1000);
            	return result;
            }
        	catch (IOException ioe)
            {
            	logger.error("can't connect to primary server (" + connTimes + ")", ioe);
            	connTimes ++;
            }
        	catch(Exception ex)
            {
            	logger.error("something error", ex);
            	result = new CResult();
            	result.setResultCode(99);
            	result.setResultMsg(CResultCode.getCnRstMsg("99"));
            	return result;
            }
        }
        if (result == null)
        {
        	connTimes = 0;
            while (connTimes < trytimesSC)
            {
            	try
                {
            		SSOClient sclient = new SSOClient();
                	// Reached only after every master attempt failed with IOException; any other
                	// error would already have returned 99.
                	result = sclient.doSSO(slaverSC.getHost(), slaverSC.getPort(), slaverSC.getMethod(), clientIp, clientPort, userIp, pracct, slacct, token, timeoutSC * 1000);
                	return result;
                }
            	catch (IOException ioe)
                {
                	logger.error("can't connect to slave server (" + connTimes + ")", ioe);
                	connTimes ++;
                }
            	catch(Exception ex)
                {
                	logger.error("something error", ex);
                	result = new CResult();
                	result.setResultCode(99);
                	result.setResultMsg(CResultCode.getCnRstMsg("99"));
                	return result;
                }
            }
        }
        // Code -1 after trytimesSC failed attempts on the master and as many on the slave.
        if (result == null)
		{
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
        return result;
    }
}
