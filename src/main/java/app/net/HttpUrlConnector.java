/*
 * Implements HttpConnector on HttpURLConnection, keeping one connection in a public field that
 * each open call replaces. getResponseCode, getHeaderFields, getInputStream and connect use that
 * field without a null check, so open must run before them.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUrlConnector implements HttpConnector {

    public HttpURLConnection connection;

    @Override
    public void open(String url) throws IOException {
        URL mLoadUrl = new URL(url);
        connection = (HttpURLConnection) mLoadUrl.openConnection();
        // Connect and read each time out after 5000 ms.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Redirects are not followed, so a 3xx code reaches the caller unchanged.
        connection.setInstanceFollowRedirects(false);
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void disconnect() {
        // Does nothing if open was never called.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void addHeader(String key, String value) {
        // Headers added before open are dropped without any error.
        if (connection != null) {
            connection.addRequestProperty(key, value);
        }
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }
}
