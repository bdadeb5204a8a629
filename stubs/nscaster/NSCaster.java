package nscaster;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video switcher (NSCaster), a device that can't be had here. A small HTTP
 * server on this machine: GET /info answers NRCP XML naming the port of its web service (its own
 * port); POST / takes the SOAP calls, urn:WSAgentTestConnect (result 1 for its password, 0 for any
 * other) and urn:WSAgentGetChannelNums (the pgm and pvw channels its operator last set).
 * <p>
 * Run: {@code java stubs/nscaster/NSCaster.java PORT PASSWORD}, then type {@code pgm N} or
 * {@code pvw N} to cut. Tests start it in-process and call {@link #cut}.
 */
public class NSCaster {
    private static final Pattern PASSWORD = Pattern.compile("<password>(.*?)</password>", Pattern.DOTALL);

    private final HttpServer server;
    private final String password;
    private volatile int pgm = 1;
    private volatile int pvw = 2;

    public NSCaster(int port, String password) throws IOException {
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The operator's cut: what the switcher now has on program and on preview. */
    public void cut(int pgm, int pvw) {
        this.pgm = pgm;
        this.pvw = pvw;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && exchange.getRequestURI().getPath().equals("/info")) {
            reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><NRCP><DeviceType>NSCaster</DeviceType>"
                    + "<WebServicesPort>" + getPort() + "</WebServicesPort></NRCP>");
            return;
        }
        if (!method.equals("POST")) {
            reply(exchange, 404, "");
            return;
        }
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = PASSWORD.matcher(body);
        boolean passwordOk = matcher.find() && unescape(matcher.group(1)).equals(password);
        if (action.equals("urn:WSAgentTestConnect")) {
            reply(exchange, 200, envelope("<TestConnectResponse><result>" + (passwordOk ? 1 : 0) + "</result></TestConnectResponse>"));
        } else if (action.equals("urn:WSAgentGetChannelNums") && passwordOk) {
            reply(exchange, 200, envelope("<GetTallyCallStatusResponse><pgm-id>" + pgm + "</pgm-id><pvw-id>" + pvw
                    + "</pvw-id></GetTallyCallStatusResponse>"));
        } else if (action.equals("urn:WSAgentGetChannelNums")) {
            reply(exchange, 500, envelope("<Fault><faultcode>Client</faultcode><faultstring>wrong password</faultstring></Fault>"));
        } else {
            reply(exchange, 500, envelope("<Fault><faultcode>Client</faultcode><faultstring>unknown action</faultstring></Fault>"));
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Envelope><Body>" + body + "</Body></Envelope>";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        NSCaster nscaster = new NSCaster(Integer.parseInt(args[0]), args[1]);
        System.out.println("NSCaster stand-in on 127.0.0.1:" + nscaster.getPort() + "; type 'pgm N' or 'pvw N'");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("pgm")) {
                nscaster.cut(Integer.parseInt(words[1]), nscaster.pvw);
            } else if (words.length == 2 && words[0].equals("pvw")) {
                nscaster.cut(nscaster.pgm, Integer.parseInt(words[1]));
            }
            System.out.println("pgm " + nscaster.pgm + ", pvw " + nscaster.pvw);
        }
    }
}
