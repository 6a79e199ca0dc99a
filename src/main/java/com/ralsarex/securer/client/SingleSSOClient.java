/*
 * Wraps SSOClient with fixed server settings and a retry policy. The constructor reads the server
 * address and transport from a ClientConfig in a map, plus optional timeout and retry counts that
 * fall back to defaults. Each public method creates a new SSOClient for every attempt and passes
 * along the stored host, port, method and timeout. Only IOException triggers another attempt; any
 * other exception returns code 99 at once, and using up all attempts returns code -1.
 */
package com.ralsarex.securer.client;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class SingleSSOClient {
	private static final Logger LOGGER = Logger.getLogger(SingleSSOClient.class);
	
	private ClientConfig ssoClientConfig;
	/**
	 * Passed as the timeout argument of every SSOClient call.
	 */
	private int timeoutMs;
	/**
	 * Maximum number of attempts per call; zero or a negative value means no attempt is made and
	 * the result is -1 immediately.
	 */
	private int tryTimes;
	
	//构造函数参数map的key值
	public static final String KEY_CLIENT_CONFIG = ClientConfig.class.getName();
	public static final String KEY_TIMEOUT_MS = "timeoutMs";
	public static final String KEY_TRY_TIMES = "tryTimes";

	/**
	 * Defaults apply when the map lacks a value or holds one that does not parse as an int: 30000
	 * ms and 3 attempts.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
	public static final int DEFAULT_TRY_TIMES = 3;
	
	/**
	 * 构造函数
	 * @param confMap 必须包含键KEY_CLIENT_CONFIG，对应值为ClientConfig对象
	 */
	public SingleSSOClient(Map<String,Object> confMap) {
		// A null or empty map is rejected, as is one without a ClientConfig under
		// KEY_CLIENT_CONFIG, which is the fully qualified class name of ClientConfig.
		if (confMap == null || confMap.size() < 1) {
			throw new RuntimeException("参数map不能为空");
		}
		Object clientConfigObj = confMap.get(KEY_CLIENT_CONFIG);
		if (clientConfigObj == null || !(clientConfigObj instanceof ClientConfig)) {
			throw new RuntimeException("参数map必须包含ClientConfig对象");
		}
		ssoClientConfig = (ClientConfig)clientConfigObj;
		// Values pass through String.valueOf, so the Integer 5000 and the string "5000" both give
		// 5000. A missing key becomes the text "null", which fails to parse and yields the default
		// 30000.
		timeoutMs = parseInt(String.valueOf(confMap.get(KEY_TIMEOUT_MS)), DEFAULT_TIMEOUT_MS);
		tryTimes = parseInt(String.valueOf(confMap.get(KEY_TRY_TIMES)), DEFAULT_TRY_TIMES);
	}
	
	//转换字符串成整型数，若转换异常，返回默认值
	private int parseInt(String intStr, int defaultInt) {
		// Any exception, such as from a null or non-numeric string, is swallowed and the default
		// is returned.
		int intVal = defaultInt;
		try {
			intVal = Integer.parseInt(intStr);
		} catch (Exception ex) {}
		return intVal;
	}
	
	/**
	 * 使用sso生成token
	 * @param loginname 客戶登录帐号
	 * @param clientIp 客户端IP
	 * @param clientPort 客户端端口
	 * @param userIp 客戶登录IP
	 * @return 指定登录帐号的token
	 */
	public CResult ssoCreate(String loginname, String clientIp, int clientPort, String userIp) {
		CResult result = null;
		// The counter advances only in the IOException handler, so with tryTimes 3, three
		// connection failures are logged as attempts 0, 1 and 2 before the loop ends. Any result
		// SSOClient returns, including its own code 99, ends the loop at once.
		for (int connTimes = 0; connTimes < tryTimes; ) {
			try {
				//同步方法的应用实例 
				SSOClient sclient = new SSOClient();
				result = sclient.ssoCreate(ssoClientConfig.getHost(), 
											ssoClientConfig.getPort(), ssoClientConfig.getMethod(), 
											clientIp, clientPort, userIp, 
											loginname, timeoutMs);
				return result;		
			} catch (IOException ioe) {
				// IOException here also covers RemoteException and MalformedURLException from the
				// web-service path, so those are retried as well.
				LOGGER.error("can't connect to sso server (" + connTimes + ")", ioe);
				connTimes++;
				continue;
			} catch (Exception ex) {
				// Failures other than I/O, such as a non-numeric port or result code or an XML
				// error, are not retried and map to code 99.
				LOGGER.error("something error", ex);
				result = new CResult();
				result.setResultCode(99);
				result.setResultMsg(CResultCode.getCnRstMsg("99"));
				return result;
			}
		}//~for
		
		// Reached only when every attempt threw IOException or tryTimes is not positive; code -1
		// sets this case apart from 99.
		if (result == null) {
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
		return result;
	}
	
	/**
	 * 验证token
	 * @param loginname 客戶登录帐号
	 * @param token 目标token
	 * @param clientIp 客户端IP
	 * @param clientPort 客户端端口
	 * @param userIp 客戶登录IP
	 * @return 帐号和token关联的验证结果
	 */
	public CResult doSSO(String loginname, String token, String clientIp, int clientPort, String userIp) {
		// Uses the same retry scheme as ssoCreate; the token is passed to SSOClient.doSSO as its
		// password and so travels as the login request's ticket.
		CResult result = null;
		for (int connTimes = 0; connTimes < tryTimes; ) {
			try {
				SSOClient sclient = new SSOClient();
				result = sclient.doSSO(ssoClientConfig.getHost(), 
									ssoClientConfig.getPort(), ssoClientConfig.getMethod(), 
									clientIp, clientPort, userIp, 
									loginname, token, timeoutMs);
				return result;
			} catch (IOException ioe) {
				LOGGER.error("can't connect to sso server (" + connTimes + ")", ioe);
				connTimes++;
				continue;
			} catch (Exception ex) {
				LOGGER.error("something error", ex);
				result = new CResult();
				result.setResultCode(99);
				result.setResultMsg(CResultCode.getCnRstMsg("99"));
				return result;
			}
		}//~for
		if (result == null) {
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
		return result;
	}
	
	/**
	 * 使用sso生成token
	 * @param pracct 客戶原帐号
	 * @param slacct 客戶特权帐号
	 * @param clientIp 客户端IP
	 * @param clientPort 客户端端口
	 * @param userIp 客戶登录IP
	 * @return 指定登录帐号的token
	 */
	public CResult ssoCreate(String pracct, String slacct, String clientIp, int clientPort, String userIp) {
		// Two-account variant of the retry wrapper; SSOClient joins the accounts with "@@" when
		// both are non-empty.
		CResult result = null;
		for (int connTimes = 0; connTimes < tryTimes; ) {
			try {
				//同步方法的应用实例 
				SSOClient sclient = new SSOClient();
				result = sclient.ssoCreate(ssoClientConfig.getHost(), 
											ssoClientConfig.getPort(), ssoClientConfig.getMethod(), 
											clientIp, clientPort, userIp,
											pracct, slacct, timeoutMs);
				return result;		
			} catch (IOException ioe) {
				LOGGER.error("can't connect to sso server (" + connTimes + ")", ioe);
				connTimes++;
				continue;
			} catch (Exception ex) {
				LOGGER.error("something error", ex);
				result = new CResult();
				result.setResultCode(99);
				result.setResultMsg(CResultCode.getCnRstMsg("99"));
				return result;
			}
		}//~for
		
		if (result == null) {
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
		return result;
	}
	
	/**
	 * 验证token
	 * @param pracct 客戶原帐号
	 * @param slacct 客戶特权帐号
	 * @param token 目标token
	 * @param clientIp 客户端IP
	 * @param clientPort 客户端端口
	 * @param userIp 客戶登录IP
	 * @return 帐号和token关联的验证结果
	 */
	public CResult doSSO(String pracct, String slacct, String token, String clientIp, int clientPort, String userIp) {
		// Two-account token check, with the same retry and error mapping as the single-name doSSO.
		CResult result = null;
		for (int connTimes = 0; connTimes < tryTimes; ) {
			try {
				SSOClient sclient = new SSOClient();
				result = sclient.doSSO(ssoClientConfig.getHost(), 
									ssoClientConfig.getPort(), ssoClientConfig.getMethod(), 
									clientIp, clientPort, userIp, 
									pracct, slacct, token, timeoutMs);
				return result;
			} catch (IOException ioe) {
				LOGGER.error("can't connect to sso server (" + connTimes + ")", ioe);
				connTimes++;
				continue;
			} catch (Exception ex) {
				LOGGER.error("something error", ex);
				result = new CResult();
				result.setResultCode(99);
				result.setResultMsg(CResultCode.getCnRstMsg("99"));
				return result;
			}
		}//~for
		if (result == null) {
			result = new CResult();
			result.setResultCode(-1);
			result.setResultMsg(CResultCode.getCnRstMsg("-1"));
		}
		return result;
	}
}
