/*
 * Result message, type 3: a required code and a third-party flag, both written as attributes of
 * one result element and read back the same way.
 */
package com.ralsarex.securer.lcap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 认证结果（消息类型3）：结果代码，以及是否为静态密码后的第三方认证
 */
public class AuthenResult extends AuthenMessage {

    private Result result;

    private boolean thirdParty;

    public AuthenResult() {
        super(3);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    void check() throws MalformedRequestException {
        super.check();
        if (result == null || result.getCode() == null) {
            throw new MalformedRequestException("authen result without code");
        }
    }

    void writeBody(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeEmptyElement("result");
        attribute(writer, "code", result.getCode());
        // The flag is always written, as either true or false.
        attribute(writer, "third", String.valueOf(thirdParty));
    }

    void readBody(String name, XMLStreamReader reader) throws MalformedRequestException {
        if (!"result".equals(name)) {
            // Only result belongs to this message, and a repeated result replaces the earlier one.
            throw new MalformedRequestException("unknown element in authen result: " + name);
        }
        result = new Result();
        result.setCode(reader.getAttributeValue(null, "code"));
        // parseBoolean returns true only for "true", ignoring case. A missing attribute or any
        // other value, such as "yes", gives false.
        thirdParty = Boolean.parseBoolean(reader.getAttributeValue(null, "third"));
    }
}
