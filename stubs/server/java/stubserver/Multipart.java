// Stand-in for the app's real server (written for tests and local runs): a minimal multipart/form-data reader for the uploads.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    record Part(String name, String filename, String contentType, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    private static final Pattern PARAM = Pattern.compile("(?i)(?:^|;)\\s*(\\w+)=(\"([^\"]*)\"|[^;\\s]+)");

    /** Parts by name; null if the content type is not multipart or has no boundary. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        String boundary = contentType == null || !contentType.toLowerCase().startsWith("multipart/")
            ? null : param(contentType, "boundary");
        if (boundary == null) return null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            // RFC 2046 allows spaces or tabs between a delimiter and its CRLF, but this always
            // skips exactly two bytes, so padding can leave stray bytes at the start of the first
            // header line and stop it matching.
            start += 2;                                                                         // CRLF after it
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            // Parts are keyed by name, so when a name repeats, as RFC 7578 allows, only the last
            // part is kept.
            if (name != null) parts.put(name, new Part(name, filename, type, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String key) {
        Matcher m = PARAM.matcher(header);
        while (m.find()) if (m.group(1).equalsIgnoreCase(key)) return m.group(3) != null ? m.group(3) : m.group(2);
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
