/*
 * Fetches a URL with a plain GET and returns the whole response body as UTF-8 text, giving up
 * after 10 seconds to connect or 10 seconds without data.
 */
package com.android.motionelf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {
    /**
     * GETs the url and returns the body as text. Throws when the server cannot be reached.
     */
    public static String requestJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("GET");
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is always released; an HTTP error
            // status makes getInputStream throw.
            connection.disconnect();
        }
    }
}
