/*
 * Response message, type 1: the ordered answers to a challenge, each written as a dynamic, third
 * or fixed element carrying num and pwd. Like the challenge, it needs a session and at least one
 * entry, and the list keeps document order.
 */
package com.ralsarex.securer.lcap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 挑战应答（消息类型1）：对会话中各项挑战的应答，按顺序排列
 */
public class AuthenResponse extends AuthenMessage {

    /**
     * Starts empty so that addResponse and readBody can append at once.
     */
    private List<Response> responses = new ArrayList<Response>();

    public AuthenResponse() {
        super(1);
    }

    public List<Response> getResponses() {
        return responses;
    }

    public void setResponses(List<Response> responses) {
        this.responses = responses;
    }

    public void addResponse(Response response) {
        responses.add(response);
    }

    void check() throws MalformedRequestException {
        super.check();
        if (getSessionId() == null || responses.isEmpty()) {
            throw new MalformedRequestException("authen response without session or responses");
        }
    }

    void writeBody(XMLStreamWriter writer) throws XMLStreamException {
        for (Response r : responses) {
            if (r instanceof DynamicPwdResponse) {
                writer.writeEmptyElement("dynamic");
                attribute(writer, "type", ((DynamicPwdResponse) r).getType());
                // The dynamic element repeats the type and challenge text of the challenge being
                // answered.
                attribute(writer, "text", ((DynamicPwdResponse) r).getChallenge());
            } else if (r instanceof ThirdPartyAfterFiexedPwdResponse) {
                writer.writeEmptyElement("third");
            } else {
                // Any Response that is not a DynamicPwdResponse or a
                // ThirdPartyAfterFiexedPwdResponse, FixedPwdResponse included, is written as
                // fixed.
                writer.writeEmptyElement("fixed");
            }
            attribute(writer, "num", r.getAuthNumber());
            // Written as an attribute value. attribute drops it when null, so an entry may carry
            // no pwd.
            attribute(writer, "pwd", r.getPassword());
        }
    }

    void readBody(String name, XMLStreamReader reader) throws MalformedRequestException {
        Response r = null;
        if ("dynamic".equals(name)) {
            DynamicPwdResponse dr = new DynamicPwdResponse();
            dr.setType(reader.getAttributeValue(null, "type"));
            dr.setChallenge(reader.getAttributeValue(null, "text"));
            r = dr;
        } else if ("third".equals(name)) {
            r = new ThirdPartyAfterFiexedPwdResponse();
        } else if ("fixed".equals(name)) {
            r = new FixedPwdResponse();
        } else {
            throw new MalformedRequestException("unknown response: " + name);
        }
        // num must be present and numeric, or NumberFormatException is rewrapped by the parser.
        // pwd may be absent, in which case it stays null.
        r.setAuthNumber(Integer.parseInt(reader.getAttributeValue(null, "num")));
        r.setPassword(reader.getAttributeValue(null, "pwd"));
        responses.add(r);
    }
}
