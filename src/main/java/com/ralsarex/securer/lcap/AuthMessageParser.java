/*
 * Reads one lcap document back into an authentication message chosen by the root's numeric type
 * attribute, 0 to 3. The session is taken from a root attribute, each child goes to readElement,
 * and check confirms the required content before the message is returned. XML and number errors
 * are rewrapped, while missing content already raises MalformedRequestException.
 */
package com.ralsarex.securer.lcap;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * 
 * 功能：把XML文本读回认证消息。<br>
 *      只读到根元素结束为止，所以也可以直接读一个不关闭的连接。<br>
 *
 */
public class AuthMessageParser {

    /**
     * 
     * 功能：读一条认证消息。<br>
     * @param in XML文本
     * @return AuthenMessage 按消息类型为AuthenRequest、AuthenResponse、AuthenChallenge或AuthenResult
     * @throws MalformedRequestException 文本不是认证消息、消息类型未知或缺少必需的内容
     */
    public static AuthenMessage parserAuthenMsg(InputStream in) throws MalformedRequestException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // 禁止DTD和外部实体
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            // nextTag moves past the declaration, whitespace and comments to the root start tag.
            reader.nextTag();
            if (!"lcap".equals(reader.getLocalName())) {
                throw new MalformedRequestException("not an authen message: " + reader.getLocalName());
            }
            AuthenMessage msg = null;
            String type = reader.getAttributeValue(null, "type");
            // The type is compared as text, so "0" matches but "00" or a missing attribute falls
            // through to the error.
            if ("0".equals(type)) {
                msg = new AuthenRequest();
            } else if ("1".equals(type)) {
                msg = new AuthenResponse();
            } else if ("2".equals(type)) {
                msg = new AuthenChallenge();
            } else if ("3".equals(type)) {
                msg = new AuthenResult();
            } else {
                throw new MalformedRequestException("unknown authen message type: " + type);
            }
            // Read at this point because the root's attributes are available only while the reader
            // sits on its start tag.
            msg.setSessionId(reader.getAttributeValue(null, "session"));
            // Every child must be empty: nextTag after readElement has to reach that child's end
            // tag, or require throws. The loop stops at the end tag of lcap.
            while (reader.nextTag() == XMLStreamReader.START_ELEMENT) {
                String name = reader.getLocalName();
                msg.readElement(name, reader);
                reader.nextTag();
                reader.require(XMLStreamReader.END_ELEMENT, null, name);
            }
            msg.check();
            return msg;
        } catch (XMLStreamException xse) {
            throw new MalformedRequestException(xse.getMessage());
        } catch (NumberFormatException nfe) {
            throw new MalformedRequestException(nfe.getMessage());
        }
    }
}
