/*
 * Authentication request, type 0: the common parts plus an optional application target. The target
 * element is written only when it is set, and check adds nothing beyond the base id rule, so a
 * request without a target is valid.
 */
package com.ralsarex.securer.lcap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 认证请求（消息类型0）：用户申请登录应用目标
 */
public class AuthenRequest extends AuthenMessage {

    private AppTarget target;

    public AuthenRequest() {
        super(0);
    }

    public AppTarget getTarget() {
        return target;
    }

    public void setTarget(AppTarget target) {
        this.target = target;
    }

    void writeBody(XMLStreamWriter writer) throws XMLStreamException {
        if (target != null) {
            writer.writeEmptyElement("target");
            attribute(writer, "host", target.getHostName());
            attribute(writer, "ip", target.getIpAddr());
            attribute(writer, "port", target.getPort());
            attribute(writer, "protocol", target.getProtocol());
        }
    }

    void readBody(String name, XMLStreamReader reader) throws MalformedRequestException {
        // Only target belongs to this message, and any other name rejects it. A repeated target
        // replaces the earlier one.
        if (!"target".equals(name)) {
            throw new MalformedRequestException("unknown element in authen request: " + name);
        }
        target = new AppTarget();
        target.setHostName(reader.getAttributeValue(null, "host"));
        target.setIpAddr(reader.getAttributeValue(null, "ip"));
        // port must be present and numeric; otherwise NumberFormatException is thrown, which the
        // parser rewraps.
        target.setPort(Integer.parseInt(reader.getAttributeValue(null, "port")));
        target.setProtocol(reader.getAttributeValue(null, "protocol"));
    }
}
