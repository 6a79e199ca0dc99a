/*
 * Drives doAuth and doAgainChallenge through Client and ClientOld against AuthServerStub. Each
 * test gets a Client from TestServers.client(), which rewrites the settings files and refreshes
 * the client. Some tests then rewrite the ports with writeConf and call refreshConfig before
 * authenticating. They point ports at dead ports or at one-shot replyOnce sockets to force
 * failover, failure codes and replies that arrive in pieces.
 */
package com.ralsarex.securer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * doAuth and doAgainChallenge through Client (and ClientOld), against the stand-in authentication
 * server and the users of stubs/users.txt.
 */
public class ClientAuthTest {

    private static final String IP = "127.0.0.1";

    private Client client;

    @Before
    public void setUp() throws Exception {
        client = TestServers.client();
    }

    @Test
    public void staticPassword() {
        // A correct static password gives code 0 with the matching message and no further round.
        CResult result = client.doAuth("alice", "alice123", IP, 0, IP);
        assertEquals(0, result.getResultCode());
        assertEquals(CResultCode.getCnRstMsg("0"), result.getResultMsg());
        assertFalse(result.isAgain());
        result = client.doAuth("alice", "wrong", IP, 0, IP);
        // Code 11 means a wrong static password and 10 means an unknown user, as AuthServerStub
        // answers.
        assertEquals(11, result.getResultCode());
        assertEquals("用户静态密码错误", result.getResultMsg());
        assertEquals(10, client.doAuth("nobody", "alice123", IP, 0, IP).getResultCode());
    }

    @Test
    public void staticPasswordAndToken() {
        // The static password and the six-digit token code go in as one password string.
        assertEquals(0, client.doAuth("bob", "bob123" + "135790", IP, 0, IP).getResultCode());
    }

    @Test
    public void smsSecondRound() {
        // For an SMS user, the first round passes the static password and comes back as again.
        // Server 1 means the master answered, and the session is needed for the next round.
        CResult result = client.doAuth("carol", "carol123", IP, 0, IP);
        assertTrue(result.isAgain());
        assertEquals(1, result.getServer());
        assertNotNull(result.getSession());
        // The second round sends the SMS code with the same server number and session, and code 0
        // means the code matched.
        result = client.doAgainChallenge("carol", "246810", IP, 0, IP, result.getServer(), result.getSession());
        assertEquals(0, result.getResultCode());
    }

    @Test
    public void thirdPartyIsFlagged() {
        // A third-party user still gets code 0, but the result carries the third-party flag.
        CResult result = client.doAuth("dave", "dave123", IP, 0, IP);
        assertEquals(0, result.getResultCode());
        assertTrue(result.isThirdParty());
    }

    @Test
    public void slaveAnswersWhenMasterIsDown() throws Exception {
        // The master auth port is dead, so the slave must answer. refreshConfig returns true once
        // the edited file is loaded.
        TestServers.writeConf(TestServers.deadPort(), TestServers.authSlave, TestServers.ssoTcp, TestServers.ssoHttp);
        assertTrue(client.refreshConfig());
        CResult result = client.doAuth("carol", "carol123", IP, 0, IP);
        assertTrue(result.isAgain());
        // Server 2 records that the slave answered, and it is passed back for the second round.
        assertEquals(2, result.getServer());
        result = client.doAgainChallenge("carol", "246810", IP, 0, IP, result.getServer(), result.getSession());
        assertEquals(0, result.getResultCode());
    }

    @Test
    public void refreshConfigPicksUpAnEditedFile() throws Exception {
        // With both auth ports dead, doAuth gives -1 and its message.
        TestServers.writeConf(TestServers.deadPort(), TestServers.deadPort(), TestServers.ssoTcp, TestServers.ssoHttp);
        assertTrue(client.refreshConfig());
        CResult result = client.doAuth("alice", "alice123", IP, 0, IP);
        assertEquals(-1, result.getResultCode());
        assertEquals(CResultCode.getCnRstMsg("-1"), result.getResultMsg());
        // Restoring only the master brings success back after another refresh.
        TestServers.writeConf(TestServers.authMaster, TestServers.deadPort(), TestServers.ssoTcp, TestServers.ssoHttp);
        assertTrue(client.refreshConfig());
        assertEquals(0, client.doAuth("alice", "alice123", IP, 0, IP).getResultCode());
        // Once client.properties is deleted, refreshConfig returns false.
        assertTrue(new File(TestServers.DIR + "client.properties").delete());
        assertFalse(client.refreshConfig());
    }

    @Test
    public void portThatIsNotANumberGives99() throws Exception {
        // A master port of "abc" cannot be read as a number, and this gives code 99.
        TestServers.writeConf("abc", TestServers.authSlave, TestServers.ssoTcp, TestServers.ssoHttp);
        assertTrue(client.refreshConfig());
        assertEquals(99, client.doAuth("alice", "alice123", IP, 0, IP).getResultCode());
    }

    @Test
    public void againChallengeOnAnUnknownServerGivesMinus1() {
        CResult result = client.doAuth("carol", "carol123", IP, 0, IP);
        // Server number 3 is neither master (1) nor slave (2), so the again challenge gives -1.
        assertEquals(-1, client.doAgainChallenge("carol", "246810", IP, 0, IP, 3, result.getSession()).getResultCode());
    }

    @Test
    public void replyArrivingInTwoPartsIsRead() throws Exception {
        String reply = "<lcap type=\"3\"><id type=\"name\" value=\"alice\"/><result code=\"0\" third=\"false\"/></lcap>";
        // replyOnce writes the first 30 characters, waits 300 ms, then writes the rest. The client
        // must keep reading until the whole message has arrived.
        int port = TestServers.replyOnce(reply.substring(0, 30), reply.substring(30));
        TestServers.writeConf(port, TestServers.deadPort(), TestServers.ssoTcp, TestServers.ssoHttp);
        assertTrue(client.refreshConfig());
        assertEquals(0, client.doAuth("alice", "alice123", IP, 0, IP).getResultCode());
    }

    @Test
    public void anotherChallengeAfterTheSmsCodeAsksAgain() throws Exception {
        // The one-shot server answers any request with a type 2 challenge under a new session
        // "s2".
        int port = TestServers.replyOnce("<lcap type=\"2\" session=\"s2\"><id type=\"name\" value=\"carol\"/>"
                + "<dynamic num=\"1\" type=\"smscha\"/></lcap>");
        TestServers.writeConf(port, TestServers.deadPort(), TestServers.ssoTcp, TestServers.ssoHttp);
        assertTrue(client.refreshConfig());
        // The SMS code "000000" and session "s1" are never checked, since the one-shot server
        // ignores the request.
        CResult result = client.doAgainChallenge("carol", "000000", IP, 0, IP, 1, "s1");
        assertTrue(result.isAgain());
        assertEquals(1, result.getServer());
        assertEquals("s2", result.getSession());
    }

    @Test
    public void clientOldAuthenticates() {
        // ClientOld reads clientOld.properties from the same DIR that writeConf fills.
        ClientOld old = ClientOld.getInstance(TestServers.DIR);
        assertTrue(old.refreshConfig());
        assertEquals(0, old.doAuth("alice", "alice123", IP, 0, IP).getResultCode());
    }
}
