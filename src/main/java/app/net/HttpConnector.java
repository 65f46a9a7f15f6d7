/*
 * One HTTP request. HttpUrlConnector expects open first, then headers and connect, then reading
 * the response, then disconnect.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpConnector {

    void open(String url) throws IOException;

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    InputStream getInputStream() throws IOException;

    void disconnect();

    void addHeader(String key, String value);

    void connect() throws IOException;
}
