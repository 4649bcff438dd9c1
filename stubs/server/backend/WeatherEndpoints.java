package backend;

import java.time.LocalDate;

/**
 * Stand-in for the weather service of the weather tool (weather.example/weather). A city comes as
 * ?city=NAME or as ?lat=&lon= (the nearest city of data/weather_cities.txt); the temperature
 * falls with latitude and the sky changes with place and day. Unknown city: 404; no place: 400.
 */
public class WeatherEndpoints {
    private static final String[] SKIES = {"晴", "多云", "阴", "小雨"};

    public static void register(BackendServer s) {
        s.route("weather.example", "/weather", WeatherEndpoints::weather);
    }

    static BackendServer.Reply weather(BackendServer.Request r) throws Exception {
        String city = r.param("city", "");
        if (city.isEmpty() && !(r.query.containsKey("lat") && r.query.containsKey("lon"))) {
            return BackendServer.Reply.status(400);
        }
        String[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (String line : BackendServer.data("weather_cities.txt").split("\n")) {
            String[] c = line.trim().split("\\s+");
            if (c.length < 3) {
                continue;
            }
            if (!city.isEmpty()) {
                if (c[0].equals(city)) {
                    best = c;
                }
            } else {
                double dLat = Double.parseDouble(c[1]) - Double.parseDouble(r.param("lat", ""));
                double dLon = Double.parseDouble(c[2]) - Double.parseDouble(r.param("lon", ""));
                if (dLat * dLat + dLon * dLon < bestDist) {
                    bestDist = dLat * dLat + dLon * dLon;
                    best = c;
                }
            }
        }
        if (best == null) {
            return BackendServer.Reply.status(404);
        }
        double lat = Double.parseDouble(best[1]);
        double lon = Double.parseDouble(best[2]);
        long temp = Math.round(30 - 0.5 * Math.abs(lat));
        String sky = SKIES[(int) ((Math.abs(lat) + Math.abs(lon) + LocalDate.now().getDayOfYear()) % SKIES.length)];
        return BackendServer.Reply.json("{\"city\":\"" + best[0] + "\",\"weather\":\"" + sky + "\",\"temp\":" + temp + "}");
    }
}
