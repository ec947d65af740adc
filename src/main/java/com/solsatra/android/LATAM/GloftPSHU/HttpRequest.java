package com.solsatra.android.LATAM.GloftPSHU;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request of the tracking, run on its own thread: a GET for the server config (no body)
 * or a POST of a message. ConfigSender polls done, then reads ok (HTTP 200) and response (the body,
 * or null when the server could not be reached).
 */
public final class HttpRequest implements Runnable {
    final ConfigSender sender;
    volatile boolean done;
    boolean ok;
    String response;
    private String url;
    private String body;

    HttpRequest(ConfigSender sender) {
        this.sender = sender;
    }

    void send(String url, String body) {
        this.url = url;
        this.body = body;
        this.done = false;
        new Thread(this).start();
    }

    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (this.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(this.body.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            this.response = text.toString("UTF-8");
            this.ok = code == 200;
        } catch (Exception e) {
            Logger.logException(e);
            this.response = null;
            this.ok = false;
        }
        this.done = true;
    }
}
