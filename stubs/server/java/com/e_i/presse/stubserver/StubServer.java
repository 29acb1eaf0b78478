// Stand-in for the publisher's servers: a local HTTP server answering the app's requests from stubs/server/data.
package com.e_i.presse.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Starts and stops the server. Port: first argument, else system property stubserver.port, else 8089
 * (0 picks a free port). Data: system property stubserver.data, else stubs/server/data under the
 * working directory. Routes are listed in {@link Routes}.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store;
    private final Routes routes;

    private StubServer(int port, Path dataDirectory) throws IOException {
        store = new Store(dataDirectory);
        routes = new Routes(store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public static StubServer start(int port, Path dataDirectory) throws IOException {
        return new StubServer(port, dataDirectory);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, to which Routes.JSON, Routes.WEBSITE, ... are appended. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The data and what the server received (comments, votes, logcrash and Weborama hits...). */
    public Store getStore() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        StubServer stubServer = start(port);
        System.out.println("Stand-in server on " + stubServer.getBaseUrl() + Routes.JSON + " (data: "
                + stubServer.store.dataDirectory.toAbsolutePath().normalize() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange, store, getBaseUrl());
        try {
            routes.dispatch(call);
        } catch (RuntimeException e) {
            call.error(500, 500, "Erreur du serveur : " + e);
        } finally {
            exchange.close();
        }
    }

    /** One request: its parameters (query and form body merged), its session, and the ways to answer. */
    public static final class Call {
        private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

        final HttpExchange exchange;
        final String method;
        final String path;
        final String body;
        final Map<String, String> params = new LinkedHashMap<>();
        final String sessionId;
        final Store.Account account;
        private final String baseUrl;

        Call(HttpExchange exchange, Store store, String baseUrl) throws IOException {
            this.exchange = exchange;
            this.baseUrl = baseUrl;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath().replaceFirst("^" + Routes.QUALIFICATION, "/");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            }
            sessionId = cookie("IdSes");
            account = store.accountOfSession(sessionId);
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String name = decode(equals < 0 ? pair : pair.substring(0, equals));
                if (!name.isEmpty()) params.put(name, equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }

        private static String decode(String value) {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        }

        private String cookie(String name) {
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split(";")) {
                    String trimmed = cookie.trim();
                    if (trimmed.startsWith(name + "=") && trimmed.length() > name.length() + 1) {
                        return trimmed.substring(name.length() + 1);
                    }
                }
            }
            return null;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String param(String name, String fallback) {
            String value = param(name);
            return value == null ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** "page", from 1. */
        int pageNumber() {
            return Math.max(1, intParam("page", 1));
        }

        /** "size", at least 1. */
        int pageSize(int fallback) {
            return Math.max(1, intParam("size", fallback));
        }

        boolean boolParam(String name) {
            String value = param(name, "false");
            return value.equals("true") || value.equals("1");
        }

        /** The request body as JSON, or null. */
        JsonElement jsonBody() {
            try {
                return body.isBlank() ? null : JsonParser.parseString(body);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Starts a session: Set-Cookie IdSes=<value>, the header the app's CookieUtils reads as connected. */
        void setSessionCookie(String value) {
            exchange.getResponseHeaders().add("Set-Cookie", "IdSes=" + value + "; Path=/; HttpOnly");
        }

        /** Ends the session: an empty IdSes, which the app reads as disconnected. */
        void clearSessionCookie() {
            exchange.getResponseHeaders().add("Set-Cookie", "IdSes=; Path=/; Max-Age=0");
        }

        void json(JsonElement answer) throws IOException {
            json(200, answer);
        }

        /** Sends JSON; relative /img/ and /media/ URLs become absolute URLs of this server. */
        void json(int status, JsonElement answer) throws IOException {
            send(status, "application/json; charset=utf-8", GSON.toJson(absolute(answer)).getBytes(StandardCharsets.UTF_8));
        }

        void error(int status, int code, String message) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            json(status, error);
        }

        void xml(String xml) throws IOException {
            send(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        }

        void html(int status, String title, String content) throws IOException {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + content.replace("\"/img/", "\"" + baseUrl + "/img/") + "</body></html>";
            send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        private JsonElement absolute(JsonElement element) {
            if (element == null) return JsonNull.INSTANCE;
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                String value = element.getAsString();
                return value.startsWith("/img/") || value.startsWith("/media/") ? new JsonPrimitive(baseUrl + value) : element;
            }
            if (element.isJsonArray()) {
                JsonArray copy = new JsonArray();
                element.getAsJsonArray().forEach(item -> copy.add(absolute(item)));
                return copy;
            }
            if (element.isJsonObject()) {
                JsonObject copy = new JsonObject();
                element.getAsJsonObject().entrySet().forEach(entry -> copy.add(entry.getKey(), absolute(entry.getValue())));
                return copy;
            }
            return element;
        }
    }

    /** A plain placeholder PNG of one colour (8-bit RGB, no interlace). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // no filter
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes);
    }

    /** One second of silence as a WAV file (8 kHz, 8 bits, mono): the stand-in's audio source. */
    static byte[] silentWav() {
        int samples = 8000;
        byte[] wav = new byte[44 + samples];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, wav, 0, 4);
        putIntLittle(wav, 4, 36 + samples);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, wav, 8, 8);
        putIntLittle(wav, 16, 16);
        wav[20] = 1; // PCM
        wav[22] = 1; // mono
        putIntLittle(wav, 24, samples);
        putIntLittle(wav, 28, samples);
        wav[32] = 1;
        wav[34] = 8;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
        putIntLittle(wav, 40, samples);
        Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    /** A one-page PDF showing a line of text, with its title. */
    static byte[] pdf(String title, String text) {
        String stream = "BT /F1 24 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Title (" + title.replaceAll("[()\\\\]", "") + ") >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 7 /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) bytes[offset + i] = (byte) (value >>> (24 - 8 * i));
    }

    private static void putIntLittle(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) bytes[offset + i] = (byte) (value >>> (8 * i));
    }
}
