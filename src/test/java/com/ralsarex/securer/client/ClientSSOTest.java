/*
 * Drives ssoCreate and doSSO through Client, ClientOld and SingleSSOClient against SSOServerStub.
 * writeConf sets the SSO master to TCP and the slave to the web service. The server keeps one
 * ticket store shared by both listeners, so a ticket made over one transport can be checked over
 * the other. Tests make the master or both ports dead to force failover or failure. One test
 * captures SSOClient logging to check what it writes.
 */
package com.ralsarex.securer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

/**
 * ssoCreate and doSSO through Client, ClientOld and SingleSSOClient, against the stand-in SSO
 * server over tcp and webservice.
 */
public class ClientSSOTest {

    private static final String IP = "127.0.0.1";

    private Client client;

    @Before
    public void setUp() throws Exception {
        client = TestServers.client();
    }

    @Test
    public void ticketIsCreatedAndChecked() {
        CResult created = client.ssoCreate("alice", IP, 0, IP);
        // Code 2 means a ticket was issued, and SSOServerStub binds that ticket to the requesting
        // id.
        assertEquals(2, created.getResultCode());
        assertEquals(CResultCode.getCnRstMsg("2"), created.getResultMsg());
        assertNotNull(created.getTicket());
        assertEquals(0, client.doSSO("alice", created.getTicket(), IP, 0, IP).getResultCode());
        // An unknown ticket, or a real ticket under a different id, gives 3.
        assertEquals(3, client.doSSO("alice", "another", IP, 0, IP).getResultCode());
        assertEquals(3, client.doSSO("bob", created.getTicket(), IP, 0, IP).getResultCode());
    }

    @Test
    public void ticketForPrimaryAndSecondaryAccount() {
        // A primary and a secondary account are joined as "primary@@secondary", and the ticket is
        // bound to that joined name.
        CResult created = client.ssoCreate("alice", "admin", IP, 0, IP);
        assertEquals(2, created.getResultCode());
        assertEquals("alice@@admin", created.getUsername());
        // Passing the two names apart or the joined name both match. The primary name alone does
        // not, and gives 3.
        assertEquals(0, client.doSSO("alice", "admin", created.getTicket(), IP, 0, IP).getResultCode());
        assertEquals(0, client.doSSO("alice@@admin", created.getTicket(), IP, 0, IP).getResultCode());
        assertEquals(3, client.doSSO("alice", created.getTicket(), IP, 0, IP).getResultCode());
    }

    @Test
    public void slaveOverWebServiceWhenMasterIsDown() throws Exception {
        // The TCP master is dead, so both calls must go over the web service slave.
        TestServers.writeConf(TestServers.authMaster, TestServers.authSlave, TestServers.deadPort(), TestServers.ssoHttp);
        client.refreshConfig();
        CResult created = client.ssoCreate("alice", IP, 0, IP);
        assertEquals(2, created.getResultCode());
        assertEquals(0, client.doSSO("alice", created.getTicket(), IP, 0, IP).getResultCode());
    }

    @Test
    public void noSSOServerGivesMinus1() throws Exception {
        // With both SSO ports dead, ssoCreate gives -1.
        TestServers.writeConf(TestServers.authMaster, TestServers.authSlave, TestServers.deadPort(), TestServers.deadPort());
        client.refreshConfig();
        assertEquals(-1, client.ssoCreate("alice", IP, 0, IP).getResultCode());
    }

    @Test
    public void replyArrivingInTwoPartsIsRead() throws Exception {
        String reply = "<lsso type=\"result\"><id type=\"name\" value=\"alice\"/><result code=\"2\" ticket=\"t1\"/></lsso>";
        // The reply is cut after 30 characters and sent 300 ms apart. The ticket "t1" is read only
        // if the client waits for the whole message.
        int port = TestServers.replyOnce(reply.substring(0, 30), reply.substring(30));
        TestServers.writeConf(TestServers.authMaster, TestServers.authSlave, port, TestServers.deadPort());
        client.refreshConfig();
        CResult created = client.ssoCreate("alice", IP, 0, IP);
        assertEquals(2, created.getResultCode());
        assertEquals("t1", created.getTicket());
    }

    @Test
    public void ticketSentByDoSSOIsNotLogged() throws Exception {
        String ticket = client.ssoCreate("alice", IP, 0, IP).getTicket();
        StringWriter log = new StringWriter();
        // Captures SSOClient output at DEBUG in memory. The finally block restores the level and
        // removes the appender so later tests are unaffected.
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger logger = Logger.getLogger(SSOClient.class);
        Level level = logger.getLevel();
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        try {
            assertEquals(0, client.doSSO("alice", ticket, IP, 0, IP).getResultCode());
            // The second doSSO runs after the TCP master is made dead, so both the TCP and the web
            // service paths are checked.
            TestServers.writeConf(TestServers.authMaster, TestServers.authSlave, TestServers.deadPort(), TestServers.ssoHttp);
            client.refreshConfig();
            assertEquals(0, client.doSSO("alice", ticket, IP, 0, IP).getResultCode());
        } finally {
            logger.removeAppender(appender);
            logger.setLevel(level);
        }
        // Something was logged with "send", but the ticket text never appears.
        assertTrue(log.toString().contains("send"));
        assertFalse(log.toString().contains(ticket));
    }

    @Test
    public void certificateKeyAndPasswordAreNotPrinted() {
        ClientConfig config = new ClientConfig();
        config.setHost(IP);
        // Both values contain "secret", so one check covers the key and the password in toString.
        config.setCertKey("key-secret");
        config.setCertPasswd("passwd-secret");
        assertFalse(config.toString().contains("secret"));
    }

    @Test
    public void singleSSOClientOverWebService() {
        ClientConfig config = new ClientConfig();
        config.setHost(IP);
        config.setPort(String.valueOf(TestServers.ssoHttp));
        // SingleSSOClient takes its ClientConfig from the map under KEY_CLIENT_CONFIG. Here it
        // speaks to the HTTP port by web service.
        config.setMethod("webservice");
        Map<String, Object> conf = new HashMap<String, Object>();
        conf.put(SingleSSOClient.KEY_CLIENT_CONFIG, config);
        SingleSSOClient single = new SingleSSOClient(conf);
        CResult created = single.ssoCreate("alice", IP, 0, IP);
        assertEquals(2, created.getResultCode());
        assertEquals(0, single.doSSO("alice", created.getTicket(), IP, 0, IP).getResultCode());
        assertEquals(3, single.doSSO("alice", "another", IP, 0, IP).getResultCode());
    }

    @Test
    public void singleSSOClientRefusesAnEmptyMap() {
        try {
            // A map without a ClientConfig must make the constructor throw a RuntimeException.
            new SingleSSOClient(new HashMap<String, Object>());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void clientOldCreatesAndChecks() {
        ClientOld old = ClientOld.getInstance(TestServers.DIR);
        old.refreshConfig();
        CResult created = old.ssoCreate("alice", IP, 0, IP);
        assertEquals(2, created.getResultCode());
        assertEquals(0, old.doSSO("alice", created.getTicket(), IP, 0, IP).getResultCode());
    }
}
