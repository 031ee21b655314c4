/*
 * Stand-in server for every server the app and its libraries talk to (DESIGN.md, "Servers the app talks to").
 * It is not any of those servers: it listens on 127.0.0.1 as an HTTP proxy, so the code's own URLs stay, and
 * answers each request from what the run gave it: put(host, path, body) or a folder of files named
 * DIR/host/path (DIR/host/path?query first, where the query selects the answer). What is posted is kept, so a
 * later request can read it back (posted(host, path)). A request it has nothing for gets a 404.
 * HTTPS goes through CONNECT: it ends TLS with a key that keytool makes for each host, signed by a CA that keytool
 * makes at start; the run trusts that CA through javax.net.ssl.trustStore.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
    /** A handler may answer a request itself (e.g. a protocol that must read back what was pushed); null: not handled. */
    public interface Handler {
        byte[] handle(String method, String host, String pathAndQuery, Map<String, String> headers, byte[] body);

        /** Content type of the handler's answers; null: as for other answers. */
        default String contentType() {
            return null;
        }
    }

    private static final String PASS = "standin";
    private final File dataDir;
    private final ServerSocket serverSocket;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> posts = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, SSLContext> tls = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** One CA a JVM: the default SSL context keeps the trust store it first read. */
    private static File tlsDir;
    private volatile boolean running = true;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server and points this JVM's HTTP and HTTPS traffic at it. */
    public static StandInServer start(File dataDir) throws IOException {
        StandInServer server = new StandInServer(dataDir);
        server.handle("opensync.example", new SyncServer());
        makeCa();
        try {
            // Conscrypt (under Robolectric) keeps the default trust it made before the stand-in CA was trusted
            Field trust = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
            trust.setAccessible(true);
            trust.set(null, null);
        } catch (ReflectiveOperationException ignored) {
            // no Conscrypt on this class path
        }
        String port = String.valueOf(server.serverSocket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        Thread t = new Thread(server::acceptLoop, "standin-server");
        t.setDaemon(true);
        t.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Gives the answer for host + path (with its query, where the query selects the answer). */
    public StandInServer put(String host, String pathAndQuery, String body) {
        answers.put(host + pathAndQuery, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public StandInServer handle(String host, Handler handler) {
        handlers.put(host, handler);
        return this;
    }

    /** Bodies posted to host + path (query left out), oldest first. */
    public List<String> posted(String host, String path) {
        List<String> out = new ArrayList<>();
        for (byte[] b : posts.getOrDefault(host + path, Collections.emptyList())) {
            out.add(new String(b, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** "METHOD host/path?query" of each request served, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            String[] parts = line.split(" ");
            if ("CONNECT".equals(parts[0])) {
                String host = parts[1].split(":")[0];
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tlsFor(host).getSocketFactory().createSocket(s, null, s.getPort(), false);
                ssl.setUseClientMode(false);
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                String inner = readLine(sin);
                if (inner != null && !inner.isEmpty()) {
                    String[] ip = inner.split(" ");
                    answer(ip[0], host, ip[1], readHeaders(sin), sin, ssl.getOutputStream());
                }
                ssl.close();
                return;
            }
            String target = parts[1];
            String host = headers.getOrDefault("host", "");
            if (target.startsWith("http://") || target.startsWith("https://")) {
                // split by hand: a query may hold characters that URI refuses ({} and the like)
                int start = target.indexOf("//") + 2;
                int slash = target.indexOf('/', start);
                host = target.substring(start, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            answer(parts[0], host.split(":")[0], target, headers, in, out);
        } catch (Exception e) {
            // the client went away or the request was not HTTP: nothing to answer
        }
    }

    private void answer(String method, String host, String target, Map<String, String> headers, InputStream in,
            OutputStream out) throws IOException {
        byte[] body = readBody(in, headers);
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        requests.add(method + " " + host + target);
        if (body.length > 0 || "POST".equals(method) || "PUT".equals(method)) {
            posts.computeIfAbsent(host + path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
        }
        byte[] answer = null;
        Handler handler = handlers.get(host);
        if (handler != null) {
            answer = handler.handle(method, host, target, headers, body);
        }
        String handlerType = answer != null ? handler.contentType() : null;
        if (answer == null) {
            answer = answers.get(host + target);
        }
        if (answer == null) {
            answer = answers.get(host + path);
        }
        if (answer == null && dataDir != null) {
            answer = readFile(new File(new File(dataDir, host), target));
            if (answer == null) {
                answer = readFile(new File(new File(dataDir, host), path));
            }
        }
        String status = answer == null ? "404 Not Found" : "200 OK";
        if (answer == null) {
            answer = new byte[0];
        }
        String type = answer.length > 0 && (answer[0] == '{' || answer[0] == '[') ? "application/json; charset=utf-8"
                : "application/octet-stream";
        if (handlerType != null) {
            type = handlerType;
        }
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    private static byte[] readFile(File f) throws IOException {
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                buf.write(in.readNBytes(n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            buf.write(in.readNBytes(Integer.parseInt(headers.get("content-length").trim())));
        }
        return buf.toByteArray();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        return c == -1 && buf.size() == 0 ? null : buf.toString(StandardCharsets.ISO_8859_1);
    }

    private static synchronized void makeCa() throws IOException {
        if (tlsDir != null) {
            return;
        }
        tlsDir = Files.createTempDirectory("standin-tls").toFile();
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=standin-ca",
                "-ext", "bc:c", "-validity", "3650", "-keystore", ks("ca"));
        keytool("-exportcert", "-alias", "ca", "-keystore", ks("ca"), "-file", new File(tlsDir, "ca.crt").getPath());
        keytool("-importcert", "-noprompt", "-alias", "ca", "-keystore", ks("trust"), "-file",
                new File(tlsDir, "ca.crt").getPath());
        System.setProperty("javax.net.ssl.trustStore", ks("trust"));
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the property serves the JDK's own trust manager only; another provider (Conscrypt under Robolectric)
        // asks the TrustManagerFactory for its default trust: this run's default trust is the stand-in CA
        Security.insertProviderAt(new TrustProvider(), 1);
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (Exception e) {
            throw new IOException(e);
        }
        keytool("-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=standin",
                "-validity", "3650", "-keystore", ks("host"));
        keytool("-certreq", "-alias", "host", "-keystore", ks("host"), "-file", new File(tlsDir, "host.csr").getPath());
    }

    private static synchronized SSLContext tlsFor(String host) throws Exception {
        SSLContext ctx = tls.get(host);
        if (ctx != null) {
            return ctx;
        }
        // one key pair serves every host; each host gets its own certificate, signed by the CA
        String crt = new File(tlsDir, host + ".crt").getPath();
        keytool("-gencert", "-alias", "ca", "-keystore", ks("ca"), "-infile", new File(tlsDir, "host.csr").getPath(),
                "-outfile", crt, "-ext", "san=dns:" + host, "-validity", "3650");
        KeyStore hostStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(ks("host"))) {
            hostStore.load(f, PASS.toCharArray());
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate[] chain = new Certificate[2];
        try (FileInputStream f = new FileInputStream(crt)) {
            chain[0] = cf.generateCertificate(f);
        }
        try (FileInputStream f = new FileInputStream(new File(tlsDir, "ca.crt"))) {
            chain[1] = cf.generateCertificate(f);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("host", hostStore.getKey("host", PASS.toCharArray()), PASS.toCharArray(), chain);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls.put(host, ctx);
        return ctx;
    }

    private static String ks(String name) {
        return new File(tlsDir, name + ".p12").getPath();
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Collections.addAll(cmd, args);
        Collections.addAll(cmd, "-storepass", PASS, "-storetype", "PKCS12");
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            byte[] log = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(log, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Trust of this run: the anchors a caller gives, and the stand-in CA. */
    public static class TrustProvider extends Provider {
        public TrustProvider() {
            super("StandInTrust", "1.0", "trusts the stand-in server's CA");
            put("TrustManagerFactory.PKIX", TrustFactory.class.getName());
        }
    }

    public static class TrustFactory extends TrustManagerFactorySpi {
        private final TrustManagerFactory next;

        public TrustFactory() throws Exception {
            Provider other = null;
            for (Provider p : Security.getProviders("TrustManagerFactory.PKIX")) {
                if (other == null && !(p instanceof TrustProvider)) {
                    other = p;
                }
            }
            next = TrustManagerFactory.getInstance("PKIX", other);
        }

        @Override
        protected void engineInit(KeyStore ks) throws java.security.KeyStoreException {
            // the anchors given (or none) and the stand-in CA
            KeyStore all = KeyStore.getInstance("PKCS12");
            try (FileInputStream f = new FileInputStream(ks("trust"))) {
                all.load(f, PASS.toCharArray());
                for (String alias : ks == null ? Collections.<String>emptyList() : Collections.list(ks.aliases())) {
                    if (ks.isCertificateEntry(alias)) {
                        all.setCertificateEntry("given-" + alias, ks.getCertificate(alias));
                    }
                }
            } catch (Exception e) {
                throw new java.security.KeyStoreException(e);
            }
            next.init(all);
        }

        @Override
        protected void engineInit(ManagerFactoryParameters spec) throws java.security.InvalidAlgorithmParameterException {
            next.init(spec);
        }

        @Override
        protected TrustManager[] engineGetTrustManagers() {
            return next.getTrustManagers();
        }
    }
}
