/*
 * Base of the four authentication messages. It holds the numeric type set by each subclass
 * constructor, the user id, the session and the optional client and location, and it converts
 * between the object and lcap XML. toXMLString checks the message, writes the root with type and
 * session and the common children, and then writes the subclass body. On reading,
 * AuthMessageParser sets the session from the root and passes every child to readElement, which
 * fills the common parts and sends other names to the subclass's readBody.
 */
package com.ralsarex.securer.lcap;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * 功能：认证消息的公共部分：消息类型、用户标识、会话、客户端和用户地址。<br>
 *      消息类型：0 认证请求，1 挑战应答，2 认证挑战，3 认证结果。<br>
 *      一条消息是一个根元素lcap，各部分是它的空子元素，例如：<br>
 *      &lt;lcap type="2" session="..."&gt;&lt;id type="name" value="user"/&gt;&lt;fixed num="1"/&gt;&lt;/lcap&gt;
 *
 */
public abstract class AuthenMessage {

    /**
     * Written as the root's type attribute, and the parser picks the subclass from that text.
     * After setMessageType, the XML therefore names a different class than this object.
     */
    private int messageType;

    private ID id;

    /**
     * Optional here, but the challenge and response subclasses require it in check. It is written
     * as a root attribute, not as a child element.
     */
    private String sessionId;

    private Client client;

    private UserLocation location;

    protected AuthenMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    /**
     * 
     * 功能：检查消息是否携带了必需的内容，每条消息都必须有用户标识。<br>
     * @throws MalformedRequestException 缺少必需的内容
     */
    void check() throws MalformedRequestException {
        if (id == null || id.getIdValue() == null) {
            throw new MalformedRequestException("authen message without id");
        }
    }

    /**
     * 
     * 功能：把消息写成XML文本。<br>
     * @return String XML文本
     * @throws MalformedRequestException 消息缺少必需的内容
     */
    public String toXMLString() throws MalformedRequestException {
        // Runs the subclass's own check, so an incomplete message throws before anything is
        // written.
        check();
        StringWriter sw = new StringWriter();
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
            writer.writeStartElement("lcap");
            // type is always written; session is written only when it is non-null.
            writer.writeAttribute("type", String.valueOf(messageType));
            attribute(writer, "session", sessionId);
            writer.writeEmptyElement("id");
            attribute(writer, "type", id.getType());
            attribute(writer, "value", id.getIdValue());
            if (client != null) {
                writer.writeEmptyElement("client");
                // Each client attribute is dropped when null, so a client with only ipAddr set
                // writes just ip.
                attribute(writer, "ip", client.getIpAddr());
                attribute(writer, "host", client.getHostName());
                attribute(writer, "version", client.getTypeVersion());
                attribute(writer, "type", client.getClientType());
                attribute(writer, "comment", client.getComment());
            }
            if (location != null) {
                writer.writeEmptyElement("location");
                attribute(writer, "host", location.getHostName());
                attribute(writer, "ip", location.getIpAddr());
            }
            // Subclass elements follow id, client and location. The parser accepts them in any
            // order because readElement dispatches on the element name.
            writeBody(writer);
            // Closes lcap; the empty elements need no end calls.
            writer.writeEndElement();
            writer.close();
        } catch (XMLStreamException xse) {
            throw new MalformedRequestException(xse.getMessage());
        }
        return sw.toString();
    }

    /**
     * 写出各类消息自己的子元素
     */
    abstract void writeBody(XMLStreamWriter writer) throws XMLStreamException;

    /**
     * 读入各类消息自己的子元素
     * @throws MalformedRequestException 该类消息不认识这个子元素
     */
    abstract void readBody(String name, XMLStreamReader reader) throws MalformedRequestException;

    /**
     * 读入一个子元素：公共部分在这里读，其余交给readBody
     */
    void readElement(String name, XMLStreamReader reader) throws MalformedRequestException {
        // A repeated element replaces the earlier one, because each branch creates a fresh object.
        if ("id".equals(name)) {
            id = new ID();
            id.setType(reader.getAttributeValue(null, "type"));
            id.setIdValue(reader.getAttributeValue(null, "value"));
        } else if ("client".equals(name)) {
            client = new Client();
            client.setIpAddr(reader.getAttributeValue(null, "ip"));
            client.setHostName(reader.getAttributeValue(null, "host"));
            client.setTypeVersion(reader.getAttributeValue(null, "version"));
            client.setClientType(reader.getAttributeValue(null, "type"));
            client.setComment(reader.getAttributeValue(null, "comment"));
        } else if ("location".equals(name)) {
            location = new UserLocation();
            location.setHostName(reader.getAttributeValue(null, "host"));
            location.setIpAddr(reader.getAttributeValue(null, "ip"));
        } else {
            // Names not handled here go to the subclass, which is where unknown elements are
            // rejected.
            readBody(name, reader);
        }
    }

    /**
     * 写出一个属性，值为null时不写
     */
    static void attribute(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
        // For example, a null value writes nothing, and the Integer 3 is written as "3".
        if (value != null) {
            writer.writeAttribute(name, String.valueOf(value));
        }
    }
}
