/*
 * Weather here is computed from coordinates, day and units and is not observed, so one place and
 * day always get the same figures apart from timestamps.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the web services that the app calls: OpenWeatherMap (current weather, hourly and
 * daily forecast, JSON), AccuWeather's widget feed (XML), Mylnikov's Wi-Fi geolocation (JSON) and
 * the catalogue of recommended widgets (the data file widgets.json beside this one). One HTTP
 * server on this machine answers each path in its format. The weather is computed from the place,
 * units, count and language asked for, colder away from the equator and changing from day to day;
 * a Wi-Fi access point's place is computed from its BSSID. start() points the app at the server
 * through the system property "weather.server".
 */
public final class WebServices {

    /** While true, AccuWeather's feed answers 503, as when that service is down. */
    public static volatile boolean accuWeatherDown;

    /** The catalogue's answer; null answers the data file widgets.json. */
    public static volatile String catalogue;

    private static HttpServer server;

    /** OpenWeatherMap's icon, AccuWeather's icon, and the words in English, German and Russian. */
    private static final String[][] CONDITIONS = {
            {"01d", "1", "clear sky", "klarer Himmel", "ясно"},
            {"02d", "3", "few clouds", "ein paar Wolken", "малооблачно"},
            {"04d", "7", "overcast clouds", "bedeckt", "пасмурно"},
            {"10d", "18", "rain", "Regen", "дождь"},
            {"11d", "15", "thunderstorm", "Gewitter", "гроза"},
            {"13d", "22", "snow", "Schnee", "снег"},
    };

    public static synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", WebServices::answer);
            server.start();
        }
        System.setProperty("weather.server", "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        double lat = number(query.getOrDefault("lat", query.get("slat")));
        // A request without coordinates is answered for 0,0 here, whereas OpenWeatherMap rejects
        // it with 400.
        double lon = number(query.getOrDefault("lon", query.get("slon")));
        String body;
        int status = 200;
        // No API key is checked, whereas OpenWeatherMap answers 401 to a request without a valid
        // key.
        switch (exchange.getRequestURI().getPath()) {
            case "/data/2.5/weather":
                body = String.format(Locale.US, "{\"name\":\"%s\",\"dt\":%d,\"weather\":[%s],\"main\":{\"temp\":%.1f}}",
                        place(lat, lon), System.currentTimeMillis() / 1000, condition(lat, lon, 0, query),
                        inUnits(celsius(lat, lon, 0), query.get("units")));
                break;
            case "/data/2.5/forecast":
                StringBuilder hours = new StringBuilder();
                for (int i = 0; i < number(query.get("cnt")); i++) {
                    hours.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"dt\":%d,\"weather\":[%s],\"main\":{\"temp\":%.1f}}",
                            System.currentTimeMillis() / 1000 + i * 3 * 3600, condition(lat, lon, 0, query),
                            inUnits(celsius(lat, lon, 0) - i % 4, query.get("units"))));
                }
                body = "{\"city\":{\"name\":\"" + place(lat, lon) + "\"},\"list\":[" + hours + "]}";
                break;
            case "/data/2.5/forecast/daily":
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < number(query.get("cnt")); i++) {
                    days.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"dt\":%d,\"weather\":[%s],\"temp\":{\"min\":%.1f,\"max\":%.1f}}",
                            System.currentTimeMillis() / 1000 + i * 86400L, condition(lat, lon, i, query),
                            inUnits(celsius(lat, lon, i) - 4, query.get("units")), inUnits(celsius(lat, lon, i) + 4, query.get("units"))));
                }
                body = "{\"city\":{\"name\":\"" + place(lat, lon) + "\"},\"list\":[" + days + "]}";
                break;
            case "/widget/htc2/weather-data.asp":
                body = accuWeatherDown ? null : accuWeather(lat, lon, query);
                status = accuWeatherDown ? 503 : 200;
                break;
            case "/geolocation/wifi":
                body = mylnikov(query.get("bssid"));
                break;
            case "/widgets/new":
            case "/widgets/list":
                body = catalogue != null ? catalogue : new String(Files.readAllBytes(Paths.get("stubs/host/standin/widgets.json")), StandardCharsets.UTF_8);
                break;
            default:
                body = null;
                status = 404;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The feed in metric units when metric is 1; the daily forecast, a week, unless days is 0. */
    private static String accuWeather(double lat, double lon, Map<String, String> query) {
        boolean metric = "1".equals(query.get("metric"));
        String language = query.get("langid");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><adc_database>");
        xml.append("<local><city>").append(place(lat, lon)).append("</city></local>");
        String[] now = conditionOf(lat, lon, 0);
        xml.append(String.format(Locale.US, "<currentconditions><temperature>%.1f</temperature><weathertext>%s</weathertext><weathericon>%s</weathericon></currentconditions>",
                inUnits(celsius(lat, lon, 0), metric ? "metric" : "imperial"), words(now, language), now[1]));
        xml.append("<forecast>");
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        for (int i = 0; number(query.get("days")) > 0 && i < 7; i++) {
            xml.append(String.format(Locale.US, "<day number=\"%d\"><obsdate>%s</obsdate><weathericon>%s</weathericon><hightemperature>%.1f</hightemperature><lowtemperature>%.1f</lowtemperature></day>",
                    i + 1, date.format(new Date(System.currentTimeMillis() + i * 86400000L)), conditionOf(lat, lon, i)[1],
                    inUnits(celsius(lat, lon, i) + 4, metric ? "metric" : "imperial"), inUnits(celsius(lat, lon, i) - 4, metric ? "metric" : "imperial")));
        }
        xml.append("</forecast><hourly>");
        for (int i = 0; i < 8; i++) {
            xml.append(String.format(Locale.US, "<hour time=\"%d\"><weathericon>%s</weathericon><temperature>%.1f</temperature></hour>",
                    i, now[1], inUnits(celsius(lat, lon, 0) - i % 4, metric ? "metric" : "imperial")));
        }
        return xml.append("</hourly></adc_database>").toString();
    }

    /** A well-formed BSSID is placed by its hash; anything else is not found. */
    private static String mylnikov(String bssid) {
        if (bssid == null || !bssid.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")) {
            return "{\"result\":404,\"desc\":\"Object was not found\"}";
        }
        int hash = bssid.toLowerCase(Locale.US).hashCode() & 0x7fffffff;
        return String.format(Locale.US, "{\"result\":200,\"data\":{\"lat\":%.5f,\"lon\":%.5f,\"range\":50}}",
                hash % 140000 / 1000.0 - 70, hash / 140000 % 360000 / 1000.0 - 180);
    }

    private static double celsius(double lat, double lon, int day) {
        return 28 - 0.45 * Math.abs(lat) + 4 * Math.sin(day + lon);
    }

    private static String[] conditionOf(double lat, double lon, int day) {
        return CONDITIONS[(int) (Math.abs(Math.floor(lat * 7 + lon * 3)) + day) % CONDITIONS.length];
    }

    private static String condition(double lat, double lon, int day, Map<String, String> query) {
        String[] condition = conditionOf(lat, lon, day);
        return "{\"description\":\"" + words(condition, query.get("lang")) + "\",\"icon\":\"" + condition[0] + "\"}";
    }

    private static String words(String[] condition, String language) {
        return "de".equals(language) ? condition[3] : "ru".equals(language) ? condition[4] : condition[2];
    }

    private static double inUnits(double celsius, String units) {
        return "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    private static String place(double lat, double lon) {
        return String.format(Locale.US, "%.2f°%s %.2f°%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
    }

    private static double number(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }
}
