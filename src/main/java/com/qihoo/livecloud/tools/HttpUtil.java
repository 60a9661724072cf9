/*
 * Builds a form-encoded body from a map and posts it with 10-second connect and read timeouts. The
 * answer's body is read through readAll, which also serves other stream reads. A non-200 status
 * surfaces as HttpException carrying the code, so callers can tell it apart from other I/O
 * failures.
 */
package com.qihoo.livecloud.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POST to the room and stats servers.
 */
public class HttpUtil {
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Posts the parameters form-encoded and returns the answer's body. An HTTP status other than
     * 200 is thrown as an HttpException with that status.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value drops its key as well. {a=1, b=null, c="x y"} becomes "a=1&c=x+y",
            // since URLEncoder writes a space as '+'.
            if (entry.getValue() == null) {
                continue;
            }
            // Puts '&' only between pairs, never before the first.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            // The body is written and closed before getResponseCode, which waits for the server's
            // answer.
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpException(status);
            }
            return readAll(conn.getInputStream());
        } finally {
            // Runs after a normal return and after an HttpException, so the connection is dropped
            // either way.
            conn.disconnect();
        }
    }

    /**
     * The stream's whole content as UTF-8 text; the stream is closed.
     */
    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stops when read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * As an IOException subclass, it is also caught by callers that only catch IOException; the
     * status stays readable in the public field.
     */
    public static class HttpException extends IOException {
        public final int status;

        public HttpException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
