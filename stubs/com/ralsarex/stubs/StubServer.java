/*
 * Part of the stand-in servers in stubs/ (not the real authentication or SSO server): listens on
 * 127.0.0.1, reads one message per connection, writes one answer in one write, then closes.
 */
package com.ralsarex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class StubServer {
    private static Logger logger = Logger.getLogger(StubServer.class);

    private List<ServerSocket> servers = new ArrayList<ServerSocket>();

    /**
     * Reads one message from a connection that the client leaves open, and returns the answer,
     * or null to close the connection without one.
     */
    protected abstract byte[] answer(InputStream in) throws Exception;

    /**
     * Listens on 127.0.0.1 at port, 0 for a free port.
     * @return the port it listens on
     */
    public int listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        byte[] reply = answer(socket.getInputStream());
                        if (reply != null) {
                            socket.getOutputStream().write(reply);
                        }
                    } catch (Exception e) {
                        if (!server.isClosed()) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        logger.info(getClass().getSimpleName() + " listening on 127.0.0.1:" + server.getLocalPort());
        return server.getLocalPort();
    }

    public void close() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }
}
