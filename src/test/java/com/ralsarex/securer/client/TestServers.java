package com.ralsarex.securer.client;

import com.ralsarex.stubs.AuthServerStub;
import com.ralsarex.stubs.SSOServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The stand-in servers on free loopback ports, shared by the tests, and the settings files that
 * point Client and ClientOld at them.
 */
public class TestServers {

    /**
     * Client and ClientOld keep the first path they are given, so every test uses this one.
     */
    public static final String DIR = "target/test-conf/";

    public static int authMaster;

    public static int authSlave;

    public static int ssoTcp;

    public static int ssoHttp;

    private static boolean started = false;

    public static synchronized void start() throws IOException {
        if (!started) {
            AuthServerStub auth = new AuthServerStub("stubs/users.txt");
            authMaster = auth.listen(0);
            authSlave = auth.listen(0);
            SSOServerStub sso = new SSOServerStub();
            ssoTcp = sso.listen(0);
            ssoHttp = sso.listenWebService(0);
            started = true;
        }
    }

    /**
     * The Client of DIR, its settings pointing at the stand-ins.
     */
    public static Client client() throws IOException {
        start();
        writeConf(authMaster, authSlave, ssoTcp, ssoHttp);
        Client client = Client.getInstance(DIR);
        client.refreshConfig();
        return client;
    }

    /**
     * A loopback port that nothing listens on.
     */
    public static int deadPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * A loopback port that answers one connection with these parts, written apart, and then
     * waits for the client to close.
     */
    public static int replyOnce(final String... parts) throws IOException {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                for (String part : parts) {
                    socket.getOutputStream().write(part.getBytes(StandardCharsets.UTF_8));
                    socket.getOutputStream().flush();
                    Thread.sleep(300);
                }
                while (socket.getInputStream().read() != -1) {
                }
            } catch (Exception e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /**
     * Writes client.properties and clientOld.properties into DIR: the shipped conf/ files with
     * these ports, and SSO methods tcp (master) and webservice (slave).
     */
    public static void writeConf(Object authMasterPort, Object authSlavePort, Object ssoMasterPort, Object ssoSlavePort)
            throws IOException {
        new File(DIR).mkdirs();
        for (String name : new String[] { "client.properties", "clientOld.properties" }) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream("conf/" + name)) {
                p.load(in);
            }
            p.setProperty("client.authen.server.master.port", String.valueOf(authMasterPort));
            p.setProperty("client.authen.server.slaver.port", String.valueOf(authSlavePort));
            p.setProperty("client.sso.server.master.port", String.valueOf(ssoMasterPort));
            p.setProperty("client.sso.server.slaver.port", String.valueOf(ssoSlavePort));
            try (OutputStream out = new FileOutputStream(DIR + name)) {
                p.store(out, null);
            }
        }
    }
}
