/*
 * Wraps one HttpURLConnection as a chainable, one-shot request. asPost opens the connection,
 * writeParams or writeBody sends the body, and readResponse or isOkResponse reads the result and
 * closes everything. The connection and its output stream are shared across these calls, so asPost
 * has to run first and a body must be written before the response is read. An instance is not
 * meant to be reused once closed.
 */
package app.consent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private URL url;
    private HttpURLConnection connection;
    private OutputStream outputStream;

    public HttpRequest(String urlString) throws MalformedURLException {
        url = new URL(urlString);
    }
    private void resetState() {}
    /**
     * Requires open to have run first. Otherwise connection and outputStream are null. An error
     * status (400 and up) has no input stream to close.
     */
    private void closeConnection() throws IOException {
        connection.disconnect();
        if (connection.getResponseCode() < 400) connection.getInputStream().close();
        outputStream.close();
    }
    private void open(boolean isPost) throws IOException {
        resetState();
        connection = (HttpURLConnection) url.openConnection();
        if (isPost) connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Asking for the output stream connects the request, so the method and other settings have
        // to be set before this line.
        outputStream = connection.getOutputStream();
    }

    public HttpRequest asPost() throws IOException {
        open(true);
        return this;
    }

    public boolean isOkResponse() throws IOException {
        // Reading the message makes the request go out and the status line come back. Only exactly
        // 200 counts as success, so 201 or 204 return false.
        connection.getResponseMessage();
        boolean success = connection.getResponseCode() == 200;
        closeConnection();
        return success;
    }

    /**
     * Lines are joined without separators, so line breaks in the body are dropped. An error status
     * or a failed read throws, after the connection is closed.
     */
    public String readResponse() throws IOException {
        try {
            BufferedReader reader =
                new BufferedReader(
                    new InputStreamReader(
                        connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine strips each line terminator, which is why line breaks are lost.
            while ((line = reader.readLine())!= null) {
                response.append(line);
            }

            reader.close();
            return response.toString();
        } finally {
            closeConnection();
        }
    }

    public HttpRequest writeBody(String params) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(params);
        // Closing the writer also closes the connection's output stream, so a body can be written
        // only once per request.
        writer.close();
        return this;
    }

    /**
     * Keys and values must be Strings, or the casts throw ClassCastException. Only values are
     * URL-encoded. The pair order follows HashMap iteration. Example: {"deviceId": "a b"} gives
     * "deviceId=a+b".
     */
    public HttpRequest writeParams(HashMap params) throws IOException {
        String paramsString = "";
        String splitter = "";

        for (Object o : params.entrySet()) {
            Map.Entry pair = (Map.Entry)o;
            String key = (String)pair.getKey();
            String value = (String)pair.getValue();

            paramsString += splitter + key + "=" + URLEncoder.encode(value, "UTF-8");
            // The first pair has no separator before it, and every later pair is prefixed with
            // "&".
            if (splitter.isEmpty()) splitter = "&";
        }

        writeBody(paramsString);
        return this;
    }
}
