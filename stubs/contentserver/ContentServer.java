// Stand-in for the app's content host (the category list and every image and video it downloads
// over HTTPS): serves the files of a data folder on 127.0.0.1:443. The JVM reaches it through a
// hosts file (-Djdk.net.hosts.file) and trusts it through a trust store (-Djavax.net.ssl.trustStore)
// (truststore.p12 beside this file, holding the certificate of the key pair in server.p12, made once
// with keytool for i.imgur.com, localhost and 127.0.0.1).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    public static final int PORT = 443;
    /** Password of server.p12 and truststore.p12. */
    public static final String PASSWORD = "changeit";

    private static HttpsServer server;

    /**
     * Serves dataDir with the key store server.p12 that lies beside the trust store the JVM was
     * given (-Djavax.net.ssl.trustStore).
     */
    public static synchronized void start(File dataDir) throws IOException {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore", "truststore.p12"));
        start(dataDir, new File(trustStore.getAbsoluteFile().getParentFile(), "server.p12"));
    }

    /**
     * Serves dataDir on 127.0.0.1:443. When the port is already taken (by this server loaded by
     * another class loader of the same JVM, as Robolectric's sandboxes do) that one is left serving.
     */
    public static synchronized void start(File dataDir, File keyStore) throws IOException {
        if (server != null)
            return;
        SSLContext ssl;
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 0);
        } catch (BindException e) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        File root = dataDir.getCanonicalFile();
        https.createContext("/", exchange -> serve(exchange, root));
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        try (exchange) {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json": return "application/json";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }
}
