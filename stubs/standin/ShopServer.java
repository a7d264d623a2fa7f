/*
 * Stand-in for the shop's server (not the real one), for runs and tests on this machine. It answers
 * the two calls of service.ShopService: the catalog (catalogs, brands and items with price, flavors
 * and availability, read from stubs/standin/shop-catalog.json) and order sending, which keeps each
 * well-formed order and answers {"success":1}, or {"success":0} for an order it can't take.
 * The app reaches it through -Dgymapp.shop.url (catalog) and -Dgymapp.shop.order.url (orders).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopServer {

    public static final String CATALOG_PATH = "/_webadmin_phpMyAdmin-4.4.15.1-all-languages/r.php";
    public static final String ORDER_PATH = "/order/send/";
    public static final Path CATALOG_FILE = Paths.get("stubs", "standin", "shop-catalog.json");

    private final HttpServer server;
    private final List<JsonObject> orders = new CopyOnWriteArrayList<>();

    private ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CATALOG_PATH, this::catalog);
        server.createContext(ORDER_PATH, this::order);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static ShopServer start(int port) throws IOException {
        ShopServer shop = new ShopServer(port);
        shop.server.start();
        return shop;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The orders taken so far, as sent: {"order": {...}, "ordercard": {...}}. */
    public List<JsonObject> orders() {
        return orders;
    }

    public void stop() {
        server.stop(0);
    }

    private void catalog(HttpExchange exchange) throws IOException {
        JsonObject shop = new JsonParser().parse(
                new String(Files.readAllBytes(CATALOG_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        // the app reads the first element of an array
        JsonArray answer = new JsonArray();
        answer.add(shop);
        send(exchange, answer);
    }

    private void order(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject order = parse(form.get("order"));
        boolean taken = "POST".equals(exchange.getRequestMethod()) && order != null && isComplete(order);
        if (taken) {
            orders.add(order);
        }
        answer.addProperty("success", taken ? 1 : 0);
        send(exchange, answer);
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = json == null ? null : new JsonParser().parse(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An order needs the customer's name and phone and at least one item. */
    private static boolean isComplete(JsonObject request) {
        if (!request.has("order") || !request.has("ordercard")) {
            return false;
        }
        JsonObject order = request.getAsJsonObject("order");
        JsonElement items = request.getAsJsonObject("ordercard").get("items");
        return filled(order, "customer_name") && filled(order, "phone_number")
                && items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0;
    }

    private static boolean filled(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && !value.getAsString().trim().isEmpty();
    }

    private static void send(HttpExchange exchange, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server by itself: main(port). */
    public static void main(String[] args) throws IOException {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop stand-in on " + shop.url() + " (catalog " + CATALOG_PATH + ", orders " + ORDER_PATH + ")");
    }
}
