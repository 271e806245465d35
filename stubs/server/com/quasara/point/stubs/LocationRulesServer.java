// Stand-in for the location SDK's rules server (devcloud.example, the default
// ActionState.AppInfo.serverUrl): a small working replacement on the JDK HttpServer at the address
// stubs/hosts gives that name, port 80. It answers each POST /beacon/mbl/<name>.do with the JSON
// reply the test or run set for <name> (getTask by the requested taskId), and keeps every
// request body it receives (trace logs included).
package com.quasara.point.stubs;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationRulesServer {
    private static final String NOT_SET = "{\"success\":false,\"message\":\"not set\",\"errorType\":300500}";

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> tasks = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    public LocationRulesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("devcloud.example"), 80), 0);
        server.createContext("/beacon/mbl/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.computeIfAbsent(name, k -> new ArrayList<>()).add(body);
            String reply = replies.getOrDefault(name, NOT_SET);
            if (name.equals("getTask")) {
                reply = tasks.getOrDefault(JsonParser.parseString(body).getAsJsonObject().get("taskId").getAsString(), NOT_SET);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The JSON reply for /beacon/mbl/<name>.do. */
    public void reply(String name, String json) {
        replies.put(name, json);
    }

    /** The JSON reply for getTask.do asking for taskId. */
    public void task(String taskId, String json) {
        tasks.put(taskId, json);
    }

    /** The request bodies received for <name>, oldest first. */
    public List<String> received(String name) {
        return received.getOrDefault(name, new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }
}
