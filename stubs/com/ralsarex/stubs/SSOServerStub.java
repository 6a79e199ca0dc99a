/*
 * STAND-IN for the SSO server (a sign-in service that can't be had here), not the real server. One
 * ticket store, reached over TCP (one lsso message per connection) and over HTTP at
 * GlobalConst.PATH_WSDL, answering the SOAP call of WorkServiceSoapBindingStub. A portal request
 * gets a new random ticket for its id (code 2); a login request gets 0 when its ticket was issued
 * for its id, else 3.
 *
 * Run: SSOServerStub tcpPort httpPort
 */
package com.ralsarex.stubs;

import com.ralsarex.fa.ssoserver.lsso.Result;
import com.ralsarex.fa.ssoserver.lsso.SSOLoginRequest;
import com.ralsarex.fa.ssoserver.lsso.SSOMessage;
import com.ralsarex.fa.ssoserver.lsso.SSOMessageParser;
import com.ralsarex.fa.ssoserver.lsso.SSOPortalRequest;
import com.ralsarex.fa.ssoserver.lsso.SSOResult;
import com.ralsarex.securer.client.GlobalConst;
import com.ralsarex.securer.sso.net.WorkServiceSoapBindingStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SSOServerStub extends StubServer {
    private static Logger logger = Logger.getLogger(SSOServerStub.class);

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * ticket -> the id it was issued for
     */
    private Map<String, String> tickets = new ConcurrentHashMap<String, String>();

    private HttpServer http;

    protected byte[] answer(InputStream in) throws Exception {
        SSOMessage reply = answer(SSOMessageParser.parserSSOMsg(in));
        return reply == null ? null : reply.toXML().getBytes(StandardCharsets.UTF_8);
    }

    private SSOMessage answer(SSOMessage msg) {
        String id = msg.getId().getIdValue();
        SSOResult result = new SSOResult();
        result.setId(msg.getId());
        Result r = new Result();
        result.setResult(r);
        if (msg instanceof SSOPortalRequest) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, id);
            r.setCode("2");
            result.setTicket(ticket);
        } else if (msg instanceof SSOLoginRequest) {
            r.setCode(id.equals(tickets.get(((SSOLoginRequest) msg).getTicket())) ? "0" : "3");
        } else {
            return null;
        }
        return result;
    }

    /**
     * Answers the web service on 127.0.0.1 at port, 0 for a free port.
     * @return the port it listens on
     */
    public int listenWebService(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(GlobalConst.PATH_WSDL, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = null;
                try {
                    reply = soap(exchange.getRequestBody());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : reply.length);
                if (reply != null) {
                    exchange.getResponseBody().write(reply);
                }
                exchange.close();
            }
        });
        http.start();
        logger.info("SSOServerStub web service on 127.0.0.1:" + http.getAddress().getPort());
        return http.getAddress().getPort();
    }

    /**
     * The SOAP call carries an AuthenReq document whose BODY holds the message in Base64; the
     * answer goes back the same way, in the BODY of an AuthenRes document.
     */
    private byte[] soap(InputStream in) throws Exception {
        String request = firstElement(firstElement(body(in, SOAP_ENV, "Body"))).getTextContent();
        String bodyText = body(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), null, "BODY")
                .getTextContent();
        SSOMessage reply = answer(SSOMessageParser.parserSSOMsg(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(bodyText.trim()))));
        if (reply == null) {
            return null;
        }
        StringWriter inner = new StringWriter();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(inner);
        writer.writeStartElement("AuthenRes");
        writer.writeStartElement("BODY");
        writer.writeCharacters(Base64.getEncoder().encodeToString(reply.toXML().getBytes(StandardCharsets.UTF_8)));
        writer.writeEndDocument();
        writer.close();

        StringWriter sw = new StringWriter();
        writer = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
        writer.writeStartDocument("UTF-8", "1.0");
        writer.writeStartElement("soapenv", "Envelope", SOAP_ENV);
        writer.writeNamespace("soapenv", SOAP_ENV);
        writer.writeNamespace("xsi", XSI);
        writer.writeNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
        writer.writeStartElement("soapenv", "Body", SOAP_ENV);
        writer.writeStartElement("ns1", "serviceResponse", WorkServiceSoapBindingStub.NAMESPACE);
        writer.writeNamespace("ns1", WorkServiceSoapBindingStub.NAMESPACE);
        writer.writeStartElement("serviceReturn");
        writer.writeAttribute("xsi", XSI, "type", "xsd:string");
        writer.writeCharacters(inner.toString());
        writer.writeEndDocument();
        writer.close();
        return sw.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The first element of the document with that name.
     */
    private static Element body(InputStream in, String namespace, String name) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(in);
        return (Element) doc.getElementsByTagNameNS(namespace == null ? "*" : namespace, name).item(0);
    }

    private static Element firstElement(Element parent) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    public void close() throws IOException {
        super.close();
        if (http != null) {
            http.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        SSOServerStub server = new SSOServerStub();
        server.listen(Integer.parseInt(args[0]));
        server.listenWebService(Integer.parseInt(args[1]));
        System.out.println("stand-in SSO server ready; Ctrl-C stops it");
        // the listeners are daemon threads: wait for ever
        Thread.currentThread().join();
    }
}
