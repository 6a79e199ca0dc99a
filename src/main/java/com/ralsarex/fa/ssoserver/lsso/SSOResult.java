/*
 * Result message of type result: a required code and an optional ticket, both written as
 * attributes of one result element.
 */
package com.ralsarex.fa.ssoserver.lsso;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 单点登录结果：结果代码，申请票据时还有生成的票据
 */
public class SSOResult extends SSOMessage {

	private Result result;

	private String ticket;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	String getType() {
		return "result";
	}

	void check() throws MsgBeanToXMLException {
		super.check();
		if (result == null || result.getCode() == null) {
			throw new MsgBeanToXMLException("sso result without code");
		}
	}

	void writeBody(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeEmptyElement("result");
		attribute(writer, "code", result.getCode());
		// attribute omits a null ticket, so a result without a ticket writes only code.
		attribute(writer, "ticket", ticket);
	}

	void readBody(String name, XMLStreamReader reader) throws MalformedMsgException {
		if (!"result".equals(name)) {
			super.readBody(name, reader);
		}
		// Reached only for result, because the base readBody throws on other names. A missing code
		// attribute leaves code null, which check rejects.
		result = new Result();
		result.setCode(reader.getAttributeValue(null, "code"));
		ticket = reader.getAttributeValue(null, "ticket");
	}
}
