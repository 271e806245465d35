// Stand-in for the login SDK's sign-in servers (the OAuth host and the member API host of the
// ALPHA environment), which can't be reached from here. HTTPS on port 443 of their loopback
// addresses in stubs/hosts, with the self-signed certificate of stubs/server/signin-keystore.p12
// (trusted through stubs/truststore.p12). The sign-in web pages themselves are not served.
package com.quasara.point.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SignInServer {
    /** getTokenByOnetimeCode.json answers 430 (consent needed) while this is set. */
    public static volatile boolean consentRequired;
    /** /token answers 401 invalid_grant while this is set. */
    public static volatile boolean tokenRefused;
    /** "METHOD path body" of each request, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/signin-keystore.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        for (String address : new String[]{"127.0.0.4", "127.0.0.5"}) {
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", SignInServer::handle);
                server.start();
            } catch (BindException alreadyRunning) {
                // started by another class loader of this JVM
            }
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        int status = 200;
        String reply;
        if (path.endsWith("/oauth2.0/token")) {
            String code = field(body, "code=([^&]*)");
            if (tokenRefused) {
                status = 401;
                reply = "{\"error\":\"invalid_grant\"}";
            } else {
                reply = token(code);
            }
        } else if (path.endsWith("/oauth2.0/logout")) {
            reply = "{\"rtn_cd\":\"0\",\"rtn_msg\":\"\",\"rtn_data\":{\"loginStatus\":\"0\"}}";
        } else if (path.endsWith("/getThirdPartyYn.json")) {
            reply = "{\"thirdPartyYn\":\"Y\"}";
        } else if (path.endsWith("/getTokenByOnetimeCode.json")) {
            String code = field(body, "\"onetimeCode\"\\s*:\\s*\"([^\"]*)\"");
            if (consentRequired) {
                reply = "{\"returnCode\":\"430\",\"returnMessage\":\"consent required\",\"token\":{\"provisionToken\":\"provision-"
                        + code + "\",\"termsToken\":\"terms-" + code + "\"}}";
            } else {
                reply = "{\"returnCode\":\"0\",\"returnMessage\":\"\",\"token\":" + token(code) + "}";
            }
        } else if (path.endsWith("/exid")) {
            reply = "OK";
        } else {
            status = 404;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String token(String code) {
        return "{\"access_token\":\"token-" + code + "\",\"refresh_token\":\"refresh-" + code
                + "\",\"expires_in\":3600,\"id\":\"member-" + code + "\",\"displayId\":\"member-" + code + "\"}";
    }

    private static String field(String body, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(body);
        return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8) : "";
    }
}
