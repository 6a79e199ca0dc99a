/*
 * Checks two things. The lcap parser rejects bad or unknown input with MalformedRequestException.
 * An authentication request without an id cannot be written as XML.
 */
package com.ralsarex.securer.lcap;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AuthMessageParserTest {

    @Test
    public void parserRefusesMalformedOrUnknownMessages() {
        // The cases are non-XML text, an lsso root, type 9, a request without an id, and a
        // challenge without a session. They also include a token element, a non-numeric num, an
        // extra child under result, and an unclosed root.
        String[] bad = {
            "not xml",
            "<lsso type=\"login\"><id value=\"alice\"/></lsso>",
            "<lcap type=\"9\"><id value=\"alice\"/></lcap>",
            "<lcap type=\"0\"><target host=\"app\" port=\"0\"/></lcap>",
            "<lcap type=\"2\"><id value=\"alice\"/><fixed num=\"1\"/></lcap>",
            "<lcap type=\"2\" session=\"s\"><id value=\"alice\"/><token num=\"1\"/></lcap>",
            "<lcap type=\"1\" session=\"s\"><id value=\"alice\"/><fixed num=\"x\" pwd=\"p\"/></lcap>",
            "<lcap type=\"3\"><id value=\"alice\"/><result code=\"0\"><x/></result></lcap>",
            "<lcap type=\"3\"><id value=\"alice\"/><result code=\"0\"/>",
        };
        for (String xml : bad) {
            try {
                AuthMessageParser.parserAuthenMsg(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                fail("accepted " + xml);
            } catch (MalformedRequestException expected) {
            }
        }
    }

    @Test(expected = MalformedRequestException.class)
    public void messageWithoutIdIsNotWritten() throws Exception {
        // No id is set on this AuthenRequest, so toXMLString must throw.
        new AuthenRequest().toXMLString();
    }
}
