// Stand-in for the app's content server http://app.ringtones.example/ (s_tim.php, g_c_lis.php, g_a_lis.php,
// g_i_lis.php, d_sta.php and the media its lists point to), working from contentserver/catalogue.tsv.
// Reached by setting the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<its port>. Every .php reply is
// encoded the way TextCodec.unscramble reads it: Base64, then each letter or digit shifted forward by index % 10.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One instance holds the catalogue read at construction; the download counts in its items change
 * as d_sta.php requests arrive, so later lists sorted by downloads can come out in a new order.
 */
public class ContentServer {
    public static final String BASE = "http://app.ringtones.example/";
    /**
     * Rows per list page: with 23 rows, page 2 holds rows 10-19 and page 3 holds rows 20-22.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Largest gap allowed between a stamp's time and the server clock, in either direction, in the
     * seconds that now() counts.
     */
    public static final long STAMP_WINDOW = 300;
    /**
     * The 62 letters and digits that scramble rotates through; the Base64 characters '+', '/' and
     * '=' are not in it and pass through unchanged.
     */
    private static final String SHIFTED = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final HttpServer server;
    /**
     * Raw catalogue rows of kind cat: index 1 is the category id and index 2 is the name shown for
     * it.
     */
    private final List<String[]> categories = new ArrayList<>();
    private final List<Item> ringtones = new ArrayList<>();
    private final List<Item> wallpapers = new ArrayList<>();

    /**
     * A ring or wall catalogue line, with tab-separated fields in this order: kind, id, name,
     * category, creator, downloads, time.
     */
    static class Item {
        final String id, name, category, creator;
        final long time;
        /**
         * The only mutable field, raised by d_sta.php.
         */
        int downloads;

        /**
         * A line with fewer than seven fields throws ArrayIndexOutOfBoundsException, and a
         * non-numeric count or time throws NumberFormatException; either one ends construction.
         */
        Item(String[] f) {
            id = f[1];
            name = f[2];
            category = f[3];
            creator = f[4];
            downloads = Integer.parseInt(f[5]);
            time = Long.parseLong(f[6]);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    /**
     * The whole catalogue is read before the socket is bound, so a malformed or missing catalogue
     * fails here and no server is started.
     */
    private ContentServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ContentServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Lines whose first field is not cat, ring or wall are skipped; an empty line
                // splits into one empty field and is skipped as well.
                String[] f = line.split("\t");
                if (f[0].equals("cat")) categories.add(f);
                else if (f[0].equals("ring")) ringtones.add(new Item(f));
                else if (f[0].equals("wall")) wallpapers.add(new Item(f));
            }
        }
        // Backlog 0 leaves the queue length to the system default; with no executor set, exchanges
        // are handled one at a time on the thread that start() creates.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context covers every path; handle does its own routing by path.
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        // When started with port 0, this reports the port the system picked, which is the value
        // http.proxyPort must name.
        return server.getAddress().getPort();
    }

    public void stop() {
        // Delay 0 stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server for " + BASE + " on proxy 127.0.0.1:" + s.getPort());
    }

    /**
     * Media paths are answered with raw bytes; every other path goes through reply and is then
     * scrambled; a null from either becomes a 404.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type = "text/plain; charset=utf-8";
            if (path.startsWith("/media/")) {
                // Strips "/media/", so "/media/r5.wav" looks up "r5.wav".
                body = media(path.substring(7));
                // Any name that does not end in .wav is labelled PNG, which covers every other
                // name that media accepts.
                type = path.endsWith(".wav") ? "audio/wav" : "image/png";
            } else {
                String json = reply(path, params(ex));
                // Scrambled text holds only Base64 characters, so US-ASCII encodes it one byte per
                // character.
                body = json == null ? null : scramble(json).getBytes(StandardCharsets.US_ASCII);
            }
            if (body == null) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            // Closing in finally releases the exchange even when building the reply throws.
            ex.close();
        }
    }

    /**
     * s_tim.php needs no stamp and returns the server time a client signs with; the other four
     * known paths first check stamp and uid and, on failure, answer only a status of -1 or -20; an
     * unknown path gives null, and so a 404.
     */
    private String reply(String path, Map<String, String> p) {
        if (path.equals("/s_tim.php")) return json(map("timestamp", String.valueOf(now())));
        if (!path.equals("/g_c_lis.php") && !path.equals("/g_a_lis.php")
                && !path.equals("/g_i_lis.php") && !path.equals("/d_sta.php")) return null;
        int status = checkStamp(p.get("stamp"), p.get("uid"));
        if (status != 1) return json(map("status", status));
        if (path.equals("/g_c_lis.php")) {
            List<Object> rows = new ArrayList<>();
            for (String[] c : categories) {
                int count = 0;
                // The popular category counts every ring tone; any other category counts the ring
                // tones whose category equals its id; wallpapers are never counted.
                for (Item r : ringtones) if (c[1].equals("popular") || c[1].equals(r.category)) count++;
                rows.add(map("cat", c[2], "cat_id", c[1], "banner_path", BASE + "media/c_" + c[1] + ".png",
                        "count", String.valueOf(count)));
            }
            return page(rows, p.get("page"));
        }
        if (path.equals("/d_sta.php")) {
            // type=image selects wallpapers; any other type, or none, selects ring tones.
            for (Item it : "image".equals(p.get("type")) ? wallpapers : ringtones) {
                if (it.id.equals(p.get("id"))) {
                    it.downloads++;
                    return json(map("status", 1));
                }
            }
            // -1 means no item with that id exists in the chosen list.
            return json(map("status", -1));
        }
        boolean audio = path.equals("/g_a_lis.php");
        String cat = p.get("cat_id");
        List<Item> found = new ArrayList<>();
        // A missing or unknown cat_id matches nothing and gives an empty page.
        for (Item it : audio ? ringtones : wallpapers) if ("popular".equals(cat) || it.category.equals(cat)) found.add(it);
        // popular always sorts by downloads; for other categories sort=downloads selects that
        // order, and any other value means newest time first.
        final boolean byDownloads = "popular".equals(cat) || "downloads".equals(p.get("sort"));
        // Both orders are descending; the sort is stable, so ties keep catalogue order.
        Collections.sort(found, (a, b) -> byDownloads ? Integer.compare(b.downloads, a.downloads) : Long.compare(b.time, a.time));
        List<Object> rows = new ArrayList<>();
        for (Item it : found) {
            String media = BASE + "media/" + (audio ? "r" + it.id + ".wav" : "w" + it.id + ".png");
            Map<String, Object> row = map("id", it.id, "name", it.name,
                    "size", (audio ? wav(it) : png(360, 640, colour(it.id))).length / 1024 + 1 + " KB",
                    "creator", it.creator);
            row.put(audio ? "resource_down" : "large_img_down", media);
            // A ring tone's thumbnail is its category banner; a wallpaper's thumbnail is its own
            // 120x200 image.
            row.put("small_img", BASE + "media/" + (audio ? "c_" + it.category + ".png" : "w" + it.id + "_s.png"));
            row.put(audio ? "resource_show" : "large_img_show", media);
            row.put("category", it.category);
            row.put("downloads", String.valueOf(it.downloads));
            // For example, id 5 lasts 1 + 5 % 3 = 3 seconds and shows "00:03".
            if (audio) row.put("duration", String.format("%02d:%02d", seconds(it) / 60, seconds(it) % 60));
            // The times go in as numbers, so json writes them without quotes.
            row.put("release_time", it.time);
            row.put("create_time", it.time);
            rows.add(row);
        }
        return page(rows, p.get("page"));
    }

    /** Pages start at 1; a page past the end is an empty list with next_page false. */
    private static String page(List<Object> rows, String pageParam) {
        int page;
        try {
            page = Integer.parseInt(pageParam);
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        // Without the page < 1 test, page 0 would clamp from to 0 and return the first page again.
        int to = page < 1 ? 0 : Math.min(rows.size(), from + PAGE_SIZE);
        List<Object> data = from < to ? rows.subList(from, to) : new ArrayList<>();
        return json(map("status", 1, "next_page", from < to && to < rows.size(), "data", data));
    }

    /** The stamp is time + "." + sha1hex(time + ":" + uid): -1 when it does not match, -20 when its time is off. */
    private static int checkStamp(String stamp, String uid) {
        int dot = stamp == null || uid == null ? -1 : stamp.indexOf('.');
        if (dot < 0 || !stamp.substring(dot + 1).equals(sha1(stamp.substring(0, dot) + ":" + uid))) return -1;
        try {
            return Math.abs(Long.parseLong(stamp.substring(0, dot)) - now()) > STAMP_WINDOW ? -20 : 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Seconds since the epoch, the same unit as the s_tim.php reply and the stamp's time.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, the form the stamp carries.
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body and the query are joined with '&', so both form and URL parameters count; when a
     * name appears in both, the query value wins because it is put last. Pairs with no '=' or an
     * empty name are dropped.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String pair : (new String(bytes.toByteArray(), StandardCharsets.UTF_8) + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    /**
     * Example: the Base64 of {} is e30=; 'e' at index 0 stays 'e', '3' at index 1 becomes '4', '0'
     * at index 2 becomes '2', and '=' is kept, giving e42=. Shifts wrap around, so 'z' at index 1
     * becomes '0'.
     */
    static String scramble(String json) {
        char[] c = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)).toCharArray();
        for (int i = 0; i < c.length; i++) {
            int k = SHIFTED.indexOf(c[i]);
            if (k >= 0) c[i] = SHIFTED.charAt((k + i % 10) % SHIFTED.length());
        }
        return new String(c);
    }

    /**
     * Keys sit at even positions and values at odd ones; a LinkedHashMap keeps them in call order,
     * so JSON fields come out in that order. An odd argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Maps become objects and lists become arrays. Strings are quoted, with quote and backslash
     * escaped and any character outside printable ASCII written as a six-character unicode escape.
     * Anything else, including numbers, booleans and null, goes out through String.valueOf.
     */
    private static String json(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) b.append(b.length() == 0 ? "[" : ",").append(json(o));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(v instanceof String)) return String.valueOf(v);
        for (char c : ((String) v).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + b + "\"";
    }

    /**
     * Accepted names are r<id>.wav, w<id>.png, w<id>_s.png and c_<category>.png; each is generated
     * anew on every request, and any other name gives null, so a 404.
     */
    private byte[] media(String name) {
        for (Item r : ringtones) if (name.equals("r" + r.id + ".wav")) return wav(r);
        for (Item w : wallpapers) {
            if (name.equals("w" + w.id + ".png")) return png(360, 640, colour(w.id));
            if (name.equals("w" + w.id + "_s.png")) return png(120, 200, colour(w.id));
        }
        for (String[] c : categories) if (name.equals("c_" + c[1] + ".png")) return png(160, 90, colour(c[1]));
        return null;
    }

    private static int seconds(Item r) {
        // Gives 1 to 3 seconds: id 7 lasts 2 seconds. An id that is not a number throws
        // NumberFormatException.
        return 1 + Integer.parseInt(r.id) % 3;
    }

    /** 8 kHz 8-bit mono sine tone, 1-3 s, pitch from the id. */
    private static byte[] wav(Item r) {
        int rate = 8000, n = rate * seconds(r);
        // Precedence makes this 300 + (id % 20) * 40: id 5 gives 500 Hz, and pitch repeats every
        // 20 ids, from 300 to 1060 Hz.
        double freq = 300 + Integer.parseInt(r.id) % 20 * 40;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte WAV header: RIFF size 36 + n, a 16-byte fmt chunk, PCM format 1, one
        // channel, the sample rate, a byte rate equal to the rate because each sample is one byte,
        // block align 1, 8 bits per sample, then the data size n.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        // 8-bit WAV samples are unsigned and centred on 128; an amplitude of 100 keeps them within
        // 28 to 228, and the byte cast keeps those bits even though Java reads values above 127 as
        // negative.
        for (int i = 0; i < n; i++) b.put((byte) (int) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate)));
        return b.array();
    }

    /** A mid-tone colour from a name, so each item shows its own. */
    private static int colour(String s) {
        int h = s.hashCode() * 0x9E3779B1;
        // Each channel is 64 plus a 7-bit slice of h, so every channel stays within 64 to 191.
        return (64 + (h >>> 25)) << 16 | (64 + (h >>> 18 & 0x7f)) << 8 | (64 + (h >>> 11 & 0x7f));
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) {
        // Each scanline is a filter byte of 0 (none) followed by R, G and B for each pixel; for
        // example, w = 2 gives 7-byte rows: 0 R G B R G B.
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * w);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        // IHDR holds width, height, bit depth 8, colour type 2 (RGB truecolour), and compression,
        // filter and interlace all 0.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that IDAT requires; try-with-resources
        // closes it, finishing the stream before z is read.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * The length field counts only the data; the CRC covers the type and the data, and the int
     * cast keeps the CRC's low 32 bits.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
