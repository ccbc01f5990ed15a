// Stands in for the app's backend servers, "conny" (PHP) and "fapi" (Java), which can't be had:
// the HTTP side of the stand-in. Reads a request (query string, headers, and a body that is
// multipart/form-data, url-encoded or JSON) into a Request, and carries the answer in a Response.
// The multipart parser takes both forms the app sends: Apache httpmime's MultipartEntity (command
// stack) and Retrofit 1's multipart (@Part/@PartMap). Repeated fields keep every value; param()
// gives the last one, as PHP does.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    private Http() {
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        /** Header names in lower case. */
        final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        final byte[] body;
        final String contentType;
        /** String fields of a multipart or url-encoded body, in arrival order. */
        final Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
        final Map<String, Part> files = new LinkedHashMap<String, Part>();
        /** The body as JSON when it is JSON; null otherwise. */
        JsonElement json;
        /** Why a JSON body could not be read, or null. */
        String jsonError;

        Request(String method, String path, String rawQuery, Map<String, List<String>> rawHeaders,
                byte[] body) {
            this.method = method.toUpperCase(Locale.ROOT);
            this.path = path;
            this.body = body;
            for (Map.Entry<String, List<String>> header : rawHeaders.entrySet()) {
                if (header.getKey() == null) {
                    continue;
                }
                String key = header.getKey().toLowerCase(Locale.ROOT);
                List<String> values = headers.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    headers.put(key, values);
                }
                values.addAll(header.getValue());
            }
            parseUrlEncoded(rawQuery, query);
            contentType = header("content-type");
            parseBody();
        }

        static Request read(HttpExchange exchange) throws IOException {
            byte[] body = readAll(exchange.getRequestBody());
            return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
        }

        String header(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> headers(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** The last value of a body field, else of a query parameter; null when neither is sent. */
        String param(String name) {
            List<String> values = form.get(name);
            if (values == null || values.isEmpty()) {
                values = query.get(name);
            }
            return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
        }

        /** A parameter whose value is null or empty counts as not sent. */
        String nonEmpty(String name) {
            String value = param(name);
            return value == null || value.isEmpty() ? null : value;
        }

        boolean has(String name) {
            return param(name) != null || files.containsKey(name);
        }

        String queryParam(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
        }

        Part file(String name) {
            Part part = files.get(name);
            return part != null && part.bytes.length > 0 ? part : null;
        }

        /** The session tokens of the "Authorization: Talnetec <token>" headers, in order. */
        List<String> talnetecTokens() {
            List<String> tokens = new ArrayList<String>();
            for (String value : headers("authorization")) {
                for (String one : value.split(",")) {
                    String trimmed = one.trim();
                    if (trimmed.regionMatches(true, 0, "Talnetec ", 0, 9)) {
                        tokens.add(trimmed.substring(9).trim());
                    }
                }
            }
            return tokens;
        }

        /** {user, password} of an "Authorization: Basic" header, or null. */
        String[] basicCredentials() {
            for (String value : headers("authorization")) {
                String trimmed = value.trim();
                if (trimmed.regionMatches(true, 0, "Basic ", 0, 6)) {
                    try {
                        String decoded = new String(
                                java.util.Base64.getDecoder().decode(trimmed.substring(6).trim()), UTF_8);
                        int colon = decoded.indexOf(':');
                        if (colon >= 0) {
                            return new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
                        }
                    } catch (IllegalArgumentException e) {
                        return new String[] {"", ""};
                    }
                }
            }
            return null;
        }

        private void parseBody() {
            if (body.length == 0 || contentType == null) {
                if (body.length > 0) {
                    tryJson();
                }
                return;
            }
            String type = contentType.toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/")) {
                String boundary = headerParam(contentType, "boundary");
                if (boundary != null) {
                    parseMultipart(boundary);
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, UTF_8), form);
            } else {
                tryJson();
            }
        }

        private void tryJson() {
            String text = new String(body, charsetOf(contentType));
            try {
                json = new JsonParser().parse(text);
            } catch (RuntimeException e) {
                jsonError = e.getMessage();
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(LATIN_1);
            int position = indexOf(body, delimiter, 0);
            while (position >= 0) {
                int start = position + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                    start += 2;
                } else if (start < body.length && body[start] == '\n') {
                    start += 1;
                }
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                } else if (end - 1 >= start && body[end - 1] == '\n') {
                    end -= 1;
                }
                parsePart(start, end);
                position = next;
            }
        }

        private void parsePart(int start, int end) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN_1), start);
            int contentStart;
            if (headerEnd >= 0 && headerEnd <= end) {
                contentStart = headerEnd + 4;
            } else {
                headerEnd = indexOf(body, "\n\n".getBytes(LATIN_1), start);
                if (headerEnd < 0 || headerEnd > end) {
                    return;
                }
                contentStart = headerEnd + 2;
            }
            String headerText = new String(body, start, headerEnd - start, UTF_8);
            String disposition = null;
            String partType = null;
            for (String line : headerText.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    disposition = value;
                } else if (key.equals("content-type")) {
                    partType = value;
                }
            }
            if (disposition == null) {
                return;
            }
            String name = headerParam(disposition, "name");
            if (name == null) {
                return;
            }
            String fileName = headerParam(disposition, "filename");
            byte[] content = new byte[Math.max(0, end - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            boolean isFile = fileName != null || (partType != null
                    && !partType.toLowerCase(Locale.ROOT).startsWith("text/")
                    && !partType.toLowerCase(Locale.ROOT).startsWith("application/json"));
            if (isFile) {
                files.put(name, new Part(name, fileName, partType, content));
            } else {
                add(form, name, new String(content, charsetOf(partType)));
            }
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, JsonElement element) {
            return new Response(status, "application/json; charset=UTF-8",
                    Json.GSON.toJson(element).getBytes(UTF_8));
        }

        static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A parameter of a header value: boundary, name, filename, charset. */
    static String headerParam(String headerValue, String param) {
        if (headerValue == null) {
            return null;
        }
        for (String piece : splitHeader(headerValue)) {
            int equals = piece.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = piece.substring(0, equals).trim();
            if (key.equalsIgnoreCase(param)) {
                String value = piece.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /** Splits at semicolons outside double quotes. */
    private static List<String> splitHeader(String value) {
        List<String> pieces = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                pieces.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        pieces.add(current.toString());
        return pieces;
    }

    static Charset charsetOf(String contentType) {
        String charset = headerParam(contentType, "charset");
        if (charset != null) {
            try {
                return Charset.forName(charset);
            } catch (RuntimeException e) {
                return UTF_8;
            }
        }
        return UTF_8;
    }

    static void parseUrlEncoded(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            add(into, decode(key), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    static void add(Map<String, List<String>> map, String key, String value) {
        List<String> values = map.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            map.put(key, values);
        }
        values.add(value);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
