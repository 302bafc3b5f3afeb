/*
 * Stand-in for the app's backend (a server that cannot be had here): the SOAP web service at /cxf/MobileService with
 * its eleven methods and the update endpoints, over in-memory state seeded from backend.json beside this file.
 * One small HTTP server on the JDK's com.sun.net.httpserver, bound to a loopback port. See shared/PROTOCOL.md.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackendServer {
    static class Camera {
        String DevID, DevName, OnlineFlag, Key;
    }

    static class Account {
        String account, password, mobile, nickname;
        List<Camera> cameras = new ArrayList<>();
    }

    static class Data {
        List<Account> accounts;
        List<Map<String, String>> help;
        Map<String, Object> update;
    }

    /** A system property holding the running stand-in's stopper: tests in other class loaders may run it. */
    private static final String STOPPER = "tytv.backend.stopper";
    private static BackendServer running;
    private final Runnable stopper = () -> http().stop(0);

    private final Data data;
    private final HttpServer http;
    private final Map<String, String> sessions = new HashMap<>();      // account -> current session
    private final Map<String, String> sessionOwners = new HashMap<>(); // every session issued -> account
    private final Map<String, String> codes = new HashMap<>();         // account -> verification code
    public final List<String> suggestions = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Starts the stand-in once: on the port of the tytv.server setting when it is set, else on a free one. One
     * started by another class loader (a test sandbox) is stopped first.
     */
    public static synchronized BackendServer start() throws IOException {
        if (running == null || System.getProperties().get(STOPPER) != running.stopper) {
            stop();
            String setting = System.getProperty("tytv.server");
            int port = setting == null ? 0 : URI.create(setting).getPort();
            running = new BackendServer(port);
            System.getProperties().put(STOPPER, running.stopper);
            System.setProperty("tytv.server", running.address());
        }
        return running;
    }

    BackendServer(int port) throws IOException {
        data = new Gson().fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("backend.json"),
                StandardCharsets.UTF_8), Data.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/cxf/MobileService", this::soap);
        http.createContext("/jsp/version/", this::version);
        http.createContext((String) data.update.get("apkPath"), this::apk);
        http.start();
    }

    /** Stops the running stand-in; the next start() begins again from the data file. */
    public static synchronized void stop() {
        Object stopper = System.getProperties().remove(STOPPER);
        if (stopper instanceof Runnable) {
            ((Runnable) stopper).run();
        }
        running = null;
    }

    private HttpServer http() {
        return http;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last verification code made for an account (it is also written to the log). */
    public synchronized String code(String account) {
        return codes.get(account);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in at " + start().address());
    }

    // ---- SOAP ----

    private void soap(HttpExchange exchange) throws IOException {
        String method;
        Map<String, String> in = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = child(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement(), "Body");
            Element request = child(body, null);
            method = request.getLocalName();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, fault("bad request"));
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (this) {
            if (!answer(method, in, out)) {
                reply(exchange, 500, fault("unknown method " + method));
                return;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"")
                .append("http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        String name = "ns1:" + method.replaceAll("Req$", "Res");
        xml.append('<').append(name).append(" xmlns:ns1=\"http://ws.example/ns1MobileServices/\">");
        write(xml, out);
        xml.append("</").append(name).append("></soap:Body></soap:Envelope>");
        reply(exchange, 200, xml.toString());
    }

    /** Fills the answer for one request; false for a method it does not know. */
    private boolean answer(String method, Map<String, String> in, Map<String, Object> out) {
        Account account = find(in.get("Account"));
        if (method.equals("userLoginHXReq")) {
            if (account == null) {
                out.put("Result", "1");
            } else if (!account.password.equals(in.get("Password"))) {
                out.put("Result", "2");
            } else {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(account.account, session);
                sessionOwners.put(session, account.account);
                out.put("Result", "0");
                out.put("Mobile", account.mobile);
                out.put("Account", account.account);
                out.put("LoginSession", session);
                out.put("AliasLoginName", account.nickname);
            }
        } else if (method.equals("getTelPasswordReq")) {
            account = find(in.get("MobileTel"));
            if (account == null) {
                out.put("Result", "1");
            } else {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account.account, code);
                System.out.println("[backend] verification code for " + account.mobile + ": " + code);
                out.put("Result", "0");
                out.put("TargetMobile", account.mobile);
            }
        } else if (method.equals("resetPasswordReq")) {
            if (account == null) {
                out.put("Result", "1");
            } else if (!useCode(account, in.get("SmsKey"))) {
                out.put("Result", "2");
            } else {
                account.password = in.get("NewPassword");
                out.put("Result", "0");
            }
        } else if (!isKnown(method)) {
            return false;
        } else {
            String sessionResult = checkSession(account, in.get("LoginSession"));
            out.put("Result", sessionResult);
            if (sessionResult.equals("0")) {
                sessionMethod(method, account, in, out);
            }
        }
        return true;
    }

    private static boolean isKnown(String method) {
        return List.of("modifyPasswordReq", "setAliasLoginNameReq", "yueMeTerminalListReq", "setDevNameReq",
                "nullifyYueMeDevReq", "suggestionReq", "selServiceListReq", "userLogoutReq").contains(method);
    }

    /** The methods that need a session, once it is checked. */
    private void sessionMethod(String method, Account account, Map<String, String> in, Map<String, Object> out) {
        switch (method) {
            case "modifyPasswordReq":
                if (!account.password.equals(in.get("OldPassword"))) {
                    out.put("Result", "3");
                } else if (!useCode(account, in.get("SmsKey"))) {
                    out.put("Result", "4");
                } else {
                    account.password = in.get("NewPassword");
                }
                break;
            case "setAliasLoginNameReq":
                String nickname = in.get("AliasLoginName");
                for (Account other : data.accounts) {
                    if (other != account && other.nickname.equals(nickname)) {
                        out.put("Result", "4");
                        return;
                    }
                }
                account.nickname = nickname;
                break;
            case "yueMeTerminalListReq":
                List<Object> terminals = new ArrayList<>();
                for (Camera camera : account.cameras) {
                    Map<String, Object> terminal = new LinkedHashMap<>();
                    terminal.put("DevName", camera.DevName);
                    terminal.put("DevID", camera.DevID);
                    terminal.put("OnlineFlag", camera.OnlineFlag);
                    terminal.put("Key", camera.Key);
                    terminals.add(terminal);
                }
                out.put("TerminalAll", Map.of("YueMeTerminal", terminals));
                break;
            case "setDevNameReq":
            case "nullifyYueMeDevReq":
                String id = method.equals("setDevNameReq") ? in.get("DevID") : in.get("MacCode");
                Camera camera = account.cameras.stream().filter(c -> c.DevID.equals(id)).findFirst().orElse(null);
                if (camera == null || method.equals("nullifyYueMeDevReq") && !camera.Key.equals(in.get("macKey"))) {
                    out.put("Result", "1");
                } else if (method.equals("setDevNameReq")) {
                    camera.DevName = in.get("NewName");
                } else {
                    account.cameras.remove(camera);
                }
                break;
            case "suggestionReq":
                suggestions.add(in.get("Suggestion") + " / " + in.get("ContactType"));
                break;
            case "selServiceListReq":
                out.put("SelServiceAll", Map.of("SelService", new ArrayList<Object>(data.help)));
                break;
            default: // userLogoutReq
                sessions.remove(account.account);
        }
    }

    private Account find(String name) {
        for (Account account : data.accounts) {
            if (account.account.equals(name) || account.mobile.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** "0" for the account's current session, "11" for one a later login replaced, "2" for any other. */
    private String checkSession(Account account, String session) {
        if (account != null && session != null && session.equals(sessions.get(account.account))) {
            return "0";
        }
        boolean replaced = account != null && account.account.equals(sessionOwners.get(session))
                && sessions.containsKey(account.account);
        return replaced ? "11" : "2";
    }

    private boolean useCode(Account account, String code) {
        return code != null && code.equals(codes.get(account.account)) && codes.remove(account.account) != null;
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder xml, Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            List<Object> values = entry.getValue() instanceof List ? (List<Object>) entry.getValue()
                    : List.of(entry.getValue());
            for (Object value : values) {
                xml.append('<').append(entry.getKey()).append('>');
                if (value instanceof Map) {
                    write(xml, (Map<String, Object>) value);
                } else {
                    xml.append(value.toString().replace("&", "&amp;").replace("<", "&lt;"));
                }
                xml.append("</").append(entry.getKey()).append('>');
            }
        }
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no " + localName);
    }

    // ---- update ----

    private void version(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, String> json = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/checkUpdate.action")) {
            boolean newer = compare((String) data.update.get("versionName"), query.getOrDefault("versionNumber", "")) > 0;
            json.put("result", String.valueOf(newer));
        } else if (path.endsWith("/getLatestVersionUrl.action")) {
            json.put("result", (String) data.update.get("apkPath"));
            json.put("msg", (String) data.update.get("msg"));
        } else {
            reply(exchange, 404, "");
            return;
        }
        reply(exchange, 200, query.getOrDefault("callback", "?") + "(" + new Gson().toJson(json) + ")");
    }

    /** Compares dotted version names part by part as numbers; a missing or non-numeric part counts 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The APK: a zip made here, holding the version's text and filler up to apkSize bytes. */
    private void apk(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write((data.update.get("versionName") + "\n" + data.update.get("msg")).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            zip.setLevel(0);
            byte[] filler = new byte[((Number) data.update.get("apkSize")).intValue()];
            new Random(1).nextBytes(filler);
            zip.write(filler);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, buffer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            buffer.writeTo(out);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
