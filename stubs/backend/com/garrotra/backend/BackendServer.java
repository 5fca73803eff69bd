/*
 * Stand-in for the app's backend server, which can't be had here. It serves the
 * endpoints of the app's InterfaceAPI from an in-memory store loaded from
 * data.json beside it (stubs/backend/data.json); writes change that store.
 */
package com.garrotra.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final Path DATA = Path.of("stubs/backend/data.json");
    private static BackendServer instance;

    private final Gson gson = new Gson();
    private final List<String> requests = new ArrayList<>();
    private JsonObject store;

    private record Reply(int status, JsonElement body) {}

    private BackendServer(int port) throws IOException {
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized BackendServer start(int port) {
        try {
            return instance != null ? instance : (instance = new BackendServer(port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void reset() {
        try {
            store = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        requests.clear();
    }

    public synchronized JsonObject store() {
        return store;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes;
            int status;
            synchronized (this) {
                requests.add(method + " " + path);
                Reply reply;
                try {
                    reply = route(method, path.replaceAll("^/+|/+$", "").split("/"), body);
                } catch (JsonParseException e) {
                    reply = message(400, "Invalid body");
                } catch (RuntimeException e) {
                    reply = message(500, e.toString());
                }
                status = reply.status();
                bytes = gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private Reply route(String method, String[] p, String body) {
        String key = method + " " + (p.length == 3 ? p[0] + "/*/" + p[2] : String.join("/", p));
        switch (key) {
            case "GET businesses": return new Reply(200, store.get("businesses"));
            case "GET businesses/*/data-pull": return dataPull(p[1]);
            case "GET businesses/*/report": return report(p[1]);
            case "GET online-orders": return new Reply(200, store.get("online_orders"));
            case "POST users/*/logout": return logout(p[1]);
            case "PUT tables/*/status": return tableStatus(p[1], JsonParser.parseString(body));
            default: return message(404, "Not found");
        }
    }

    private Reply dataPull(String id) {
        JsonObject business = business(id);
        if (business == null) return message(400, "Business not found");
        if (business.has("suspended") && business.get("suspended").getAsBoolean()) return message(401, "Unauthenticated");
        JsonObject pull = pull(id).deepCopy();
        pull.add("business", business.deepCopy());
        return new Reply(200, pull);
    }

    private Reply report(String id) {
        if (business(id) == null) return message(400, "Business not found");
        Set<String> businessIds = new HashSet<>();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : array(store, "online_orders")) {
            JsonObject order = e.getAsJsonObject();
            businessIds.add(str(order, "business_id"));
            if (id.equals(str(order, "business_id"))) orders.add(order);
        }
        double commission = 0;
        Map<String, JsonObject> platforms = new LinkedHashMap<>();
        Map<String, JsonObject> types = new LinkedHashMap<>();
        Map<String, JsonObject> payments = new LinkedHashMap<>();
        for (JsonObject order : orders) {
            double total = num(order, "grand_total");
            commission += num(order, "commission");
            tally(platforms, "order_type", str(order, "platform"), total);
            tally(types, "order_type", str(order, "order_type"), total);
            for (JsonElement pay : array(order, "order_payments")) {
                tally(payments, "payment_method", str(pay.getAsJsonObject(), "payment_method"), num(pay.getAsJsonObject(), "amount"));
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("online_order_count", String.valueOf(orders.size()));
        report.addProperty("online_reservation_count", String.valueOf(array(pull(id), "reservations").size()));
        report.addProperty("online_order_total_business", String.valueOf(businessIds.size()));
        report.addProperty("online_order_calculated_commission", String.format(Locale.ROOT, "%.2f", commission));
        for (String platform : List.of("android", "web", "ios")) {
            JsonArray entry = new JsonArray();
            if (platforms.containsKey(platform)) entry.add(platforms.get(platform));
            report.add(platform + "_online_order_count", entry);
        }
        report.add("online_order_type", gson.toJsonTree(types.values()));
        report.add("online_order_payment", gson.toJsonTree(payments.values()));
        return new Reply(200, report);
    }

    private Reply logout(String id) {
        boolean found = false;
        for (Map.Entry<String, JsonElement> pull : store.getAsJsonObject("pulls").entrySet()) {
            for (JsonElement user : array(pull.getValue().getAsJsonObject(), "users")) {
                if (id.equals(str(user.getAsJsonObject(), "id"))) {
                    user.getAsJsonObject().addProperty("i_loggin", false);
                    found = true;
                }
            }
        }
        return found ? message(200, "User logged out") : message(404, "User not found");
    }

    private Reply tableStatus(String id, JsonElement parsed) {
        if (!parsed.isJsonObject()) return message(400, "Invalid body");
        JsonObject body = parsed.getAsJsonObject();
        for (Map.Entry<String, JsonElement> pull : store.getAsJsonObject("pulls").entrySet()) {
            for (JsonElement floor : array(pull.getValue().getAsJsonObject(), "floors")) {
                for (JsonElement t : array(floor.getAsJsonObject(), "tables")) {
                    JsonObject table = t.getAsJsonObject();
                    if (!id.equals(str(table, "id"))) continue;
                    for (String field : List.of("table_status_id", "status", "locked")) {
                        if (body.has(field)) table.add(field, body.get(field).deepCopy());
                    }
                    return new Reply(200, table);
                }
            }
        }
        return message(404, "Table not found");
    }

    private JsonObject business(String id) {
        for (JsonElement e : array(store, "businesses")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject pull(String id) {
        JsonObject pulls = store.getAsJsonObject("pulls");
        return pulls != null && pulls.has(id) ? pulls.getAsJsonObject(id) : new JsonObject();
    }

    private static void tally(Map<String, JsonObject> groups, String keyName, String key, double amount) {
        JsonObject group = groups.computeIfAbsent(key, k -> new JsonObject());
        group.addProperty(keyName, key);
        group.addProperty("count", (int) num(group, "count") + 1);
        group.addProperty("total", Math.round((num(group, "total") + amount) * 100) / 100.0);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static Reply message(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return new Reply(status, o);
    }
}
