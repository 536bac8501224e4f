// Stand-in for the record store, the server the agent posts its records to: a small HTTP server on
// this machine. Each record of a POST body <pmi><addr>..</addr><nodeID>..</nodeID><rec>..</rec>..</pmi>
// becomes one line with the sender's addr, node id and Basic-auth user, and the body is answered
// 200; a body that is not such XML gets 400; GET gets 200.
// Start: java recordstore.RecordStore [port]  (else the system property recordstore.port, else 8090)
package recordstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecordStore {
    private final HttpServer server;
    private final Consumer<String> sink;

    /** Serves on the loopback address; port 0 takes a free port. Each record line goes to sink. */
    public RecordStore(int port, Consumer<String> sink) throws IOException {
        this.sink = sink;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            try {
                Element pmi = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(ex.getRequestBody()).getDocumentElement();
                if (!"pmi".equals(pmi.getTagName())) throw new IllegalArgumentException("not a pmi body");
                String head = "addr=" + text(pmi, "addr") + " nodeID=" + text(pmi, "nodeID") + " user=" + user(ex);
                NodeList recs = pmi.getElementsByTagName("rec");
                for (int i = 0; i < recs.getLength(); i++) sink.accept(head + " rec=" + recs.item(i).getTextContent());
            } catch (Exception e) {
                status = 400;
            }
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    private static String text(Element pmi, String tag) {
        NodeList nl = pmi.getElementsByTagName(tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
    }

    private static String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return "-";
        String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int i = up.indexOf(':');
        return i < 0 ? up : up.substring(0, i);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("recordstore.port", "8090"));
        RecordStore store = new RecordStore(port, System.out::println);
        System.out.println("Record store listening on http://localhost:" + store.getPort() + "/");
    }
}
