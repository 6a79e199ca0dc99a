/*
 * Checks two things. The lsso parser rejects bad input with MalformedMsgException. A login request
 * that has no ticket cannot be written as XML.
 */
package com.ralsarex.fa.ssoserver.lsso;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SSOMessageParserTest {

	@Test
	public void parserRefusesMalformedOrUnknownMessages() {
		// The cases are non-XML text, an lcap root, an unknown type, a portal request without an
		// id, and a login without a ticket. They also include a result without a result element, a
		// non-numeric port and an unclosed root.
		String[] bad = {
			"not xml",
			"<lcap type=\"0\"><id value=\"alice\"/></lcap>",
			"<lsso type=\"logout\"><id value=\"alice\"/></lsso>",
			"<lsso type=\"portal\"><client ip=\"127.0.0.1\" port=\"0\"/></lsso>",
			"<lsso type=\"login\"><id value=\"alice\"/></lsso>",
			"<lsso type=\"result\"><id value=\"alice\"/><ticket value=\"t\"/></lsso>",
			"<lsso type=\"portal\"><id value=\"alice\"/><client ip=\"127.0.0.1\" port=\"x\"/></lsso>",
			"<lsso type=\"login\"><id value=\"alice\"/><ticket value=\"t\">",
		};
		for (String xml : bad) {
			try {
				SSOMessageParser.parserSSOMsg(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
				// This line is reached only if the parser returned a message. The expected
				// exception skips it.
				fail("accepted " + xml);
			} catch (MalformedMsgException expected) {
			}
		}
	}

	@Test(expected = MsgBeanToXMLException.class)
	public void loginRequestWithoutTicketIsNotWritten() throws Exception {
		SSOLoginRequest request = new SSOLoginRequest();
		ID id = new ID();
		id.setIdValue("alice");
		request.setId(id);
		request.toXML();
	}
}
