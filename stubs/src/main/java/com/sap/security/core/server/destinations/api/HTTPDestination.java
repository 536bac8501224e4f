// Stand-in for the engine's HTTP destination: a URL with an optional user, opened as a real
// HttpURLConnection with Basic authentication when a user is given.
package com.sap.security.core.server.destinations.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HTTPDestination {
    private final String url;
    private final String user;
    private final String password;

    public HTTPDestination(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public HttpURLConnection getURLConnection() throws ConfigurationException {
        return getURLConnection("GET");
    }

    public HttpURLConnection getURLConnection(String method) throws ConfigurationException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Only Basic authentication is set up in this stub, whereas the engine's HTTP
            // destinations can also use other methods such as client certificates.
            if (user != null && user.length() > 0) {
                String up = user + ":" + (password == null ? "" : password);
                conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(up.getBytes(StandardCharsets.UTF_8)));
            }
            return conn;
        } catch (IOException e) {
            throw new ConfigurationException("Destination URL " + url + ": " + e);
        }
    }
}
