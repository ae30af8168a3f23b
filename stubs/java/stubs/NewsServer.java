/*
 * Stand-in for the servers that can't be had: the news backend (GET /news/getNewsInfo), the recommendation API
 * (POST /open-api/op383/recommend_channel, reached as the HTTP proxy) and the images (any /images/ path: the
 * placeholder PNG). Data: one article a line, tab-separated: channel, id, title, source, date, url, image path.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers local HTTP requests from a tab-separated article file that is re-read on each request:
 * channel pages for /news/getNewsInfo, signed recommendations for
 * /open-api/op383/recommend_channel that never repeat an article id to the same 3rd_userid while
 * this server runs, and the same PNG for any /images/ path; a RuntimeException while handling
 * gives 400.
 */
public class NewsServer {

    public static final String APP_KEY = "YOUR_APP_KEY";
    private final Path data;
    private final Map<String, Set<String>> given = new HashMap<>();
    private final byte[] image = Files.readAllBytes(Path.of("stubs/placeholder.png"));
    private final HttpServer server;

    /** Serves data, read anew for each request, on 127.0.0.1:port (0: any). */
    public NewsServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/news/getNewsInfo")) {
                body = newsInfo(query);
            } else if (path.equals("/open-api/op383/recommend_channel")) {
                body = recommend(query, exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.startsWith("/images/")) {
                body = image;
                type = "image/png";
            } else {
                code = 404;
                body = new byte[0];
            }
        } catch (RuntimeException e) {
            code = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The articles, newest first. */
    private List<String[]> articles() throws IOException {
        List<String[]> articles = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank()) {
                articles.add(line.split("\t", -1));
            }
        }
        articles.sort((a, b) -> b[4].compareTo(a[4]));
        return articles;
    }

    private byte[] newsInfo(Map<String, String> query) throws IOException {
        int size = Integer.parseInt(query.get("getSize"));
        List<Map<String, Object>> data = new ArrayList<>();
        // pageNum counts from 1: with getSize 10, page 2 skips the channel's first 10 articles and
        // returns the next 10.
        articles().stream().filter(a -> a[0].equals(query.get("key")))
                .skip((Integer.parseInt(query.get("pageNum")) - 1L) * size).limit(size)
                .forEach(a -> data.add(Map.of("id", a[1], "title", a[2], "author", a[3], "time", a[4], "traffic", "0",
                        "recordJumpUrl", a[5], "images", a[6].isEmpty() ? List.of() : List.of(a[6]))));
        return json(Map.of("data", data));
    }

    private byte[] recommend(Map<String, String> query, String host) throws IOException {
        // The expected secretkey is the hex SHA-1 of the hex MD5 of APP_KEY followed by nonce and
        // timestamp; any mismatch answers status failed.
        String secretkey = hex("SHA-1", hex("MD5", APP_KEY) + query.get("nonce") + query.get("timestamp"));
        if (!secretkey.equals(query.get("secretkey"))) {
            return json(Map.of("status", "failed"));
        }
        Set<String> seen = given.computeIfAbsent(query.get("3rd_userid"), k -> new HashSet<>());
        List<Map<String, Object>> result = new ArrayList<>();
        for (String[] a : articles()) {
            if (result.size() < Integer.parseInt(query.get("count")) && a[0].equals(query.get("channel")) && seen.add(a[1])) {
                result.add(Map.of("docid", a[1], "title", a[2], "source", a[3], "date", a[4], "url", a[5],
                        "image", a[6].isEmpty() ? "" : "http://" + host + "/" + a[6]));
            }
        }
        return json(Map.of("status", "success", "result", result));
    }

    private static byte[] json(Object value) {
        return new Gson().toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String hex(String algorithm, String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
