/*
 * Ticket-check message of type login. Besides the common parts it carries one ticket, which check
 * requires both before writing and after parsing.
 */
package com.ralsarex.fa.ssoserver.lsso;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 验证票据：检查票据是否为该用户生成
 */
public class SSOLoginRequest extends SSOMessage {

	private String ticket;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	String getType() {
		return "login";
	}

	void check() throws MsgBeanToXMLException {
		super.check();
		if (ticket == null) {
			throw new MsgBeanToXMLException("sso login request without ticket");
		}
	}

	void writeBody(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeEmptyElement("ticket");
		attribute(writer, "value", ticket);
	}

	void readBody(String name, XMLStreamReader reader) throws MalformedMsgException {
		if (!"ticket".equals(name)) {
			super.readBody(name, reader);
		}
		// Any other name goes to the base readBody, which throws, so this line is reached only for
		// ticket. A missing value attribute leaves ticket null, and check then rejects the
		// message.
		ticket = reader.getAttributeValue(null, "value");
	}
}
