/*
 * Stand-in for the app's back-end server (the one that @string/hostname names), which can't be had:
 * a small working server on this machine, written from the app's calls. It keeps users, orders and
 * offers in memory and, when started with a data file, loads them from it and writes them back on
 * every change. The OTP that an SMS would carry is printed on its console.
 *
 * Start: mvn -q compile exec:java -Dexec.args="PORT [data.json]"
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BackendServer {
    private static final Gson GSON = new Gson();

    static class User {
        String username;
        String password;
        String userType;
        String emailAddress;
        String phoneNumber;
    }

    static class Order {
        String _id;
        String currentStatus;
        String createdTime;
        String username;
        JsonElement address;
        JsonElement items;
    }

    static class Data {
        List<User> users = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<JsonObject> offers = new ArrayList<>();
    }

    private final HttpServer server;
    private final File dataFile;
    private final PrintStream console;
    private final SecureRandom random = new SecureRandom();
    private final Data data;

    /**
     * Listens on the loopback address at the port; dataFile may be null, console gets the SMS texts.
     */
    public BackendServer(int port, File dataFile, PrintStream console) throws IOException {
        this.dataFile = dataFile;
        this.console = console;
        Data loaded = null;
        if (dataFile != null && dataFile.exists()) {
            try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, Data.class);
            }
        }
        data = loaded == null ? new Data() : loaded;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            synchronized (this) {
                reply = handle(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            }
        } catch (RuntimeException e) {
            reply = failure("Bad request");
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> handle(String call, JsonObject body) throws IOException {
        if (call.equals("POST /signup")) {
            return signUp(text(body, "phone"), text(body, "email"));
        }
        if (call.equals("PUT /requestOrderAssignment")) {
            return assign(text(body, "order_id"));
        }
        User user = null;
        for (User each : data.users) {
            if (each.username.equals(text(body, "username")) && each.password.equals(text(body, "password"))) {
                user = each;
            }
        }
        if (user == null) {
            return failure("Unknown user");
        }
        Map<String, Object> reply = success();
        List<Order> orders = new ArrayList<>();
        switch (call) {
            case "POST /order":
                return placeOrder(user, body.get("address"), body.get("items"));
            case "POST /orderHistory":
                for (Order each : data.orders) {
                    if (each.username.equals(user.username)) {
                        orders.add(each);
                    }
                }
                reply.put("orderGroup", orders);
                return reply;
            case "POST /offers":
                reply.put("offerGroup", data.offers);
                return reply;
            case "POST /unassignedOrders":
            case "POST /delivery_boy_history":
                if (!"DELIVERY_BOY".equals(user.userType)) {
                    return failure("Only for delivery boys");
                }
                boolean live = call.equals("POST /unassignedOrders");
                for (Order each : data.orders) {
                    if ("Placed".equals(each.currentStatus) == live) {
                        orders.add(each);
                    }
                }
                reply.put(live ? "order_list" : "orderGroup", orders);
                return reply;
            default:
                return null;
        }
    }

    private Map<String, Object> signUp(String phone, String email) throws IOException {
        if (phone == null || phone.isEmpty() || email == null || email.isEmpty()) {
            return failure("Phone number and e-mail address are needed");
        }
        User user = null;
        for (User each : data.users) {
            if (phone.equals(each.phoneNumber)) {
                user = each;
            }
        }
        if (user == null) {
            user = new User();
            user.username = "user" + (10000000 + random.nextInt(90000000));
            user.password = Long.toHexString(random.nextLong());
            user.userType = "CUSTOMER";
            user.phoneNumber = phone;
            user.emailAddress = email;
            data.users.add(user);
            save();
        }
        String otp = String.valueOf(10000 + random.nextInt(90000));
        console.println("SMS to " + phone + ": your OTP is " + otp);
        Map<String, Object> reply = success();
        reply.put("OTP", otp);
        reply.put("phoneNumber", phone);
        reply.put("emailID", email);
        reply.put("user", user);
        return reply;
    }

    private Map<String, Object> placeOrder(User user, JsonElement address, JsonElement items) throws IOException {
        if (address == null || !address.isJsonObject() || items == null || !items.isJsonArray()
                || ((JsonArray) items).size() == 0) {
            return failure("An order needs items and an address");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Order order = new Order();
        order._id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        order.currentStatus = "Placed";
        order.createdTime = format.format(new Date());
        order.username = user.username;
        order.address = address;
        order.items = items;
        data.orders.add(order);
        save();
        Map<String, Object> reply = success();
        reply.put("order", order);
        return reply;
    }

    private Map<String, Object> assign(String orderId) throws IOException {
        for (Order each : data.orders) {
            if (each._id.equals(orderId)) {
                if (!"Placed".equals(each.currentStatus)) {
                    return failure("Order already " + each.currentStatus);
                }
                each.currentStatus = "Assigned";
                save();
                return success();
            }
        }
        return failure("No such order");
    }

    private void save() throws IOException {
        if (dataFile != null) {
            Files.write(dataFile.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString().trim();
    }

    private static Map<String, Object> success() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("isSuccess", true);
        return reply;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> reply = success();
        reply.put("isSuccess", false);
        reply.put("errorMessage", message);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new BackendServer(port, args.length > 1 ? new File(args[1]) : null, System.out);
        System.out.println("Back-end stand-in listening on http://localhost:" + port);
    }
}
