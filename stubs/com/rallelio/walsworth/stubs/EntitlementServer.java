// A stand-in for the entitlement server: sign-in (versions 1 and 2) and the entitlements request, on localhost.
package com.rallelio.walsworth.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts one email/password pair and hands out a fresh token for it. Usage:
 * {@code java EntitlementServer.java <port> [email] [password]} (defaults reader@example.com / secret).
 */
public class EntitlementServer {
    private final String _email;
    private final String _password;
    private final Set<String> _tokens = ConcurrentHashMap.newKeySet();
    private HttpServer _server;

    public EntitlementServer(String email, String password) {
        _email = email;
        _password = password;
    }

    /** Serves on the loopback address; port 0 takes any free port. Returns the bound port. */
    public int start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/SignInWithCredentials", this::signIn);
        _server.createContext("/entitlements", this::entitlements);
        _server.start();
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    /** Entitlements {productId, type, subscriberId, subscriberType} for token (null if none sent): none, unpaid. */
    protected List<String[]> entitlementsFor(String token) {
        return new ArrayList<>();
    }

    /** Called with each sign-in request (method, decoded query, raw body); tests override it to record them. */
    protected void signInReceived(String method, Map<String, String> query, String body) {
    }

    /** Version 1: GET with emailAddress and password params; version 2: POST with a credentials body. */
    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        signInReceived(exchange.getRequestMethod(), query, body);
        String email = null, password = null;
        if (exchange.getRequestMethod().equals("GET")) {
            email = query.get("emailAddress");
            password = query.get("password");
        } else if (exchange.getRequestMethod().equals("POST")) {
            email = element(body, "emailAddress");
            password = element(body, "password");
        }
        if (email == null || password == null || !query.keySet().containsAll(List.of("appId", "appVersion", "uuid"))) {
            send(exchange, 400, "<error>missing parameters</error>");
        } else if (email.equals(_email) && password.equals(_password)) {
            String token = UUID.randomUUID().toString();
            _tokens.add(token);
            send(exchange, 200, "<result httpResponseCode=\"200\"><authToken>" + token + "</authToken></result>");
        } else {
            send(exchange, 200, "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
        }
    }

    private void entitlements(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String token = query.get("authToken");
        if (!query.containsKey("appId") || !query.containsKey("uuid")) {
            send(exchange, 400, "<error>missing parameters</error>");
        } else if (token != null && !_tokens.contains(token)) {
            send(exchange, 401, "<error>unknown token</error>");
        } else {
            StringBuilder xml = new StringBuilder("<entitlements>");
            for (String[] e : entitlementsFor(token)) {
                xml.append(String.format("<entitlement productId=\"%s\" type=\"%s\" subscriberId=\"%s\" subscriberType=\"%s\"/>",
                        escape(e[0]), escape(e[1]), escape(e[2]), escape(e[3])));
            }
            send(exchange, 200, xml.append("</entitlements>").toString());
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** Unescaped text of the first <tag>..</tag> in body, or null. */
    private static String element(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        return !m.find() ? null : m.group(1).replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        EntitlementServer server = new EntitlementServer(args.length > 1 ? args[1] : "reader@example.com",
                args.length > 2 ? args[2] : "secret");
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Entitlement stand-in listening on http://127.0.0.1:" + port);
    }
}
