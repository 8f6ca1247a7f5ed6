// Stand-in for the maker's DAPI server, which can't be had here: a small HTTP server on 127.0.0.1 that reads
// the form DAPIRequest posts, answers the methods this SDK calls and keeps each call it got.
package com.meldelix.dapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAPIServer {

    /** One call as the server got it: the method, its arguments, the user and session, the raw payload and signature. */
    public static class Call {
        public final String method;
        public final JSONObject args;
        public final String user;
        public final String session;
        public final String payload;
        public final String signature;

        Call(JSONObject p, String payload, String signature) throws JSONException {
            this.method = p.getString("a");
            this.args = new JSONObject(p.getString("al"));
            this.user = p.optString("u", null);
            this.session = p.optString("us", null);
            this.payload = payload;
            this.signature = signature;
        }

        @Override
        public String toString() {
            return method + " " + args + (user == null ? "" : " u=" + user + " us=" + session);
        }
    }

    private final HttpServer mServer;
    private final List<Call> mCalls = new ArrayList<Call>();
    // user id -> { password, zid }
    private final Map<String, String[]> mAccounts = new HashMap<String, String[]>();

    public DAPIServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address to set as dapi.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Waits until at least count calls have come, or the time is up, and returns those that came. */
    public synchronized List<Call> awaitCalls(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (mCalls.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<Call>(mCalls);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!"/".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
            body = "no such endpoint";
        } else {
            try {
                Map<String, String> form = readForm(exchange.getRequestBody());
                Call call = new Call(new JSONObject(form.get("p")), form.get("p"), form.get("s"));
                body = answer(call).toString();
                synchronized (this) {
                    mCalls.add(call);
                    notifyAll();
                }
            } catch (JSONException | NullPointerException e) {
                status = 400;
                body = "bad request: " + e;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(Call call) throws JSONException {
        JSONObject response = new JSONObject();
        switch (call.method) {
            case "auth.anonymousLogin":
                String userId = call.args.getString("userId");
                String password = call.args.getString("password");
                if (!mAccounts.containsKey(userId)) {
                    mAccounts.put(userId, new String[] { password, Integer.toString(100001 + mAccounts.size()) });
                }
                String[] account = mAccounts.get(userId);
                if (!account[0].equals(password)) {
                    return response.put("result", "failure").put("error", "wrong password");
                }
                JSONObject data = new JSONObject();
                data.put("zid", account[1]);
                data.put("access_token", UUID.randomUUID().toString());
                data.put("expires", Long.toString(System.currentTimeMillis() / 1000 + 24 * 60 * 60));
                return response.put("result", "success").put("data", data);
            case "track.logVisit":
            case "track.logInstall":
            case "casper.publish":
            case "casper.adNetworkConfirmDownload":
                return response.put("result", "success").put("data", new JSONArray().put(true));
            default:
                return response.put("result", "failure").put("error", "unknown method " + call.method);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString(StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return form;
    }
}
