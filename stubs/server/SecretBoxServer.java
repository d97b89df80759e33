/*
 * Stand-in for SecretBox's own backend (hosts backend.example, dev.appbackend.example, dev.api-host.example,
 * version-service.example). One file on the JDK's HTTPS server, all state in memory; run as
 *
 *     java stubs/server/SecretBoxServer.java <port>
 *
 * The app's URLs are https and stay as written: the app reaches the stand-in as its HTTPS proxy
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>). A CONNECT to one of the hosts above is tunnelled to the
 * HTTPS server, whose certificate (made with keytool on first start, kept in server.keystore, default
 * target/server-stand-in.p12, password "secretbox") names those hosts; the client trusts that file. A CONNECT to
 * any other host (tracker, billing) gets 502. Settings (system properties): server.currentVer (default 1) and
 * server.forceUpdate (default false) answer the version check; s3.endpoint and s3.bucket, when set, let
 * foldersize sum the user's objects in that bucket (an unauthenticated S3 such as s3proxy), otherwise the size is 0.
 *
 * Endpoints, under /secretbox/Apis/ unless noted (GET with a query string unless noted):
 *   apis/Login            type=signup|signin, email, password: {error, errordescription, userId, foldersize}
 *   Main/CheckUser        email, passcode: {Error, Result = userId}
 *   Main/restorepincode   email: mails the passcode (printed on stdout), {Error, Result = what it did}
 *   Main/UpdateUser       email, oldpasscode, newpasscode: {Error, Result}
 *   Main/AcceptContacts   POST {"Contacts":[...],"UserID":n}: keeps that list for the user, {"Result":"ok"}
 *   Main/GetContacts/<n>  {"Contacts":[...],"UserID":n}
 *   Main/AcceptPhoneLogs  POST {"PhoneLogs":[...],"UserID":n}: keeps that list for the user, {"Result":"ok"}
 *   Main/GetPhoneLogs/<n> {"PhoneLogs":[...],"UserID":n}
 *   /API/CheckVersion.aspx IDService: {Error, currentVer, isForceUpdate}
 * The app URL-encodes contact names (UserName) and log texts (mMessage); they are kept and returned decoded.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SecretBoxServer {

    private static final List<String> HOSTS = Arrays.asList("backend.example", "dev.appbackend.example",
            "dev.api-host.example", "version-service.example");

    static class Account {
        int id;
        String email, passcode;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, List<Object>> contacts = new HashMap<>();
    private final Map<Integer, List<Object>> phoneLogs = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        SecretBoxServer backend = new SecretBoxServer();
        server.createContext("/", backend::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SecretBoxServer listening on " + args[0]);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
        }
    }

    /** The server's key and certificate for HOSTS, made once with the JDK's keytool. */
    private static SSLContext tls() throws Exception {
        File file = new File(System.getProperty("server.keystore", "target/server-stand-in.p12"));
        if (!file.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS.get(0),
                    "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "secretbox", "-keypass", "secretbox")
                    .inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, "secretbox".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "secretbox".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** One proxy connection: a CONNECT to one of HOSTS is joined to the HTTPS server, anything else gets 502. */
    private static void tunnel(Socket client, int httpsPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
                head.append((char) b);
            }
            String[] words = head.toString().split(" ");
            String host = words.length > 1 ? words[1].replaceFirst(":\\d+$", "") : "";
            OutputStream out = c.getOutputStream();
            if (!words[0].equals("CONNECT") || !HOSTS.contains(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket("127.0.0.1", httpsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (Exception ignored) {
                        // the other side closed first
                    }
                });
                up.start();
                server.getInputStream().transferTo(out);
                c.shutdownOutput();
                up.join();
            }
        } catch (Exception e) {
            System.out.println("tunnel ended: " + e);
        }
    }

    private synchronized void handle(HttpExchange ex) {
        int status = 200;
        String body;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (host != null) host = host.replaceFirst(":\\d+$", "");
            Map<String, String> q = query(uri.getRawQuery());
            String path = uri.getPath();
            String api = path.startsWith("/secretbox/Apis/") ? path.substring("/secretbox/Apis/".length()) : path;
            Object reply;
            if (!HOSTS.contains(host)) {
                status = 502;
                reply = error("Error", "No route to " + host);
            } else if (path.equals("/API/CheckVersion.aspx")) {
                reply = checkVersion(q);
            } else if (api.equals("apis/Login")) {
                reply = login(q);
            } else if (api.equals("Main/CheckUser")) {
                Account a = find(q.get("email"), q.get("passcode"));
                reply = a == null ? error("Error", "Wrong email or passcode") : result(String.valueOf(a.id));
            } else if (api.equals("Main/restorepincode")) {
                reply = restorePinCode(q.get("email"));
            } else if (api.equals("Main/UpdateUser")) {
                reply = updateUser(q);
            } else if (api.equals("Main/AcceptContacts")) {
                reply = accept(readJson(ex), "Contacts", contacts, "UserName");
            } else if (api.equals("Main/AcceptPhoneLogs")) {
                reply = accept(readJson(ex), "PhoneLogs", phoneLogs, "mMessage");
            } else if (api.startsWith("Main/GetContacts/")) {
                reply = list("Contacts", contacts, api.substring("Main/GetContacts/".length()));
            } else if (api.startsWith("Main/GetPhoneLogs/")) {
                reply = list("PhoneLogs", phoneLogs, api.substring("Main/GetPhoneLogs/".length()));
            } else {
                status = 404;
                reply = error("Error", "Unknown API " + path);
            }
            body = write(reply);
        } catch (Exception e) {
            status = 400;
            body = write(error("Error", "Bad request: " + e));
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            System.out.println("reply failed: " + e);
        }
    }

    private Object checkVersion(Map<String, String> q) {
        if (!System.getProperty("server.serviceId", "1").equals(param(q, "idservice"))) {
            return error("Error", "Unknown service");
        }
        Map<String, Object> r = obj("Error", 0);
        r.put("currentVer", Integer.parseInt(System.getProperty("server.currentVer", "1")));
        r.put("isForceUpdate", Boolean.parseBoolean(System.getProperty("server.forceUpdate", "false")));
        return r;
    }

    private Object login(Map<String, String> q) {
        String email = q.get("email"), password = q.get("password"), type = q.get("type");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return error("error", "Email and passcode are required");
        }
        email = email.trim();
        Account a;
        if ("signup".equals(type)) {
            if (accounts.containsKey(email.toLowerCase())) {
                return error("error", "This email is already registered");
            }
            a = new Account();
            a.id = accounts.size() + 1;
            a.email = email;
            a.passcode = password;
            accounts.put(email.toLowerCase(), a);
        } else if ("signin".equals(type)) {
            a = find(email, password);
            if (a == null) {
                return error("error", "Wrong email or passcode");
            }
        } else {
            return error("error", "Unknown type " + type);
        }
        Map<String, Object> r = obj("error", 0);
        r.put("errordescription", "");
        r.put("userId", String.valueOf(a.id));
        r.put("foldersize", folderSize(a.id));
        return r;
    }

    private Object restorePinCode(String email) {
        Account a = email == null ? null : accounts.get(email.trim().toLowerCase());
        if (a == null) {
            return error("Error", "No account for " + email);
        }
        System.out.println("mail to " + a.email + ": your SecretBox passcode is " + a.passcode);
        return result("Your passcode has been sent to " + a.email);
    }

    private Object updateUser(Map<String, String> q) {
        Account a = find(q.get("email"), q.get("oldpasscode"));
        String passcode = q.get("newpasscode");
        if (a == null) {
            return error("Error", "Wrong email or current passcode");
        }
        if (passcode == null || passcode.isEmpty()) {
            return error("Error", "The new passcode is empty");
        }
        a.passcode = passcode;
        return result("Passcode updated");
    }

    private Account find(String email, String passcode) {
        Account a = email == null ? null : accounts.get(email.trim().toLowerCase());
        return a != null && a.passcode.equals(passcode) ? a : null;
    }

    @SuppressWarnings("unchecked")
    private Object accept(Object json, String key, Map<Integer, List<Object>> store, String encodedField)
            throws Exception {
        Map<String, Object> body = (Map<String, Object>) json;
        int user = toInt(body.get("UserID"));
        if (!accountIds().contains(user)) {
            return obj("Result", "Unknown user " + user);
        }
        List<Object> items = (List<Object>) body.get(key);
        for (Object item : items) {
            Map<String, Object> m = (Map<String, Object>) item;
            if (m.get(encodedField) instanceof String) {
                m.put(encodedField, URLDecoder.decode((String) m.get(encodedField), "UTF-8"));
            }
        }
        store.put(user, items);
        return obj("Result", "ok");
    }

    private Object list(String key, Map<Integer, List<Object>> store, String user) {
        Map<String, Object> r = obj(key, store.getOrDefault(toInt(user), new ArrayList<>()));
        r.put("UserID", toInt(user));
        return r;
    }

    private List<Integer> accountIds() {
        List<Integer> ids = new ArrayList<>();
        for (Account a : accounts.values()) ids.add(a.id);
        return ids;
    }

    /** Sums the sizes of the objects under "<userId>/" in the S3 bucket, page by page. */
    private long folderSize(int userId) {
        String endpoint = System.getProperty("s3.endpoint"), bucket = System.getProperty("s3.bucket");
        if (endpoint == null || bucket == null) {
            return 0;
        }
        long total = 0;
        String marker = "";
        try {
            while (true) {
                HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/" + bucket + "?prefix="
                        + userId + "/&marker=" + URLEncoder.encode(marker, "UTF-8")).openConnection();
                if (c.getResponseCode() != 200) {
                    return total;
                }
                String xml = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("<Key>(.*?)</Key>.*?<Size>(\\d+)</Size>", Pattern.DOTALL).matcher(xml);
                while (m.find()) {
                    marker = m.group(1);
                    total += Long.parseLong(m.group(2));
                }
                if (!xml.contains("<IsTruncated>true</IsTruncated>")) {
                    return total;
                }
            }
        } catch (Exception e) {
            System.out.println("S3 size failed: " + e);
            return total;
        }
    }

    private static Map<String, Object> obj(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> error(String errorKey, String message) {
        Map<String, Object> m = obj(errorKey, 1);
        m.put(errorKey.equals("error") ? "errordescription" : "Result", message);
        return m;
    }

    private static Map<String, Object> result(String message) {
        Map<String, Object> m = obj("Error", 0);
        m.put("Result", message);
        return m;
    }

    private static String param(Map<String, String> q, String lowerName) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().toLowerCase().equals(lowerName)) return e.getValue();
        }
        return null;
    }

    private static int toInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Object readJson(HttpExchange ex) throws Exception {
        return new Json(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).value();
    }

    // --- JSON: the JDK has no parser, so a small one (objects, arrays, strings, numbers, true/false/null) ---

    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip();
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                        else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                    } else b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return t.contains(".") || t.contains("e") || t.contains("E") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    static String write(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object v : (List<?>) o) {
                if (b.length() > 1) b.append(',');
                b.append(write(v));
            }
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
