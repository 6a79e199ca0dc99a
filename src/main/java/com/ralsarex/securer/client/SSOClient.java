/*
 * Sends single sign-on requests to an SSO server over either a raw TCP socket or a SOAP web
 * service, and turns the reply into a CResult. The public ssoCreate and doSSO methods build an
 * SSOPortalRequest (no ticket) or an SSOLoginRequest (ticket set to the password). They then pick
 * the transport from the method string and map the server's SSOResult code into a CResult, using
 * code 99 when no reply is obtained. One family of overloads takes a single login name; the other
 * combines a primary and a secondary account into one id. The web-service path wraps the request
 * XML as Base64 inside an AuthenReq envelope and unwraps the Base64 BODY of the reply before
 * parsing.
 */
package com.ralsarex.securer.client;

import com.ralsarex.fa.ssoserver.lsso.Client;
import com.ralsarex.fa.ssoserver.lsso.ID;
import com.ralsarex.fa.ssoserver.lsso.MalformedMsgException;
import com.ralsarex.fa.ssoserver.lsso.MsgBeanToXMLException;
import com.ralsarex.fa.ssoserver.lsso.Result;
import com.ralsarex.fa.ssoserver.lsso.SSOLoginRequest;
import com.ralsarex.fa.ssoserver.lsso.SSOMessage;
import com.ralsarex.fa.ssoserver.lsso.SSOMessageParser;
import com.ralsarex.fa.ssoserver.lsso.SSOPortalRequest;
import com.ralsarex.fa.ssoserver.lsso.SSOResult;
import com.ralsarex.fa.ssoserver.lsso.UserLocation;
import com.ralsarex.securer.sso.net.WorkServiceSoapBindingStub;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis.client.Service;
import org.apache.axis.encoding.Base64;
import org.apache.log4j.Logger;

public class SSOClient {
	private static Logger logger = Logger.getLogger(SSOClient.class);
	

	
	/**
	 * 生成token
	 * 
	 * @param host
	 * @param port
	 * @param method
	 *            伺服器方法，webservice/tcp
	 * @param clientIP
	 * @param clientPort
	 * @param userIP
	 * @param loginname
	 * @param timeout
	 * @return CResult 返回结构，sso伺服器无响应时返回码为99
	 * @throws MalformedMsgException
	 * @throws MsgBeanToXMLException
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws XMLStreamException
	 */
	public synchronized CResult ssoCreate(String host, String port, String method, String clientIP, int clientPort,
			String userIP, String loginname, int timeout) throws MalformedMsgException, MsgBeanToXMLException,
			IOException, NumberFormatException, XMLStreamException {

		// The portal request carries no ticket; the id is always typed as a name and holds the
		// login name unchanged.
		SSOPortalRequest request = new SSOPortalRequest();
		ID id = new ID();
		id.setType("name");
		id.setIdValue(loginname);
		request.setId(id);

		Client c = new Client();
		c.setIpAddress(clientIP);
		c.setPort(clientPort);

		UserLocation loc = new UserLocation();
		loc.setIpAddress(userIP);

		request.setClient(c);
		request.setUserLocation(loc);

		SSOMessage msg = null;
		// Only the exact strings "tcp" and "webservice" select a transport; any other value,
		// including null, sends nothing and leaves msg null, which yields code 99 below.
		// Integer.parseInt on the port throws NumberFormatException for a non-numeric port before
		// any connection is tried.
		if ("tcp".equals(method)) {
			msg = sendAuthenRequestByTCP(new InetSocketAddress(host, Integer.parseInt(port)), request,
					timeout);
		} else if ("webservice".equals(method)) {
			msg = sendAuthenRequestByWS(host, Integer.parseInt(port), request, timeout);
		}

		CResult result = new CResult();
		if (msg != null) {
			// Any reply is cast to SSOResult; its code is a numeric string, so "0" becomes 0,
			// while a non-numeric code throws NumberFormatException to the caller.
			SSOResult ssoResult = (SSOResult) msg;
			Result rt = ssoResult.getResult();
			result.setResultCode(Integer.parseInt(rt.getCode()));
			result.setUsername(loginname);
			result.setTicket(ssoResult.getTicket());
			result.setResultMsg(CResultCode.getCnRstMsg(rt.getCode()));
		} else {
			// Code 99 stands for no reply: the TCP exchange failed after connecting, read nothing,
			// or the method string matched neither transport.
			result.setResultCode(99);
			result.setUsername(loginname);
			result.setResultMsg(CResultCode.getCnRstMsg("99"));
		}
		return result;
	}

	/**
	 * 登录
	 * 
	 * @param host
	 * @param port
	 * @param method
	 *            伺服器方法，webservice/tcp
	 * @param clientIP
	 * @param clientPort
	 * @param userIP
	 * @param loginname
	 * @param password
	 * @param timeout
	 * @return CResult 返回结构，sso伺服器无响应时返回码为99
	 * @throws MalformedMsgException
	 * @throws MsgBeanToXMLException
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws XMLStreamException
	 */
	public synchronized CResult doSSO(String host, String port, String method, String clientIP, int clientPort,
			String userIP, String loginname, String password, int timeout) throws MalformedMsgException,
			MsgBeanToXMLException, IOException, NumberFormatException, XMLStreamException {

		// Unlike ssoCreate, the login result carries no ticket; only the code, user name and
		// message are filled.
		CResult result = null;
		SSOLoginRequest request = buildLoginRequest(loginname, clientIP, clientPort, userIP, password);
		SSOMessage msg = null;
		if ("tcp".equals(method)) {
			msg = sendAuthenRequestByTCP(new InetSocketAddress(host, Integer.parseInt(port)), request,
					timeout);
		} else if ("webservice".equals(method)) {
			msg = sendAuthenRequestByWS(host, Integer.parseInt(port), request, timeout);
		}

		if (msg != null) {
			Result ssoResult = ((SSOResult) msg).getResult();
			result = new CResult();
			result.setResultCode(Integer.parseInt(ssoResult.getCode()));
			result.setUsername(loginname);

			result.setResultMsg(CResultCode.getCnRstMsg(ssoResult.getCode()));

		} else {
			result = new CResult();
			result.setResultCode(99);
			result.setUsername(loginname);

			result.setResultMsg(CResultCode.getCnRstMsg("99"));
		}

		return result;
	}

	/**
	 * Builds the same id, client and user-location fields as the portal request, and also sends
	 * the password in the ticket slot of the login request.
	 */
	private SSOLoginRequest buildLoginRequest(String loginname, String clientIP, int clientPort, String userIP,
			String password) {
		SSOLoginRequest request = new SSOLoginRequest();
		ID id = new ID();
		id.setType("name");
		id.setIdValue(loginname);
		request.setId(id);

		Client c = new Client();
		c.setIpAddress(clientIP);
		c.setPort(clientPort);

		UserLocation loc = new UserLocation();
		loc.setIpAddress(userIP);

		request.setClient(c);
		request.setUserLocation(loc);
		request.setTicket(password);

		return request;
	}

	/**
	 * Writes the request XML in a single write with no length prefix or terminator, then parses
	 * the reply from the socket. A failure while connecting throws IOException to the caller,
	 * while any failure after connecting is only logged and makes the method return null.
	 * SingleSSOClient relies on this split to retry only connection problems.
	 */
	public SSOMessage sendAuthenRequestByTCP(SocketAddress clientAddress, SSOMessage message, int timeout)
			throws MalformedMsgException, MsgBeanToXMLException, IOException {

		DataOutputStream dos = null;
		InputStream ins = null;
		SSOMessage msg = null;
		String dataMsg = message.toXML();
		logger.debug("send sso message:" + message.getClass().getSimpleName());
		Socket socket = new Socket();
		// Each read may block for up to three minutes (3 * 60 * 1000 = 180000 ms); the timeout
		// argument bounds only the connect.
		socket.setSoTimeout(3 * 60 * 1000);
		socket.connect(clientAddress, timeout);
		try {
			dos = new DataOutputStream(socket.getOutputStream());
			// getBytes uses the platform default charset, so how non-ASCII content is encoded
			// depends on the JVM's setting.
			dos.write(dataMsg.getBytes());

			ins = socket.getInputStream();
			byte[] buffer = new byte[GlobalConst.BUFFER_SIZE];
			// The first read checks that the server answered: up to BUFFER_SIZE bytes are read and
			// then placed back in front of the rest of the stream, so the parser sees the reply
			// from its first byte.
			int nRead = ins.read(buffer, 0, GlobalConst.BUFFER_SIZE);

			InputStream input = new SequenceInputStream(new ByteArrayInputStream(buffer, 0, nRead), ins);
			// A read of -1 (peer closed) or 0 counts as no reply; null goes back to the caller,
			// which reports code 99.
			if (nRead <= 0) {

				logger.debug("socket.getInputStream().read return " + nRead);
				return null;
			}
			// The parser reads from the combined stream; a parse error is caught below and leaves
			// msg null.
			msg = SSOMessageParser.parserSSOMsg(input);
			logger.debug("receive xml:" + msg.toXML());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Only a connected socket is closed here; when connect itself fails, the exception has
			// already left before the try.
			if (socket.isConnected()) {
				socket.close();
			}
		}
		return msg;
	}

	private SSOMessage sendAuthenRequestByWS(String host, int port, SSOMessage message, int timeout)
			throws MalformedURLException, RemoteException, XMLStreamException, MalformedMsgException,
			MsgBeanToXMLException {
		String uri = "http://" + host + ":" + port + GlobalConst.PATH_WSDL;
		URL url = new URL(uri);
		WorkServiceSoapBindingStub stub = new WorkServiceSoapBindingStub(url, new Service());
		String reqMsg = buildRequestXMLByWS(message);
		logger.debug("before wrapped: " + message.getClass().getSimpleName());
		logger.debug("after wrapped and before sent, length: " + reqMsg.length());
		// The stub exchanges the wrapped request string for the wrapped reply string; a remote
		// failure surfaces as RemoteException, which is an IOException.
		String msg = stub.service(reqMsg);
		logger.debug("received: " + msg);
		// Only the decoded BODY content reaches the parser, not the surrounding envelope.
		SSOMessage ssoMsg = SSOMessageParser.parserSSOMsg(new ByteArrayInputStream(buildResponseXMLByWS(msg)));

		if (ssoMsg != null) {
			logger.debug("received after dewrapped : " + ssoMsg.toXML());
			return ssoMsg;
		}

		return null;
	}

	/**
	 * Produces AuthenReq with a HEAD of empty CODE, SID, TIMESTAMP and SERVICEID elements and a
	 * BODY whose CDATA is the Base64 of the request XML. The inner XML therefore travels as plain
	 * text rather than as nested markup.
	 */
	private String buildRequestXMLByWS(SSOMessage message) throws XMLStreamException, MsgBeanToXMLException {
		StringWriter sw = new StringWriter();
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = factory.createXMLStreamWriter(sw);
		writer.writeStartDocument("UTF-8", "1.0");
		writer.writeStartElement("AuthenReq");
		writer.writeStartElement("HEAD");
		writer.writeStartElement("CODE");
		writer.writeEndElement();
		writer.writeStartElement("SID");
		writer.writeEndElement();
		writer.writeStartElement("TIMESTAMP");
		writer.writeEndElement();
		writer.writeStartElement("SERVICEID");
		writer.writeEndElement();
		writer.writeEndElement();
		writer.writeStartElement("BODY");
		writer.writeCData(Base64.encode(message.toXML().getBytes()));
		writer.writeEndElement();
		// writeEndDocument closes the AuthenReq element, which is still open at this point.
		writer.writeEndDocument();
		writer.close();
		return new String(sw.getBuffer());
	}

	/**
	 * Scans the reply envelope and returns the Base64-decoded text of the last BODY element found,
	 * or null if there is none.
	 */
	private byte[] buildResponseXMLByWS(String msg) throws XMLStreamException {
		byte[] byteMsg = null;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// 禁止DTD和外部实体
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(msg.getBytes()));
		while (reader.hasNext()) {
			int type = reader.next();
			if (XMLStreamReader.START_ELEMENT == type && "BODY".equals(reader.getLocalName())) {
				byteMsg = Base64.decode(reader.getElementText());
			}
		}

		return byteMsg;
	}
	
	/**
	 * 生成token
	 * 
	 * @param host
	 * @param port
	 * @param method
	 *            伺服器方法，webservice/tcp
	 * @param clientIP
	 * @param clientPort
	 * @param userIP
	 * @param pracct
	 *            原帐号
	 * @param slacct
	 *            特权
	 * @param timeout
	 * @return CResult 返回结构，sso伺服器无响应时返回码为99
	 * @throws MalformedMsgException
	 * @throws MsgBeanToXMLException
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws XMLStreamException 
	 */
	public synchronized CResult ssoCreate(String host, String port, String method, String clientIP, 
			int clientPort, String userIP, String pracct, String slacct, int timeout)
			throws MalformedMsgException, MsgBeanToXMLException, IOException, NumberFormatException, XMLStreamException {

		// Builds the id from two accounts. If both are non-empty they are joined with "@@", so
		// "a1" and "s2" give "a1@@s2". If only one is non-empty, that one is used alone. If both
		// are null or empty, the id value is never set.
		SSOPortalRequest request = new SSOPortalRequest();
		ID id = new ID();
		id.setType("name");
		
		if (pracct != null && !"".equals(pracct)
				&& slacct != null && !"".equals(slacct)) {
			
			id.setIdValue(pracct + "@@" + slacct);
		} else if (pracct != null && !"".equals(pracct)) {
			
			id.setIdValue(pracct);
		} else if (slacct != null && !"".equals(slacct)) {
			
			id.setIdValue(slacct);
		} 
		
		request.setId(id);

		Client c = new Client();
		c.setIpAddress(clientIP);
		c.setPort(clientPort);

		UserLocation loc = new UserLocation();
		loc.setIpAddress(userIP);

		request.setClient(c);
		request.setUserLocation(loc);

		SSOMessage msg = null;
		if ("tcp".equals(method)) {
			msg = sendAuthenRequestByTCP(new InetSocketAddress(host, Integer.parseInt(port)), request,
					timeout);
		} else if ("webservice".equals(method)) {
			msg = sendAuthenRequestByWS(host, Integer.parseInt(port), request, timeout);
		}

		CResult result = new CResult();
		if (msg != null) {
			SSOResult ssoResult = (SSOResult) msg;
			Result rt = ssoResult.getResult();
			result.setResultCode(Integer.parseInt(rt.getCode()));
			
			// The result's user name follows the same combination rule as the id, so callers see
			// the string that was sent.
			if (pracct != null && !"".equals(pracct)
					&& slacct != null && !"".equals(slacct)) {
				
				result.setUsername(pracct + "@@" + slacct);
			} else if (pracct != null && !"".equals(pracct)) {
				
				result.setUsername(pracct);
			} else if (slacct != null && !"".equals(slacct)) {
				
				result.setUsername(slacct);
			}
			
			result.setTicket(ssoResult.getTicket());
			result.setResultMsg(CResultCode.getCnRstMsg(rt.getCode()));
		} else {
			// No reply: code 99, with the user name combined in the same way.
			result.setResultCode(99);
			if (pracct != null && !"".equals(pracct)
					&& slacct != null && !"".equals(slacct)) {
				
				result.setUsername(pracct + "@@" + slacct);
			} else if (pracct != null && !"".equals(pracct)) {
				
				result.setUsername(pracct);
			} else if (slacct != null && !"".equals(slacct)) {
				
				result.setUsername(slacct);
			}
			result.setResultMsg(CResultCode.getCnRstMsg("99"));
		}
		return result;
	}

	/**
	 * 登录
	 * 
	 * @param host
	 * @param port
	 * @param method
	 *            伺服器方法，webservice/tcp
	 * @param clientIP
	 * @param clientPort
	 * @param userIP
	 * @param pracct
	 *            原帐号
	 * @param slacct
	 *            特权
	 * @param password
	 * @param timeout
	 * @return CResult 返回结构，sso伺服器无响应时返回码为99
	 * @throws MalformedMsgException
	 * @throws MsgBeanToXMLException
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws XMLStreamException
	 */
	public synchronized CResult doSSO(String host, String port, String method, String clientIP, int clientPort,
			String userIP, String pracct, String slacct, String password, int timeout) throws MalformedMsgException,
			MsgBeanToXMLException, IOException, NumberFormatException, XMLStreamException {

		CResult result = null;
		// This is the two-account form of doSSO; the id and user name use the same "@@"
		// combination as the ssoCreate overload, and the password again travels as the ticket.
		SSOLoginRequest request = buildLoginRequest(pracct, slacct, clientIP, clientPort, userIP, password);
		SSOMessage msg = null;
		if ("tcp".equals(method)) {
			msg = sendAuthenRequestByTCP(new InetSocketAddress(host, Integer.parseInt(port)), request,
					timeout);
		} else if ("webservice".equals(method)) {
			msg = sendAuthenRequestByWS(host, Integer.parseInt(port), request, timeout);
		}

		if (msg != null) {
			Result ssoResult = ((SSOResult) msg).getResult();
			result = new CResult();
			result.setResultCode(Integer.parseInt(ssoResult.getCode()));

			if (pracct != null && !"".equals(pracct)
					&& slacct != null && !"".equals(slacct)) {
				
				result.setUsername(pracct + "@@" + slacct);
			} else if (pracct != null && !"".equals(pracct)) {
				
				result.setUsername(pracct);
			} else if (slacct != null && !"".equals(slacct)) {
				
				result.setUsername(slacct);
			}
			
			result.setResultMsg(CResultCode.getCnRstMsg(ssoResult.getCode()));
		} else {
			result = new CResult();
			result.setResultCode(99);
			
			if (pracct != null && !"".equals(pracct)
					&& slacct != null && !"".equals(slacct)) {
				
				result.setUsername(pracct + "@@" + slacct);
			} else if (pracct != null && !"".equals(pracct)) {
				
				result.setUsername(pracct);
			} else if (slacct != null && !"".equals(slacct)) {
				
				result.setUsername(slacct);
			}
			result.setResultMsg(CResultCode.getCnRstMsg("99"));
		}

		return result;
	}

	/**
	 * Same as the single-name builder, except that the id value is combined from pracct and
	 * slacct; it stays unset when both are null or empty.
	 */
	private SSOLoginRequest buildLoginRequest(String pracct, String slacct, 
			String clientIP, int clientPort, String userIP,
			String password) {
		SSOLoginRequest request = new SSOLoginRequest();
		ID id = new ID();
		id.setType("name");
		
		if (pracct != null && !"".equals(pracct)
				&& slacct != null && !"".equals(slacct)) {
			
			id.setIdValue(pracct + "@@" + slacct);
		} else if (pracct != null && !"".equals(pracct)) {
			
			id.setIdValue(pracct);
		} else if (slacct != null && !"".equals(slacct)) {
			
			id.setIdValue(slacct);
		}
		
		request.setId(id);

		Client c = new Client();
		c.setIpAddress(clientIP);
		c.setPort(clientPort);

		UserLocation loc = new UserLocation();
		loc.setIpAddress(userIP);

		request.setClient(c);
		request.setUserLocation(loc);
		request.setTicket(password);

		return request;
	}

}
