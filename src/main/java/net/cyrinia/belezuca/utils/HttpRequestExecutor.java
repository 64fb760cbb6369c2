/*
 * Sends one HTTP request built from a base URL, a path and a Bundle of params, and wraps the
 * status, reason phrase, headers and body in an HttpResponse. GET and DELETE put the params in the
 * query string. Other methods send them as a form-encoded body. When a file is given, the body is
 * multipart/form-data and upload progress goes to the listener. The body is read from the error
 * stream for statuses from 400 up, and decoded with the Content-Type charset or UTF-8. All methods
 * are static and share no state; the connection is disconnected in every case.
 */
package net.cyrinia.belezuca.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends one request of the server API over HttpURLConnection (HTTPS through the default SSL
 * context) and returns its status, reason phrase, headers and body; error bodies are read too.
 */
public class HttpRequestExecutor {

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";

    public static HttpResponse executeRequest(String authToken, String method, String baseUrl,
            String path, Bundle params, File file, int timeoutMillis,
            MultipartRequestProgressListener progressListener) throws IOException {
        String url = baseUrl;
        if (!TextUtils.isEmpty(path)) {
            url += path.startsWith("/") ? path : "/" + path;
        }

        // GET and DELETE carry their params in the query string; the others in the body.
        boolean paramsInQuery = "GET".equals(method) || "DELETE".equals(method);
        // Encoded once for every method, because the same string goes either into the query or
        // into the form body.
        String encodedParams = encodeParams(params);
        if (paramsInQuery && encodedParams.length() > 0) {
            // Uses "&" when the URL already has a query: ".../x?a=1" plus "b=2" gives
            // ".../x?a=1&b=2". An empty encoding adds nothing, so no bare "?" is appended.
            url += (url.contains("?") ? "&" : "?") + encodedParams;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The finally block disconnects even when writing the body or reading the response throws.
        try {
            connection.setRequestMethod(method);
            // The same limit applies to connecting and to each read; per HttpURLConnection, 0
            // means no timeout.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Charset", CHARSET);
            // The session token travels in the standard header "Authorization: Bearer <token>",
            // which the stub server reads; requests without a session send no such header.
            if (!TextUtils.isEmpty(authToken)) {
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
            }

            // A file takes precedence over the form body; writeMultipart sets its own Content-Type
            // and length.
            if (file != null) {
                writeMultipart(connection, params, file, progressListener);
            } else if (!paramsInQuery) {
                // After URL encoding the string is ASCII, so the byte array length is the exact
                // length declared below.
                byte[] body = encodedParams.getBytes(CHARSET);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + CHARSET);
                // Fixed-length mode streams the body without buffering it, and requires exactly
                // body.length bytes to be written.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // For requests without a body, this call is where the request is actually sent and the
            // status line read.
            int statusCode = connection.getResponseCode();
            String reasonPhrase = connection.getResponseMessage();
            Map<String, List<String>> headers = connection.getHeaderFields();

            InputStream in;
            // getInputStream throws for error statuses, so the error stream is read instead. It
            // may be null, which readBody turns into "".
            if (statusCode >= 400) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            String body = readBody(in, charsetOf(connection.getContentType()));

            return new HttpResponse(statusCode, reasonPhrase, body, headers);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Bundle values (String, long, int, boolean, double) are sent as String.valueOf(value). A null
     * value (an optional field left empty, e.g. a null sort order or street complement) is left
     * out of the request, so the server sees the field as absent rather than as "".
     */
    private static String encodeParams(Bundle params) throws UnsupportedEncodingException {
        // Key order follows the Bundle's keySet iteration, so the order of params in the output is
        // not fixed.
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            // The separator is added only before a second or later written pair, so skipped null
            // values leave no stray "&".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key, CHARSET));
            sb.append('=');
            // URLEncoder turns spaces into "+": key "q" with value "a b" gives "q=a+b".
            sb.append(URLEncoder.encode(String.valueOf(value), CHARSET));
        }
        return sb.toString();
    }

    /**
     * multipart/form-data: one part per non-null param, then the file part named "file". The
     * length is known beforehand, so the body is streamed with a fixed length and the progress
     * reported in percent of the bytes written.
     */
    private static void writeMultipart(HttpURLConnection connection, Bundle params, File file,
            MultipartRequestProgressListener progressListener) throws IOException {
        // The boundary is "----" followed by the 32 hex digits of a random UUID with its dashes
        // removed, so it is unlikely to occur inside the parts.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

        // Holds every part before the file content: one text part per non-null param, then the
        // headers of the file part.
        StringBuilder head = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value == null) {
                    continue;
                }
                head.append("--").append(boundary).append(LINE_END);
                head.append("Content-Disposition: form-data; name=\"").append(key).append('"')
                        .append(LINE_END);
                head.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                head.append(LINE_END);
                head.append(String.valueOf(value)).append(LINE_END);
            }
        }
        // Guessed from the file name's extension, with application/octet-stream as the fallback.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        head.append("--").append(boundary).append(LINE_END);
        head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append('"').append(LINE_END);
        head.append("Content-Type: ").append(contentType).append(LINE_END);
        head.append(LINE_END);

        // Head and tail are encoded to bytes first, so that their exact byte counts go into the
        // declared length.
        byte[] headBytes = head.toString().getBytes(CHARSET);
        // The CRLF ends the file data, and the boundary followed by "--" closes the multipart
        // body.
        byte[] tailBytes = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes(CHARSET);
        long fileLength = file.length();
        // This must equal the bytes written below, or the fixed-length stream fails. For example,
        // a 200-byte head, a 1000-byte file and a 40-byte tail give 1240.
        long total = headBytes.length + fileLength + tailBytes.length;

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);

        OutputStream out = connection.getOutputStream();
        InputStream fileIn = new FileInputStream(file);
        try {
            long written = 0;
            // Starts at -1 so that the first report, after the head, always reaches the listener.
            int lastPercent = -1;

            out.write(headBytes);
            written += headBytes.length;
            lastPercent = reportProgress(progressListener, written, total, lastPercent);

            byte[] buffer = new byte[8192];
            int read;
            // Copies the file in 8 KB chunks and reports progress after each chunk.
            while ((read = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                lastPercent = reportProgress(progressListener, written, total, lastPercent);
            }

            out.write(tailBytes);
            out.flush();
            written += tailBytes.length;
            // At this point written equals total, so the last report is 100.
            reportProgress(progressListener, written, total, lastPercent);
        } finally {
            fileIn.close();
            out.close();
        }
    }

    /**
     * Calls the listener only when the whole percentage changes; returns the last one reported.
     */
    private static int reportProgress(MultipartRequestProgressListener listener, long written,
            long total, int lastPercent) {
        // With no listener or a zero total, nothing is reported and the previous value is kept.
        if (listener == null || total <= 0) {
            return lastPercent;
        }
        // Integer percent, rounded down: 620 of 1240 bytes gives 50, and 1239 of 1240 gives 99.
        int percent = (int) (written * 100 / total);
        // Chunks that leave the whole percent unchanged are not reported again.
        if (percent != lastPercent) {
            listener.onProgress(percent);
        }
        return percent;
    }

    /**
     * For "application/json; charset=\"utf-8\"", the part "charset=\"utf-8\"" yields utf-8 with
     * its quotes removed. A null type or one without charset gives UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return CHARSET;
    }

    /**
     * A null stream (e.g. an error status without body) gives an empty body.
     */
    private static String readBody(InputStream in, String charset) throws IOException {
        // The input stream is closed in the finally block once it has been read.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // An unknown charset name makes this throw UnsupportedEncodingException, an
            // IOException that reaches the caller of executeRequest.
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * Immutable result of executeRequest; the header map is the one the connection returned.
     */
    public static class HttpResponse {
        private final int statusCode;
        private final String reasonPhrase;
        private final String body;
        private final Map<String, List<String>> headers;

        HttpResponse(int statusCode, String reasonPhrase, String body,
                Map<String, List<String>> headers) {
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
            this.body = body;
            this.headers = headers;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getReasonPhrase() {
            return reasonPhrase;
        }

        public String getBody() {
            return body;
        }

        /**
         * Header names are matched ignoring case; an absent header gives an empty list.
         */
        public List<String> getHeaderValues(String headerName) {
            // The first key that matches ignoring case wins, and a copy of its value list is
            // returned. The null key the connection uses for the status line never matches.
            if (headers != null && headerName != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    if (headerName.equalsIgnoreCase(entry.getKey())) {
                        return new ArrayList<>(entry.getValue());
                    }
                }
            }
            // The empty list is immutable, unlike the copies returned above.
            return Collections.emptyList();
        }
    }

    /**
     * Called on the thread that runs executeRequest, with whole percents from 0 to 100.
     */
    public interface MultipartRequestProgressListener {
        void onProgress(int progressInPercentage);
    }
}
