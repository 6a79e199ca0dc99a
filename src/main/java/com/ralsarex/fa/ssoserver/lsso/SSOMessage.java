/*
 * Base of the single sign-on messages: it holds the id, client and user location common to every
 * type and converts a message to and from XML. toXML runs check first, writes the lsso root with
 * the subclass's type and the common child elements, and then writes the subclass body through
 * writeBody. Parsing runs the other way: SSOMessageParser hands each child element to readElement,
 * which fills the common parts and passes any other name to readBody. The base readBody rejects
 * every name, so a subclass accepts extra elements only by overriding it.
 */
package com.ralsarex.fa.ssoserver.lsso;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 单点登录消息的公共部分：用户标识、客户端和用户地址。
 * 一条消息是一个根元素lsso，type为portal（申请票据）、login（验证票据）或result（结果），
 * 各部分是它的空子元素，例如：
 * &lt;lsso type="login"&gt;&lt;id type="name" value="user"/&gt;&lt;ticket value="..."/&gt;&lt;/lsso&gt;
 */
public abstract class SSOMessage {

	private ID id;

	private Client client;

	private UserLocation userLocation;

	public ID getId() {
		return id;
	}

	public void setId(ID id) {
		this.id = id;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public UserLocation getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(UserLocation userLocation) {
		this.userLocation = userLocation;
	}

	/**
	 * 消息的type属性
	 */
	abstract String getType();

	/**
	 * 检查消息是否携带了必需的内容，每条消息都必须有用户标识
	 * 
	 * @throws MsgBeanToXMLException
	 *             缺少必需的内容
	 */
	void check() throws MsgBeanToXMLException {
		if (id == null || id.getIdValue() == null) {
			throw new MsgBeanToXMLException("sso message without id");
		}
	}

	/**
	 * 把消息写成XML文本
	 * 
	 * @return String XML文本
	 * @throws MsgBeanToXMLException
	 *             消息缺少必需的内容
	 */
	public String toXML() throws MsgBeanToXMLException {
		// Checking before any writing means a message without its id fails before the writer is
		// even built, so no partial XML is produced.
		check();
		StringWriter sw = new StringWriter();
		try {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			writer.writeStartElement("lsso");
			writer.writeAttribute("type", getType());
			// Each part is an empty element carrying its data in attributes. Because attribute
			// drops nulls, an ID with a null type writes only value.
			writer.writeEmptyElement("id");
			attribute(writer, "type", id.getType());
			attribute(writer, "value", id.getIdValue());
			if (client != null) {
				writer.writeEmptyElement("client");
				attribute(writer, "ip", client.getIpAddress());
				// port is an int and so is never null: it is always written, as 0 when it was
				// never set.
				attribute(writer, "port", client.getPort());
			}
			if (userLocation != null) {
				writer.writeEmptyElement("location");
				attribute(writer, "ip", userLocation.getIpAddress());
			}
			writeBody(writer);
			// Closes the lsso root. The empty elements need no end calls, so this single end
			// matches the start above.
			writer.writeEndElement();
			writer.close();
		} catch (XMLStreamException xse) {
			// Stream-writer failures are reported as the same checked exception as missing
			// content.
			throw new MsgBeanToXMLException(xse.getMessage());
		}
		return sw.toString();
	}

	/**
	 * 写出各类消息自己的子元素
	 */
	void writeBody(XMLStreamWriter writer) throws XMLStreamException {
	}

	/**
	 * 读入各类消息自己的子元素
	 * 
	 * @throws MalformedMsgException
	 *             该类消息不认识这个子元素
	 */
	void readBody(String name, XMLStreamReader reader) throws MalformedMsgException {
		throw new MalformedMsgException("unknown element in sso message: " + name);
	}

	/**
	 * 读入一个子元素：公共部分在这里读，其余交给readBody
	 */
	void readElement(String name, XMLStreamReader reader) throws MalformedMsgException {
		// A repeated id, client or location element replaces the earlier one, because each branch
		// builds a new object.
		if ("id".equals(name)) {
			id = new ID();
			id.setType(reader.getAttributeValue(null, "type"));
			id.setIdValue(reader.getAttributeValue(null, "value"));
		} else if ("client".equals(name)) {
			client = new Client();
			client.setIpAddress(reader.getAttributeValue(null, "ip"));
			// A missing or non-numeric port, for example "abc", makes Integer.parseInt throw
			// NumberFormatException, which the parser turns into MalformedMsgException.
			client.setPort(Integer.parseInt(reader.getAttributeValue(null, "port")));
		} else if ("location".equals(name)) {
			userLocation = new UserLocation();
			userLocation.setIpAddress(reader.getAttributeValue(null, "ip"));
		} else {
			readBody(name, reader);
		}
	}

	/**
	 * 写出一个属性，值为null时不写
	 */
	static void attribute(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
		// For example, a null value writes nothing, and 8080 is written as port="8080" through
		// String.valueOf.
		if (value != null) {
			writer.writeAttribute(name, String.valueOf(value));
		}
	}
}
