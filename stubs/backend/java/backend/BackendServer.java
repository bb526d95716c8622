/*
 * Stand-in for the app's backend (the car listings API at UrlConfig.BASE_API_URL and the image
 * cache at BASE_IMAGE_URL), which can't be had here. It is built for the tests and the start, not
 * into the app: a plain HTTP server on 127.0.0.1 that answers every call the app makes, in the
 * form the app's parsers read, from its data file backend.json and a placeholder image. A call
 * whose "api" token was issued to no dealer is refused with a JSON error and HTTP 500.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {
    /**
     * The filter parameters of Filters.getParameters(), in UrlConfig's names.
     */
    private static final String[] FILTERS = {"brand", "model", "variant", "state", "city", "location",
            "model_year", "fuel_type", "colour", "transmission_type"};
    private static final String[] LISTING_FIELDS = {"colour", "model_year", "kilometers", "price",
            "number_of_owners", "transmission_type", "fuel_type", "registered_at"};

    private static BackendServer shared;

    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "backend");
        thread.setDaemon(true);
        return thread;
    });
    private HttpServer http;
    private int port = 0;
    private final byte[] placeholder;
    private JSONObject data;
    private Map<String, byte[]> images;

    private BackendServer() throws IOException, JSONException {
        placeholder = read(resource("placeholder.png"));
        reset();
    }

    /**
     * The one server of this process, started on first use; the system property carmazic.server
     * points the app at it.
     */
    public static synchronized BackendServer shared() throws IOException, JSONException {
        if (shared == null) {
            shared = new BackendServer();
            System.setProperty("carmazic.server", shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * Closes the port until reset(): a server that can't be reached.
     */
    public synchronized void stop() {
        http.stop(0);
        http = null;
    }

    /**
     * Listening again if stopped, and back to the data file: what earlier calls stored is gone.
     */
    public synchronized void reset() throws IOException, JSONException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", this);
            http.setExecutor(executor);
            http.start();
            port = http.getAddress().getPort();
        }
        data = new JSONObject(new String(read(resource("backend.json")), StandardCharsets.UTF_8));
        data.put("messages", new JSONArray()).put("finance", new JSONArray()).put("gcm", new JSONObject());
        images = new HashMap<>();
    }

    /**
     * What the server holds under the data file's key, or under "messages" (chat messages sent
     * through it) and "finance" (finance requests).
     */
    public synchronized JSONArray state(String key) throws JSONException {
        return new JSONArray(data.getJSONArray(key).toString());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = read(exchange.getRequestBody());
        try {
            if (path.startsWith("/images/cache/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring(path.lastIndexOf('/') + 1));
                }
                send(exchange, 200, "image/png", image != null ? image : placeholder);
                return;
            }
            if (!path.startsWith("/api/")) {
                throw new Refused("no such call");
            }
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring("/api/".length()), params, body);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Refused | JSONException e) {
            String error = JSONObject.quote(String.valueOf(e.getMessage()));
            send(exchange, 500, "application/json", ("{\"error\": " + error + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String call, Map<String, List<String>> params, byte[] body) throws Refused, JSONException {
        switch (call) {
            case "is-exists": {
                JSONObject device = find(data.getJSONArray("devices"), "uuid", one(params, "uuid"));
                if (device == null) {
                    return new JSONObject().put("authenticate", false);
                }
                return new JSONObject().put("authenticate", true).put("key", device.get("token"))
                        .put("first", device.get("first")).put("last", device.get("last"))
                        .put("email", device.get("email"));
            }
            case "registered": {
                String token = one(params, "unique");
                JSONArray devices = data.getJSONArray("devices");
                if (dealerOf(token) == null || find(devices, "token", token) != null) {
                    return new JSONObject().put("result", false);
                }
                devices.put(new JSONObject().put("uuid", one(params, "uuid")).put("token", token)
                        .put("first", one(params, "firstName")).put("last", one(params, "lastName"))
                        .put("email", one(params, "email")).put("platform", one(params, "platform")));
                return new JSONObject().put("result", true);
            }
            case "notifications":
                return notifications(params);
        }

        JSONObject dealer = dealerOf(one(params, "api"));
        if (dealer == null) {
            throw new Refused("unknown api token");
        }
        switch (call) {
            case "brands":
                return names(data.getJSONArray("vehicles"), params, "bname");
            case "models":
                return names(data.getJSONArray("vehicles"), params, "model");
            case "variants":
                return names(data.getJSONArray("vehicles"), params, "variant");
            case "states":
                return count(data.getJSONObject("places").keys(), new TreeMap<>());
            case "cities":
            case "locations": {
                Map<String, Integer> names = new TreeMap<>();
                JSONObject places = data.getJSONObject("places");
                for (String state : values(params, "state")) {
                    JSONObject cities = places.optJSONObject(state);
                    if (cities == null) {
                        continue;
                    }
                    if (call.equals("cities")) {
                        count(cities.keys(), names);
                        continue;
                    }
                    for (String city : values(params, "city")) {
                        JSONArray locations = cities.optJSONArray(city);
                        for (int i = 0; locations != null && i < locations.length(); i++) {
                            names.merge(locations.getString(i), 1, Integer::sum);
                        }
                    }
                }
                return new JSONObject(names);
            }
            case "used-car":
            case "my-used-car": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject listing : list("listings")) {
                    if (call.equals("used-car") || listing.getLong("dealer") == dealer.getLong("id")) {
                        JSONObject item = copy(listing);
                        item.remove("gallery");
                        item.put("vehicle", byId("vehicles", listing.getLong("vehicle")));
                        item.put("dealer", withoutTokens(byId("dealers", listing.getLong("dealer"))));
                        JSONObject facts = copy(item.getJSONObject("dealer"));
                        facts.put("bname", item.getJSONObject("vehicle").get("bname"))
                                .put("model", item.getJSONObject("vehicle").get("model"))
                                .put("variant", item.getJSONObject("vehicle").get("variant"));
                        for (String field : LISTING_FIELDS) {
                            facts.put(field, listing.get(field));
                        }
                        if (matches(params, facts)) {
                            items.add(item);
                        }
                    }
                }
                return page(items, params);
            }
            case "new-car": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject vehicle : list("vehicles")) {
                    if (matches(params, vehicle)) {
                        items.add(vehicle);
                    }
                }
                return page(items, params);
            }
            case "dealer": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject each : list("dealers")) {
                    if (matches(params, each)) {
                        items.add(withoutTokens(each));
                    }
                }
                return page(items, params);
            }
            case "add-used-car":
                return addUsedCar(dealer, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "destroy-used-car": {
                JSONArray listings = data.getJSONArray("listings");
                JSONObject listing = ownListing(dealer, one(params, "vehicle_id"));
                for (int i = 0; i < listings.length(); i++) {
                    if (listings.getJSONObject(i) == listing) {
                        listings.remove(i);
                    }
                }
                return new JSONObject().put("result", true);
            }
            case "used-car-gallery":
                return new JSONObject().put("data", existing("listings", one(params, "vehicle_id")).getJSONArray("gallery"));
            case "new-car-gallery":
                return new JSONObject().put("data", existing("vehicles", one(params, "vehicle_id")).getJSONArray("gallery"));
            case "used-car-upload": {
                JSONObject listing = ownListing(dealer, one(params, "vehicle_id"));
                JSONObject upload = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONArray gallery = listing.getJSONArray("gallery");
                String name = "used-" + listing.getLong("id") + "-" + (gallery.length() + 1) + ".png";
                images.put(name, Base64.getDecoder().decode(upload.getString("image")));
                gallery.put(name);
                return new JSONObject().put("result", true).put("name", name);
            }
            case "finance":
                data.getJSONArray("finance").put(new JSONObject(new String(body, StandardCharsets.UTF_8))
                        .put("dealer", dealer.getLong("id")));
                return new JSONObject().put("result", true);
            default:
                throw new Refused("no such call: " + call);
        }
    }

    /**
     * With "msg", a chat message from the device whose GCM id is "regId" to the dealer "did", or
     * to every dealer for "*"; else the GCM id of the device whose token is "api".
     */
    private JSONObject notifications(Map<String, List<String>> params) throws Refused, JSONException {
        JSONObject gcm = data.getJSONObject("gcm");
        String regId = one(params, "regId");
        if (regId == null) {
            throw new Refused("no regId");
        }
        if (one(params, "msg") == null) {
            if (dealerOf(one(params, "api")) == null) {
                throw new Refused("unknown api token");
            }
            gcm.put(regId, one(params, "api"));
            return new JSONObject().put("result", true);
        }
        JSONObject from = dealerOf(gcm.optString(regId, null));
        if (from == null) {
            throw new Refused("unknown regId");
        }
        String to = one(params, "did");
        List<String> recipients = new ArrayList<>();
        for (JSONObject dealer : list("dealers")) {
            if ("*".equals(to) ? dealer != from : String.valueOf(dealer.getLong("id")).equals(to)) {
                recipients.add(String.valueOf(dealer.getLong("id")));
            }
        }
        if (recipients.isEmpty()) {
            throw new Refused("no such dealer: " + to);
        }
        for (String recipient : recipients) {
            data.getJSONArray("messages").put(new JSONObject().put("fdid", String.valueOf(from.getLong("id")))
                    .put("tdid", recipient).put("msg", one(params, "msg")));
        }
        return new JSONObject().put("result", true).put("sent", recipients.size());
    }

    /**
     * With "vehicle_id", changes that listing of the caller's; else adds one of the new-car
     * vehicle named by "bname", "model" and "variant".
     */
    private JSONObject addUsedCar(JSONObject dealer, JSONObject post) throws Refused, JSONException {
        JSONObject listing;
        if (post.has("vehicle_id")) {
            listing = ownListing(dealer, post.getString("vehicle_id"));
        } else {
            JSONObject vehicle = null;
            for (JSONObject each : list("vehicles")) {
                if (each.getString("bname").equals(post.optString("bname")) && each.getString("model").equals(post.optString("model"))
                        && each.getString("variant").equals(post.optString("variant"))) {
                    vehicle = each;
                }
            }
            if (vehicle == null) {
                throw new Refused("no such vehicle");
            }
            long id = 100;
            for (JSONObject each : list("listings")) {
                id = Math.max(id, each.getLong("id"));
            }
            listing = new JSONObject().put("id", id + 1).put("dealer", dealer.getLong("id"))
                    .put("vehicle", vehicle.getLong("id")).put("thumbnail", JSONObject.NULL)
                    .put("gallery", new JSONArray()).put("insurance", false);
            for (String field : LISTING_FIELDS) {
                listing.put(field, JSONObject.NULL);
            }
            data.getJSONArray("listings").put(listing);
        }
        for (String field : LISTING_FIELDS) {
            if (post.has(field)) {
                listing.put(field, post.get(field));
            }
        }
        if (post.has("insurance")) {
            listing.put("insurance", "1".equals(post.getString("insurance")));
        }
        return new JSONObject().put("result", true).put("id", listing.getLong("id"));
    }

    private JSONObject dealerOf(String token) throws JSONException {
        for (JSONObject dealer : list("dealers")) {
            JSONArray tokens = dealer.getJSONArray("tokens");
            for (int i = 0; i < tokens.length(); i++) {
                if (tokens.getString(i).equals(token)) {
                    return dealer;
                }
            }
        }
        return null;
    }

    private JSONObject ownListing(JSONObject dealer, String id) throws Refused, JSONException {
        JSONObject listing = existing("listings", id);
        if (listing.getLong("dealer") != dealer.getLong("id")) {
            throw new Refused("listing " + id + " is another dealer's");
        }
        return listing;
    }

    private JSONObject existing(String key, String id) throws Refused, JSONException {
        try {
            JSONObject item = byId(key, Long.parseLong(id));
            if (item != null) {
                return item;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused("no such id: " + id);
    }

    private JSONObject byId(String key, long id) throws JSONException {
        for (JSONObject item : list(key)) {
            if (item.getLong("id") == id) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The distinct values of key among the items that match the filters, each with its count.
     */
    private static JSONObject names(JSONArray items, Map<String, List<String>> params, String key) throws JSONException {
        Map<String, Integer> names = new TreeMap<>();
        for (int i = 0; i < items.length(); i++) {
            if (matches(params, items.getJSONObject(i))) {
                names.merge(items.getJSONObject(i).getString(key), 1, Integer::sum);
            }
        }
        return new JSONObject(names);
    }

    private static JSONObject count(Iterator<String> keys, Map<String, Integer> names) {
        while (keys.hasNext()) {
            names.merge(keys.next(), 1, Integer::sum);
        }
        return new JSONObject(names);
    }

    /**
     * An item passes a filter it has a fact for when its fact is one of the filter's values.
     */
    private static boolean matches(Map<String, List<String>> params, JSONObject facts) {
        for (String filter : FILTERS) {
            String fact = filter.equals("brand") ? "bname" : filter;
            List<String> wanted = values(params, filter);
            if (!wanted.isEmpty() && facts.has(fact) && !wanted.contains(facts.optString(fact))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Page "page" (1-based) of the items, as {"data": [...]}.
     */
    private JSONObject page(List<JSONObject> items, Map<String, List<String>> params) throws JSONException {
        int size = data.getInt("page_size");
        int page = Integer.parseInt(one(params, "page") == null ? "1" : one(params, "page"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            result.put(items.get(i));
        }
        return new JSONObject().put("data", result);
    }

    private static JSONObject withoutTokens(JSONObject dealer) throws JSONException {
        JSONObject copy = copy(dealer);
        copy.remove("tokens");
        return copy;
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    private static String one(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> values(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    /**
     * "brand=A" and "brand[0]=A&brand[1]=B" both give brand: [A, B...].
     */
    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String name = URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8);
            if (name.indexOf('[') > 0) {
                name = name.substring(0, name.indexOf('['));
            }
            params.computeIfAbsent(name, key -> new ArrayList<>())
                    .add(URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static InputStream resource(String name) {
        return BackendServer.class.getResourceAsStream("/" + name);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }
}
