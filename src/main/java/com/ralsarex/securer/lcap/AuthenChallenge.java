/*
 * Challenge message, type 2: an ordered list of challenges, each written as one dynamic, third or
 * fixed element with its num. A valid challenge needs a session and at least one entry. writeBody
 * and readBody both keep list order, so the entries come back in the order they were written.
 */
package com.ralsarex.securer.lcap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 认证挑战（消息类型2）：在会话中要求用户应答的各项挑战，按顺序排列
 */
public class AuthenChallenge extends AuthenMessage {

    /**
     * Starts empty so that addChallenge and readBody can append at once.
     */
    private List<Challenge> challenges = new ArrayList<Challenge>();

    public AuthenChallenge() {
        super(2);
    }

    public List<Challenge> getChallenges() {
        return challenges;
    }

    public void setChallenges(List<Challenge> challenges) {
        this.challenges = challenges;
    }

    public void addChallenge(Challenge challenge) {
        challenges.add(challenge);
    }

    void check() throws MalformedRequestException {
        super.check();
        if (getSessionId() == null || challenges.isEmpty()) {
            throw new MalformedRequestException("authen challenge without session or challenges");
        }
    }

    void writeBody(XMLStreamWriter writer) throws XMLStreamException {
        for (Challenge c : challenges) {
            if (c instanceof DynamicPwdChallenge) {
                writer.writeEmptyElement("dynamic");
                attribute(writer, "type", ((DynamicPwdChallenge) c).getType());
                attribute(writer, "text", ((DynamicPwdChallenge) c).getChallenge());
            } else if (c instanceof ThirdPartyAfterFixedPwdChallenge) {
                writer.writeEmptyElement("third");
            } else {
                // Any Challenge that is not a DynamicPwdChallenge or a
                // ThirdPartyAfterFixedPwdChallenge, FixedPwdChallenge included, is written as
                // fixed.
                writer.writeEmptyElement("fixed");
            }
            // num is an int and is always written. For example, a FixedPwdChallenge with
            // authNumber 1 writes <fixed num="1"/>.
            attribute(writer, "num", c.getAuthNumber());
        }
    }

    void readBody(String name, XMLStreamReader reader) throws MalformedRequestException {
        // The base class has already taken id, client and location, so only challenge names reach
        // here, and any other name rejects the whole message.
        Challenge c = null;
        if ("dynamic".equals(name)) {
            DynamicPwdChallenge dc = new DynamicPwdChallenge();
            dc.setType(reader.getAttributeValue(null, "type"));
            dc.setChallenge(reader.getAttributeValue(null, "text"));
            c = dc;
        } else if ("third".equals(name)) {
            c = new ThirdPartyAfterFixedPwdChallenge();
        } else if ("fixed".equals(name)) {
            c = new FixedPwdChallenge();
        } else {
            throw new MalformedRequestException("unknown challenge: " + name);
        }
        // A missing or non-numeric num throws NumberFormatException, which the parser rewraps.
        c.setAuthNumber(Integer.parseInt(reader.getAttributeValue(null, "num")));
        // Appended in document order, so the list follows the XML.
        challenges.add(c);
    }
}
