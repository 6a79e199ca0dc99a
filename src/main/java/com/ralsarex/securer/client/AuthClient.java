/*
 * Builds authentication messages, sends each over its own short-lived socket, and turns the
 * server's reply into a CResult. doAuth sends an initial request. If the server answers with a
 * result, that result is returned. If it answers with a challenge, doAuth answers every fixed,
 * dynamic or third-party challenge from the single password string and sends that response. When
 * the server challenges yet again, the returned CResult carries the again flag and the session id,
 * which the caller hands to doAgainChallenge together with the SMS password.
 */
package com.ralsarex.securer.client;

import com.ralsarex.securer.lcap.AppTarget;
import com.ralsarex.securer.lcap.AuthMessageParser;
import com.ralsarex.securer.lcap.AuthenChallenge;
import com.ralsarex.securer.lcap.AuthenMessage;
import com.ralsarex.securer.lcap.AuthenRequest;
import com.ralsarex.securer.lcap.AuthenResponse;
import com.ralsarex.securer.lcap.AuthenResult;
import com.ralsarex.securer.lcap.Challenge;
import com.ralsarex.securer.lcap.DynamicPwdChallenge;
import com.ralsarex.securer.lcap.DynamicPwdResponse;
import com.ralsarex.securer.lcap.FixedPwdChallenge;
import com.ralsarex.securer.lcap.FixedPwdResponse;
import com.ralsarex.securer.lcap.ID;
import com.ralsarex.securer.lcap.MalformedRequestException;
import com.ralsarex.securer.lcap.ThirdPartyAfterFiexedPwdResponse;
import com.ralsarex.securer.lcap.ThirdPartyAfterFixedPwdChallenge;
import com.ralsarex.securer.lcap.UserLocation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 功能：<br>引入客户端接口，完成单点登录认证、应用认证挑战、挑战应答相关功能。<br>
 *      一次认证请求，可因认证方式和策略关联的不同，有可能产生一次或多次认证子请求。<br>
 *      
 * 应用范围：单点登录、应用认证、二次认证<br>
 *
 */
public class AuthClient {
    private static Logger logger = Logger.getLogger(AuthClient.class);

    /**
     * 
     * 功能：短连接通讯方式方案<br>
     */
    private AuthenMessage sendAuthenRequest(SocketAddress clientAddress, AuthenMessage message, int timeout) throws MalformedRequestException, IOException {
        DataOutputStream dos = null;
        InputStream ins = null;
        
        AuthenMessage msg = null;
        // The message is serialized to XML and written using the platform default charset from
        // getBytes(), with no length prefix; the reply is read back on the same socket.
        String dataMsg = message.toXMLString();
        logger.debug("send authen message, type:" + message.getMessageType());
        Socket socket = new Socket();
        // The timeout bounds only this connection attempt. A connect failure is thrown before the
        // try block, so it reaches the caller without being logged here.
        socket.connect(clientAddress,timeout);
        try{
            dos = new DataOutputStream(socket.getOutputStream());
            dos.write(dataMsg.getBytes());
            
            ins = socket.getInputStream();
            // The parser consumes one message from the stream and decides its concrete subtype,
            // which doAuth and doAgainChallenge later branch on.
            msg = AuthMessageParser.parserAuthenMsg(ins);
            logger.debug("recieve xml:" + msg.toXMLString());
            
        }catch(IOException ioe){
            logger.error(ioe.getMessage(),ioe);
            throw ioe;
        }finally{
            // Runs on success, on IOException, and on a MalformedRequestException from the parser,
            // so a connected socket is closed whichever way the call ends.
            if(socket.isConnected()){
               socket.close();
            }
        }
        return msg;
    }
    /**
     * 
     * 功能：认证请求。<br>
     *      一次认证请求，可因认证方式和策略关联的不同，有可能产生一次或多次认证子请求。<br>
     *      例如，采用静态密码，经常会需要用户输入动态口令。<br>
     * @param serverAddress 认证服务器地址 例如: 192.168.1.23:3413
     * @param clientIP 申请认证应用的IP地址 例如: 192.168.1.12
     * @param clientPort 申请认证应用的端口 注意:填写0或负数,认证服务器不验证应用目标地址
     * @param userIP 用户的客户端IP地址 例如: 192.168.1.13
     * @param username 用户登录名
     * @param loginPasswd 用户登录密码，包含固定密码和动态密码，固定密码在前动态密码在后。
     * @param timeout
     * @return ClientResult
     * @throws IOException 
     * @throws MalformedRequestException 
     */
public synchronized CResult doAuth(SocketAddress serverAddress, String clientIP, int clientPort,
            String userIP, String username, 
            String loginPasswd, int timeout) throws IOException,MalformedRequestException{
        // Both password parts start empty, so any part the split below does not assign is sent as
        // an empty string.
        String fixedpasswd = "";
        String dynpasswd = "";
        CResult result = null;
        
        AuthenRequest request = new AuthenRequest();
        ID id = new ID();
        id.setType("name");
        id.setIdValue(username);
        request.setId(id);
        AppTarget target = new AppTarget();
        target.setHostName("application");
        target.setIpAddr(clientIP);
        // With a zero or negative port the target's port is left unset rather than sent as that
        // value.
        if(clientPort>0){
            target.setPort(clientPort);
        }
        target.setProtocol("ssl");
        
        request.setTarget(target);
        com.ralsarex.securer.lcap.Client client = new com.ralsarex.securer.lcap.Client();
        client.setIpAddr(clientIP);
        client.setHostName("authen_client");
        client.setTypeVersion("2.0");
        client.setClientType("api-java");
        client.setComment("authen_client");
        
        request.setClient(client);
        UserLocation loc = new UserLocation();
        loc.setHostName("useraddress");
        loc.setIpAddr(userIP);
        request.setLocation(loc);
        /*
         * 发送数据，并获取应答.
         */
        AuthenMessage msg = sendAuthenRequest(serverAddress,request,timeout);
        // Type 3 is a final result and type 2 a challenge. For any other type, result stays null
        // and null is returned.
        if (msg.getMessageType() == 3) {
            AuthenResult authenResult = (AuthenResult) msg;
            result = new CResult();
            result.setUsername(username);
            // The code is parsed as an int, so a non-numeric code throws NumberFormatException. An
            // unknown code gives a null message.
            result.setResultCode(Integer.parseInt(authenResult.getResult().getCode()));
            result.setResultMsg(CResultCode.getCnRstMsg(authenResult.getResult().getCode()));
            
        } else if (msg.getMessageType() == 2) {/*状态为挑战，则未通过*/
            AuthenResponse response = new AuthenResponse();
            AuthenChallenge challenge = (AuthenChallenge) msg;
            response.setId(challenge.getId());
            response.setSessionId(challenge.getSessionId());
            response.setClient(client);
            response.setLocation(loc);
            // With more than one challenge, the last six characters are taken as the dynamic
            // password. For example, "secret123456" has length 12, so split is 6, giving fixed
            // "secret" and dynamic "123456". A string of six characters or fewer is used whole for
            // both parts.
            if(challenge.getChallenges().size()>1) {
                int length = loginPasswd.length();
                if (length>6) {
                    int split = length - 6;
                    fixedpasswd = loginPasswd.substring(0, split);
                    dynpasswd = loginPasswd.substring(split);
                }else {
                    fixedpasswd = loginPasswd;
                    dynpasswd = loginPasswd;
                }
            } else {
                // With a single challenge, the whole string becomes the fixed password and
                // dynpasswd stays empty.
                fixedpasswd = loginPasswd;
            }
            /*组装认证挑战的应答消息*/
            for(Iterator it = challenge.getChallenges().iterator();it.hasNext(); ) {
                Challenge c = (Challenge)it.next();
                // This check uses exact class equality, so a subclass of FixedPwdChallenge or
                // DynamicPwdChallenge matches neither branch. The third-party check below uses
                // instanceof instead.
                if (c.getClass() == FixedPwdChallenge.class) {
                    FixedPwdChallenge fc = (FixedPwdChallenge) c;
                    FixedPwdResponse resp = new FixedPwdResponse();
                    resp.setAuthNumber(fc.getAuthNumber());
                    resp.setPassword(fixedpasswd);
                    response.addResponse(resp);
                    
                    continue;
                }
                if (c.getClass() == DynamicPwdChallenge.class) {
                    DynamicPwdChallenge dc = (DynamicPwdChallenge) c;
                    DynamicPwdResponse resp = new DynamicPwdResponse();
                    resp.setAuthNumber(dc.getAuthNumber());
                    resp.setPassword(dynpasswd);
                    // The challenge's own type and challenge text are echoed back with the
                    // password.
                    resp.setType(dc.getType());
                    resp.setChallenge(dc.getChallenge());
                    response.addResponse(resp);
                    
                    continue;
                }
                if (c instanceof ThirdPartyAfterFixedPwdChallenge){
                    ThirdPartyAfterFixedPwdChallenge thirdChallenge = (ThirdPartyAfterFixedPwdChallenge) c;
                    ThirdPartyAfterFiexedPwdResponse resp =new ThirdPartyAfterFiexedPwdResponse();
                    resp.setAuthNumber(thirdChallenge.getAuthNumber());
                    resp.setPassword(fixedpasswd);
                    response.addResponse(resp);
                }
            }
            /*发送挑战应答，并获取应答*/ 
            msg = sendAuthenRequest(serverAddress,response,timeout);
            
            // The result is created before the reply type is checked, so a reply that is neither a
            // result nor a challenge returns a CResult with only its defaults set.
            result = new CResult();
            if (msg instanceof AuthenResult) {
                AuthenResult authenResult = (AuthenResult) msg;
                result.setUsername(username);
                result.setResultCode(Integer.parseInt(authenResult.getResult().getCode()));
                result.setResultMsg(CResultCode.getCnRstMsg(authenResult.getResult().getCode()));
                // The third-party flag is copied only on this path, not for a result returned
                // directly from the first request.
                result.setThirdParty(authenResult.isThirdParty());
            } else if (msg instanceof AuthenChallenge) {
                AuthenChallenge cha = (AuthenChallenge) msg;
                result.setUsername(cha.getId().getIdValue());
                result.setAgain(true);
                // The challenge type is always reported as "smscha", whatever the new challenge
                // contains. The session id lets doAgainChallenge continue the same server session.
                result.setChaType("smscha");
                result.setSession(cha.getSessionId());
            }
        }
        return result;
    }
    /**
     * 
     * 功能：执行二次短信挑战后的应答，只验证动态口令，不验证固定密码。<br>
     * @param serverAddress 认证服务器地址 例如: 192.168.1.23:3413
     * @param clientIP 申请认证应用的IP地址 例如: 192.168.1.12
     * @param clientPort 申请认证应用的端口 注意:填写0或负数,认证服务器不验证应用目标地址
     * @param userIP 用户的客户端IP地址 例如: 192.168.1.13
     * @param username 用户登录名
     * @param loginPasswd 用户登录密码，为二次短信应答密码。
     * @param session
     * @return ClientResult
     * @throws IOException 
     * @throws MalformedRequestException 
     */
public synchronized CResult doAgainChallenge(SocketAddress serverAddress, String clientIP, int clientPort,
            String userIP, String username, 
            String loginPasswd, String session, int timeout) throws IOException, MalformedRequestException {
        // Builds a challenge response directly, without an initial request. Continuity with the
        // earlier exchange rests entirely on the session argument.
        AuthenResponse response = new AuthenResponse();
        ID id = new ID();
        id.setType("name");
        id.setIdValue(username);
        response.setId(id);
        com.ralsarex.securer.lcap.Client client = new com.ralsarex.securer.lcap.Client();
        client.setIpAddr(clientIP);
        client.setHostName("authen_client");
        client.setTypeVersion("2.0");
        client.setClientType("api-java");
        client.setComment("authen_client");
        response.setClient(client);
        UserLocation loc = new UserLocation();
        loc.setHostName("useraddress");
        loc.setIpAddr(userIP);
        response.setLocation(loc);
        // The message type is set explicitly here, whereas doAuth leaves the response's type as
        // constructed.
        response.setMessageType(1);
        response.setSessionId(session);
        DynamicPwdResponse rsp = new DynamicPwdResponse();
        // A single SMS dynamic-password answer is sent with authentication number 1 and an empty
        // challenge text, so the server checks only this password.
        rsp.setAuthNumber(1);
        rsp.setPassword(loginPasswd);
        rsp.setType("smscha");
        rsp.setChallenge("");
        List rspList = new ArrayList();
        rspList.add(rsp);
        
        response.setResponses(rspList);  
        /*执行二次短信挑战应答*/
        AuthenMessage msg = sendAuthenRequest(serverAddress,response,timeout);
        CResult result = new CResult();
        // Unlike doAuth, a reply that is neither a result nor a challenge is mapped to code 99
        // rather than left with defaults.
        if (msg instanceof AuthenResult) {
            AuthenResult rst = (AuthenResult) msg;
            result.setResultCode(Integer.parseInt(rst.getResult().getCode()));
            result.setResultMsg(CResultCode.getCnRstMsg(rst.getResult().getCode()));
            result.setUsername(username);
        } else if (msg instanceof AuthenChallenge) {
            AuthenChallenge cha = (AuthenChallenge) msg;
            // The username is taken from the server's ID rather than from the argument, and the
            // session is refreshed for a further call.
            result.setUsername(cha.getId().getIdValue());
            result.setAgain(true);
            result.setChaType("smscha");
            result.setSession(cha.getSessionId());
        } else {
            result.setResultCode(99);
            result.setResultMsg(CResultCode.getCnRstMsg("99"));
            result.setUsername(username);
        } 
        return result;
    }
 
}
