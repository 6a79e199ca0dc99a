/*
 * Reads one lsso document from a stream back into an SSOPortalRequest, SSOLoginRequest or
 * SSOResult, chosen by the root's type attribute. Each child element is handed to the message's
 * readElement, and check then confirms the required content. XML, number and missing-content
 * errors all come out as MalformedMsgException.
 */
package com.ralsarex.fa.ssoserver.lsso;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * 把XML文本读回单点登录消息。只读到根元素结束为止，所以也可以直接读一个不关闭的连接。
 */
public class SSOMessageParser {

	/**
	 * 读一条单点登录消息
	 * 
	 * @param in
	 *            XML文本
	 * @return SSOMessage 按type为SSOPortalRequest、SSOLoginRequest或SSOResult
	 * @throws MalformedMsgException
	 *             文本不是单点登录消息、type未知或缺少必需的内容
	 */
	public static SSOMessage parserSSOMsg(InputStream in) throws MalformedMsgException {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// 禁止DTD和外部实体
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			// nextTag moves past the XML declaration, whitespace and comments to the root start
			// tag.
			reader.nextTag();
			if (!"lsso".equals(reader.getLocalName())) {
				throw new MalformedMsgException("not an sso message: " + reader.getLocalName());
			}
			SSOMessage msg = null;
			String type = reader.getAttributeValue(null, "type");
			if ("portal".equals(type)) {
				msg = new SSOPortalRequest();
			} else if ("login".equals(type)) {
				msg = new SSOLoginRequest();
			} else if ("result".equals(type)) {
				msg = new SSOResult();
			} else {
				throw new MalformedMsgException("unknown sso message type: " + type);
			}
			// Every child must be empty: after readElement, nextTag has to land on that child's
			// own end tag, or require throws. For example, <ticket value="x"><a/></ticket> fails.
			// The loop stops when nextTag reaches the end tag of lsso, so nothing after the root
			// is read.
			while (reader.nextTag() == XMLStreamReader.START_ELEMENT) {
				String name = reader.getLocalName();
				msg.readElement(name, reader);
				reader.nextTag();
				reader.require(XMLStreamReader.END_ELEMENT, null, name);
			}
			msg.check();
			return msg;
		} catch (XMLStreamException xse) {
			throw new MalformedMsgException(xse.getMessage());
		} catch (NumberFormatException nfe) {
			throw new MalformedMsgException(nfe.getMessage());
		} catch (MsgBeanToXMLException mbe) {
			throw new MalformedMsgException(mbe.getMessage());
		}
	}
}
