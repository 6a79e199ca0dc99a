/*
 * Calls the SSO server's SOAP operation "service" through Apache Axis. Each call builds a new Call
 * from the shared Service and aims it at the stored endpoint. It then declares one xsd:string
 * input named in0 and an xsd:string return, and invokes the operation with the request text.
 */
package com.ralsarex.securer.sso.net;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * 单点登录服务器web service的客户端：一个service操作，传入一个字符串，返回一个字符串
 */
public class WorkServiceSoapBindingStub {

	/**
	 * web service的名字空间
	 */
	public static final String NAMESPACE = "http://net.sso.securer.ralsarex.com";

	private URL endpoint;

	private Service service;

	public WorkServiceSoapBindingStub(URL endpoint, Service service) {
		this.endpoint = endpoint;
		this.service = service;
	}

	/**
	 * 调用web service
	 * 
	 * @param in0
	 *            请求文本
	 * @return String 应答文本
	 * @throws RemoteException
	 *             调用失败，包括连接失败
	 */
	public String service(String in0) throws RemoteException {
		Call call = null;
		try {
			call = (Call) service.createCall();
		} catch (ServiceException se) {
			// Rewraps a ServiceException from createCall as a RemoteException, so callers catch
			// one failure type for both setup and connection errors.
			throw new RemoteException(se.getMessage(), se);
		}
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(NAMESPACE, "service"));
		call.addParameter("in0", XMLType.XSD_STRING, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING);
		// The cast matches the xsd:string return type declared just above.
		return (String) call.invoke(new Object[] { in0 });
	}
}
