/*
 * Sends a JSONObject as a UTF-8 JSON POST body to the URL held in a string resource and returns
 * the whole reply body as one string. The request body is written and closed before the status is
 * read, and the reply is read only after the status passes.
 */
package com.obreno.apps.pregnancy.service;

import com.obreno.apps.pregnancy.ContextApplication;
import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Posts the registration record to the endpoint named by the registration_url setting and returns
 * the reply. A refused connection or a reply outside 2xx is an IOException.
 */
public class DefaultJsonExtractor implements JsonExtractor {

    @Override
    public String parseString(JSONObject json) throws IOException {
        // A malformed setting throws MalformedURLException, which is an IOException; if
        // openConnection fails here, there is nothing to disconnect.
        URL url = new URL(ContextApplication.getAppContext().getString(R.string.registration_url));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 to 299 pass: 204 reads an empty body, while 404 throws with the message
            // ending in HTTP 404.
            if (status < 200 || status > 299) {
                throw new IOException("Registration failed with HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every throw inside the try, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
