/*
 * Sends one HTTP request through HttpURLConnection and returns an HttpResponse holding the status
 * code, status message and body text. makeHttpRequest runs the steps in order: createConnection
 * sets method, timeouts and headers, writeBody sends a payload for POST or PUT, then the status is
 * read and getInputStreamReader picks the success or error stream, unzipping gzip bodies. The body
 * is read as UTF-8 and joined without line breaks. Any exception becomes a response with code -1
 * and the exception message instead of propagating.
 */
package application.helpers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpHelper {

    /**
     * Callers must check for code -1, whose body is null; a malformed URL or an unknown method
     * name ends up in the catch below.
     */
    public static HttpResponse makeHttpRequest(String url, String method, Map<String, String> headers, String body, int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder responseBuilder = new StringBuilder();

        try {
            connection = createConnection(url, method, headers, connectTimeout, readTimeout);
            writeBody(method, body, connection);
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            InputStreamReader inputStreamReader = getInputStreamReader(responseCode, connection);
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                responseBuilder.append(line);
            }
            return new HttpResponse(responseCode, responseMessage, responseBuilder.toString());
        } catch (Exception e) {
            return new HttpResponse(-1, e.getMessage(), null);
        } finally {
            // Disconnect runs before the reader is closed, and a close failure is swallowed so it
            // cannot replace the response already returned.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {}
            }
        }
    }

    private static void writeBody(String method, String body, HttpURLConnection connection) throws IOException {
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
            connection.setDoOutput(true);
            // A null body on POST or PUT still enables output but sends no bytes.
            if (body != null) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = body.getBytes("UTF-8");
                    os.write(input, 0, input.length);
                    os.flush();
                }
            }
        }
    }

    private static HttpURLConnection createConnection(String url, String method, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        // Set before the caller headers, so a caller-supplied Accept-Encoding replaces this
        // default.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static InputStreamReader getInputStreamReader(int responseCode, HttpURLConnection connection) throws IOException {
        InputStream inputStream;

        if (responseCode >= 200 && responseCode < 300) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
            // A non-2xx status with no error body, such as a bare 404, yields an empty reader and
            // so an empty body string rather than null.
            if (inputStream == null) {
                return new InputStreamReader(new ByteArrayInputStream(new byte[0]), "UTF-8");
            }
        }
        // Decompresses only when the server declares gzip, and the text is always decoded as UTF-8
        // whatever charset the Content-Type names.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            inputStream = new GZIPInputStream(inputStream);
        }

        return new InputStreamReader(inputStream, "UTF-8");
    }
}
