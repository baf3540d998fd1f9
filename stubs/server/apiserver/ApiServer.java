// Stand-in for the web services the app reads (not reachable here), from a data file: the GSM cell
// location service and the reverse geocoder on 127.0.0.1:80, and the telematics API over TLS only,
// on 127.0.0.1:443 with the key of the JSSE property javax.net.ssl.keyStore. stubs/hosts points
// their host names here. The data file's format is in README.md.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class ApiServer {

    /** List answers: record kind, the API's name for it, its attributes after eventTime. */
    private static final Map<String, String[]> LISTS = Map.of(
            "events", new String[]{"event", "eventId", "type"},
            "gpslist", new String[]{"gps", "eventId", "latitude", "longitude", "course", "speed", "valid"},
            "gsmlist", new String[]{"gsm", "eventId", "cid", "lac", "nc", "cc"},
            "telemetry", new String[]{"telemetry", "engineTime", "mileage", "averageSpeed", "maxSpeed", "waysCount", "standsCount"},
            "voltagelist", new String[]{"voltage", "eventId", "main", "reserved"},
            "balancelist", new String[]{"balance", "eventId", "value"});
    /** lastinfo fields that have an element of their own; every other one is an attribute of status. */
    private static final Map<String, String> LASTINFO = Map.of(
            "balance", "balance value", "lat", "gps latitude", "lon", "gps longitude", "course", "gps course",
            "speed", "gps speed", "main", "voltage main", "reserved", "voltage reserved", "temperature", "temperature value");

    /** A line of the data file: its kind, the car's key (if any), the time in ms and the rest. */
    private record Row(String kind, String key, long time, String[] fields) {
    }

    private final List<Row> rows = new ArrayList<>();
    private final HttpServer server;
    private final HttpsServer tls;

    public ApiServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] t = line.trim().split("\\s+");
            if (t[0].isEmpty() || t[0].startsWith("#")) {
                continue;
            }
            boolean timed = !t[0].equals("account") && !t[0].equals("profile") && !t[0].equals("cell") && !t[0].equals("place");
            int from = timed ? 3 : 2;
            rows.add(new Row(t[0], t[1], timed ? millis(t[2]) : 0, Arrays.copyOfRange(t, from, t.length)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        try {
            tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        tls.createContext("/", this::handle);
        tls.start();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
    }

    /** yyyyMMdd_HHmmss in local time; "today" may stand for the date. */
    private static long millis(String time) {
        if (time.startsWith("today")) {
            time = new SimpleDateFormat("yyyyMMdd").format(new Date()) + time.substring(5);
        }
        try {
            return new SimpleDateFormat("yyyyMMdd_HHmmss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + time, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body;
        if (host != null && host.startsWith("mobile.maps")) {
            body = cell(q.get("cellid"), q.get("lac"));
        } else if (host != null && host.startsWith("geocode-maps")) {
            String[] lonLat = q.getOrDefault("geocode", "0,0").split(",");
            body = place(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
        } else if (!(exchange instanceof HttpsExchange)) {
            body = "<error>the API answers over TLS only</error>";
        } else if ("temperature".equals(q.get("data"))) {
            body = temperatures(q.getOrDefault("skey", ""), begin(q.get("begin")));
        } else {
            body = api(q);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(body.contains("<error") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** begin is ms since the epoch, or yyyyMMdd_HHmmss. */
    private static long begin(String begin) {
        return begin == null || begin.isEmpty() ? 0 : begin.contains("_") ? millis(begin) : Long.parseLong(begin);
    }

    private String api(Map<String, String> q) {
        String get = q.getOrDefault("get", "");
        String key = q.getOrDefault("skey", "");
        if (get.equals("securityKey")) {
            for (Row r : rows) {
                if (r.kind.equals("account") && r.key.equals(q.get("login")) && r.fields[0].equals(q.get("password"))) {
                    return "<response><skey>" + r.fields[q.containsKey("old") ? 2 : 1] + "</skey></response>";
                }
            }
            return "<response/>";
        }
        if (get.equals("profile")) {
            for (Row r : of("profile", key, 0)) {
                String[] f = r.fields;
                return "<profile><user name=\"" + f[0] + "\" email=\"" + f[1] + "\"/><device name=\"" + f[2] + "\" versionModem=\"" + f[3]
                        + "\" versionSoftModem=\"" + f[4] + "\" versionSoftPGSM=\"" + f[5] + "\"/></profile>";
            }
            return "<profile/>";
        }
        if (get.equals("lastinfo")) {
            return lastinfo(key);
        }
        String[] list = LISTS.get(get);
        if (list == null) {
            return "<error>unknown request</error>";
        }
        StringBuilder xml = new StringBuilder("<response>");
        for (Row r : of(list[0], key, begin(q.get("begin")))) {
            if (get.equals("gpslist") && "valid".equals(q.get("filter")) && r.fields.length > 5 && r.fields[5].equals("false")) {
                continue;
            }
            xml.append('<').append(list[0]).append(" eventTime=\"").append(r.time).append('"');
            for (int i = 1; i < list.length && i - 1 < r.fields.length; i++) {
                xml.append(' ').append(list[i]).append("=\"").append(r.fields[i - 1]).append('"');
            }
            if (get.equals("gpslist") && r.fields.length < 6) {
                xml.append(" valid=\"true\"");
            }
            if (get.equals("balancelist")) {
                xml.append('>').append(String.join(" ", Arrays.copyOfRange(r.fields, 2, r.fields.length))).append("</balance>");
            } else {
                xml.append("/>");
            }
        }
        return xml.append("</response>").toString();
    }

    /** The key's newest status record. */
    private String lastinfo(String key) {
        List<Row> found = of("lastinfo", key, 0);
        if (found.isEmpty()) {
            return "<lastinfo/>";
        }
        Map<String, StringBuilder> elements = new LinkedHashMap<>();
        elements.put("event", new StringBuilder(" eventTime=\"" + found.get(0).time + "\""));
        for (String field : found.get(0).fields) {
            String[] kv = field.split("=", 2);
            String[] target = LASTINFO.getOrDefault(kv[0], "status " + kv[0]).split(" ");
            elements.computeIfAbsent(target[0], k -> new StringBuilder()).append(' ').append(target[1]).append("=\"").append(kv[1]).append('"');
        }
        StringBuilder xml = new StringBuilder("<lastinfo>");
        elements.forEach((name, attributes) -> xml.append('<').append(name).append(attributes).append("/>"));
        return xml.append("</lastinfo>").toString();
    }

    private String temperatures(String key, long begin) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        StringBuilder xml = new StringBuilder("<temperatures>");
        for (Row r : of("temperature", key, begin)) {
            xml.append("<temperature><eventid>").append(r.fields[0]).append("</eventid><datetime>").append(format.format(new Date(r.time)))
                    .append("</datetime><sensornumber>").append(r.fields[1]).append("</sensornumber><value>").append(r.fields[2]).append("</value></temperature>");
        }
        return xml.append("</temperatures>").toString();
    }

    private String cell(String cid, String lac) {
        for (Row r : rows) {
            if (r.kind.equals("cell") && r.key.equals(cid) && r.fields[0].equals(lac)) {
                return "<location><coordinates latitude=\"" + r.fields[1] + "\" longitude=\"" + r.fields[2] + "\"/></location>";
            }
        }
        return "<error>not found</error>";
    }

    /** The address of the place nearest to the position, nested as the reverse geocoder nests it. */
    private String place(double lat, double lon) {
        Row nearest = null;
        double best = Double.MAX_VALUE;
        for (Row r : rows) {
            if (r.kind.equals("place")) {
                double d = Math.pow(Double.parseDouble(r.key) - lat, 2) + Math.pow(Double.parseDouble(r.fields[0]) - lon, 2);
                if (d < best) {
                    best = d;
                    nearest = r;
                }
            }
        }
        // The answer carries at most one featureMember, the data-file place nearest by squared
        // degree distance, and only its address text. The Yandex geocoder instead returns a
        // GeocoderResponseMetaData block and usually several matches, each with names and a Point
        // position.
        return "<ymaps xmlns=\"http://maps.yandex.ru/ymaps/1.x\" xmlns:gml=\"http://www.opengis.net/gml\"><GeoObjectCollection>"
                + (nearest == null ? "" : "<gml:featureMember><GeoObject><gml:metaDataProperty><GeocoderMetaData><text>"
                        + String.join(" ", Arrays.copyOfRange(nearest.fields, 1, nearest.fields.length))
                        + "</text></GeocoderMetaData></gml:metaDataProperty></GeoObject></gml:featureMember>")
                + "</GeoObjectCollection></ymaps>";
    }

    /** The key's records of a kind from begin on, newest first. */
    private List<Row> of(String kind, String key, long begin) {
        List<Row> found = new ArrayList<>();
        for (Row r : rows) {
            if (r.kind.equals(kind) && r.key.equals(key) && r.time >= begin) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong(Row::time).reversed());
        return found;
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(args.length > 0 ? args[0] : "stubs/api-data.txt");
        System.out.println("API server stand-in on 127.0.0.1:80 and 443");
    }
}
