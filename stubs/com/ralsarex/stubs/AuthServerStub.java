/*
 * STAND-IN for the authentication server (a sign-in service that can't be had here), not the real
 * server. It answers the lcap messages that AuthClient sends, computing each answer from the request
 * and the users file (stubs/users.txt): a line per user, "name policy static-password [code]", where
 * policy is static, token (code: the token's current 6-digit code), sms (code: the code that was
 * "sent") or third (third party after the static password). All ports share one session table.
 *
 * Run: AuthServerStub usersFile port [port ...]
 */
package com.ralsarex.stubs;

import com.ralsarex.securer.lcap.AuthMessageParser;
import com.ralsarex.securer.lcap.AuthenChallenge;
import com.ralsarex.securer.lcap.AuthenMessage;
import com.ralsarex.securer.lcap.AuthenRequest;
import com.ralsarex.securer.lcap.AuthenResponse;
import com.ralsarex.securer.lcap.AuthenResult;
import com.ralsarex.securer.lcap.Challenge;
import com.ralsarex.securer.lcap.DynamicPwdChallenge;
import com.ralsarex.securer.lcap.DynamicPwdResponse;
import com.ralsarex.securer.lcap.FixedPwdChallenge;
import com.ralsarex.securer.lcap.ID;
import com.ralsarex.securer.lcap.Response;
import com.ralsarex.securer.lcap.Result;
import com.ralsarex.securer.lcap.ThirdPartyAfterFixedPwdChallenge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServerStub extends StubServer {

    /**
     * name -> {name, policy, static password, code}
     */
    private Map<String, String[]> users = new HashMap<String, String[]>();

    /**
     * session id -> name, while the session waits for a response
     */
    private Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    /**
     * sessions whose SMS code was sent
     */
    private Set<String> smsSent = ConcurrentHashMap.newKeySet();

    public AuthServerStub(String usersFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
            String[] user = line.trim().split("\\s+");
            if (user.length >= 3 && !user[0].startsWith("#")) {
                users.put(user[0], user);
            }
        }
    }

    protected byte[] answer(InputStream in) throws Exception {
        AuthenMessage msg = AuthMessageParser.parserAuthenMsg(in);
        AuthenMessage reply = null;
        if (msg instanceof AuthenRequest) {
            reply = request(msg.getId());
        } else if (msg instanceof AuthenResponse) {
            reply = response((AuthenResponse) msg);
        }
        return reply == null ? null : reply.toXMLString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A new session with the user's challenges, or 10 for an unknown user.
     */
    private AuthenMessage request(ID id) {
        String[] user = users.get(id.getIdValue());
        if (user == null) {
            return result(id, "10", false);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user[0]);
        if ("third".equals(user[1])) {
            return challenge(id, session, new ThirdPartyAfterFixedPwdChallenge());
        }
        AuthenChallenge challenge = challenge(id, session, new FixedPwdChallenge());
        if ("token".equals(user[1])) {
            challenge.addChallenge(dynamic("token", 2));
        }
        return challenge;
    }

    /**
     * Checks the responses of a session: 47 unknown session, 11 static password, 12 token,
     * 13 SMS code; an SMS user who passes the static password gets the SMS round.
     */
    private AuthenMessage response(AuthenResponse msg) {
        String session = msg.getSessionId();
        String name = sessions.remove(session);
        if (name == null) {
            return result(msg.getId(), "47", false);
        }
        String[] user = users.get(name);
        ID id = new ID();
        id.setType("name");
        id.setIdValue(name);
        String fixed = null;
        String dynamic = null;
        for (Response r : msg.getResponses()) {
            if (r instanceof DynamicPwdResponse) {
                dynamic = r.getPassword();
            } else {
                fixed = r.getPassword();
            }
        }
        if (smsSent.remove(session)) {
            return result(id, user[3].equals(dynamic) ? "0" : "13", false);
        }
        if (!user[2].equals(fixed)) {
            return result(id, "11", false);
        }
        if ("token".equals(user[1]) && !user[3].equals(dynamic)) {
            return result(id, "12", false);
        }
        if ("sms".equals(user[1])) {
            sessions.put(session, name);
            smsSent.add(session);
            return challenge(id, session, dynamic("smscha", 1));
        }
        return result(id, "0", "third".equals(user[1]));
    }

    private static AuthenChallenge challenge(ID id, String session, Challenge first) {
        AuthenChallenge challenge = new AuthenChallenge();
        challenge.setId(id);
        challenge.setSessionId(session);
        first.setAuthNumber(1);
        challenge.addChallenge(first);
        return challenge;
    }

    private static DynamicPwdChallenge dynamic(String type, int authNumber) {
        DynamicPwdChallenge challenge = new DynamicPwdChallenge();
        challenge.setType(type);
        challenge.setChallenge("");
        challenge.setAuthNumber(authNumber);
        return challenge;
    }

    private static AuthenResult result(ID id, String code, boolean thirdParty) {
        AuthenResult result = new AuthenResult();
        result.setId(id);
        Result r = new Result();
        r.setCode(code);
        result.setResult(r);
        result.setThirdParty(thirdParty);
        return result;
    }

    public static void main(String[] args) throws Exception {
        AuthServerStub server = new AuthServerStub(args[0]);
        for (int i = 1; i < args.length; i++) {
            server.listen(Integer.parseInt(args[i]));
        }
        System.out.println("stand-in authentication server ready; Ctrl-C stops it");
        // the listeners are daemon threads: wait for ever
        Thread.currentThread().join();
    }
}
