// Stand-in for the push provider's message API server (tms.example, /msg-api/), which cannot be
// had here. Plain: deviceCert.m registers the device under a made-up appUserId and encKey, and as
// the provider's licence server it always refuses ("license":"E"). Any other API answers an error
// code. It also serves a picture under /img/ for the big-picture notification.
package com.quasara.point.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class TmsPushServer {
    public static final String IMAGE_URL = "http://tms.example/img/picture.png";
    /** The API names requested, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 80), 0);
        server.createContext("/msg-api/", TmsPushServer::api);
        server.createContext("/img/", TmsPushServer::image);
        server.start();
    }

    private static void api(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/msg-api/".length());
        requests.add(api);
        String body = "deviceCert.m".equals(api)
                ? "{\"code\":\"000\",\"msg\":\"success\",\"appUserId\":\"stub-user-1\",\"encKey\":\"stub-enc-key-0001\","
                        + "\"license\":\"E\",\"collectApiLogFlag\":\"N\",\"collectPrivateLogFlag\":\"N\",\"notiFlag\":\"Y\",\"mktFlag\":\"Y\"}"
                : "{\"code\":\"109\",\"msg\":\"invalid api\"}";
        send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        BufferedImage picture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
