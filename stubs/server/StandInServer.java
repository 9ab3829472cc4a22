/*
 * Stands in for: the GGuard backend, which can't be had. It serves the app's web services
 * (POST /api/<service>, GET /api/getVehicle) and the uploads file server (GET /uploads/...).
 * It also holds, as a plain stand-in, the Braintree client API that the payment SDK talks to
 * (/client_api/v1/configuration and the card-tokenize POST). All data lives in memory and every
 * new instance starts from the seed in Seed.java. What one request changes, later answers show.
 *
 * The gateway stand-in takes no payments: it declines every card with HTTP 422. Nothing in this
 * server ever approves a card. A test can do that with its own code: it replaces the CARD_PATH
 * context on httpServer() with its own handler, and that handler answers a nonce from
 * issueNonce(). doTransaction accepts only nonces issued that way, and each one only once.
 *
 * Start: java -cp <classes>:<android-all jar> server.StandInServer [port]   (default 8089)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String CONFIG_PATH = "/client_api/v1/configuration";
    public static final String CARD_PATH = "/client_api/v1/payment_methods/credit_cards";
    public static final String UNAUTHORIZED = "UNAUTHORIZED ACCESS.";
    public static final String DECLINE_MESSAGE = "Card declined by the payment stand-in: no payments are taken here";
    static final int PAGE_SIZE = 10;
    private static final BigDecimal GST_RATE = new BigDecimal("0.06");
    private static final List<String> SERVICES = Arrays.asList("branch", "newsfeed", "gallery", "product",
            "bookingStatus", "profile", "profileUpdate", "register", "getVehicle", "addVehicle", "updateVehicle",
            "deleteVehicle", "logout", "upcoming_booking", "old_booking", "submitRating", "bookingCancel",
            "doTransaction", "reward", "bookingDetails", "doBooking");

    // ---------------------------------------------------------------- data

    static final class State {
        final String id, name;
        State(String id, String name) { this.id = id; this.name = name; }
    }

    static final class Branch {
        String id, name, city, state, address, postalCode, lat, lng, officeNo, mobileNo, type, executive;
        int ratingSum, reviews;
        final List<String> productIds = new ArrayList<String>(), images = new ArrayList<String>();
    }

    static final class Product {
        final String id, name, type, order, image;
        final long added;
        final List<Package> packages = new ArrayList<Package>();
        Product(String id, String name, String type, String order, String image, long added) {
            this.id = id; this.name = name; this.type = type; this.order = order; this.image = image; this.added = added;
        }
    }

    /** A package of a product; a tier is {size, priceNormal, pricePromo}; minutes = service duration. */
    static final class Package {
        final String id, productId, name, description, minutes, days;
        final List<String[]> tiers;
        final List<String> images = new ArrayList<String>();
        Package(String id, String productId, String name, String description, String minutes, String days, List<String[]> tiers) {
            this.id = id; this.productId = productId; this.name = name; this.description = description;
            this.minutes = minutes; this.days = days; this.tiers = tiers;
        }
    }

    /** A gallery or newsfeed item. */
    static final class Post {
        final String id, title, description;
        final long added;
        final List<String> images = new ArrayList<String>();
        Post(String id, String title, String description, long added) {
            this.id = id; this.title = title; this.description = description; this.added = added;
        }
    }

    static final class Car {
        final String id;
        String brand, model, size, plate;
        final long added;
        Car(String id, String brand, String model, String size, String plate, long added) {
            this.id = id; this.brand = brand; this.model = model; this.size = size; this.plate = plate; this.added = added;
        }
    }

    static final class Reward {
        final String id, title;
        final BigDecimal value;
        boolean used;
        Reward(String id, String title, BigDecimal value) { this.id = id; this.title = title; this.value = value; }
    }

    static final class Customer {
        final String id, countryCode, number;
        String name, email = "", picture = "";
        int points;
        final List<Car> cars = new ArrayList<Car>();
        final List<Reward> rewards = new ArrayList<Reward>();
        Customer(String id, String countryCode, String number, String name) {
            this.id = id; this.countryCode = countryCode; this.number = number; this.name = name;
        }
    }

    /** Keeps the car as it was when booked, so later car edits don't rewrite booking history. */
    static final class Booking {
        final String id, customerId, packageId, branchId, carBrand, carModel, carPlate, carSize;
        final long date, madeOn;
        String rewardId = "", fingerprint = "";
        BigDecimal total, discount, afterDiscount, gst, payable;
        boolean paid;
        int rating;
        Booking(String id, String customerId, String packageId, String branchId, Car car, long date, long madeOn) {
            this.id = id; this.customerId = customerId; this.packageId = packageId; this.branchId = branchId;
            this.carBrand = car.brand; this.carModel = car.model; this.carPlate = car.plate; this.carSize = car.size;
            this.date = date; this.madeOn = madeOn;
        }
    }

    final List<State> states = new ArrayList<State>();
    final List<Branch> branches = new ArrayList<Branch>();
    final List<Product> products = new ArrayList<Product>();
    final List<Post> gallery = new ArrayList<Post>(), newsfeed = new ArrayList<Post>();
    final List<Customer> customers = new ArrayList<Customer>();
    final List<Booking> bookings = new ArrayList<Booking>();
    /** brand -> model -> car size */
    final LinkedHashMap<String, LinkedHashMap<String, String>> vehicles = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    /** booking stages: {serviceId, title, description, image} */
    final List<String[]> stages = new ArrayList<String[]>();
    /** upload path ("branch/1/front.png", "profile/x.jpg") -> file bytes */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> customerId
    private final Set<String> fingerprints = new HashSet<String>(), nonces = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 100; // ids of records made at run time: 101, 102, ...

    // ---------------------------------------------------------------- life cycle and test hooks

    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        Seed.load(this, now());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/uploads/", this::uploads);
        http.createContext(CONFIG_PATH, this::configuration);
        http.createContext(CARD_PATH, this::declineCard);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with fresh seed data on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For tests: e.g. removeContext(CARD_PATH), then createContext(CARD_PATH, an approving handler). */
    public HttpServer httpServer() { return http; }

    /** For tests: records and returns a fresh nonce that doTransaction will accept once. */
    public synchronized String issueNonce() {
        String nonce = "stand-in-nonce-" + hex();
        nonces.add(nonce);
        return nonce;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("GGuard stand-in server listening on " + s.baseUrl()
                + "  (services: " + s.baseUrl() + "api/<name>, images: " + s.baseUrl() + "uploads/...)");
        System.out.println("Seed customer: +60 123456789 (Aina Rahman). Stop with Ctrl+C.");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        String answer;
        try {
            String body = new String(read(ex), StandardCharsets.UTF_8);
            boolean get = name.equals("getVehicle");
            if (!SERVICES.contains(name)) {
                code = 404;
                answer = fail("Unknown service: " + name).toString();
            } else if (!ex.getRequestMethod().equalsIgnoreCase(get ? "GET" : "POST")) {
                code = 405;
                answer = fail(name + " takes " + (get ? "GET" : "POST")).toString();
            } else {
                synchronized (this) {
                    answer = service(name, ex.getRequestHeaders().getFirst("Authorization"), body).toString();
                }
            }
        } catch (Exception e) {
            code = 500;
            answer = "{\"status\":false,\"message\":" + JSONObject.quote("Stand-in server error: " + e) + "}";
        }
        send(ex, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void uploads(HttpExchange ex) throws IOException {
        read(ex);
        byte[] file;
        synchronized (this) {
            file = files.get(ex.getRequestURI().getPath().substring("/uploads/".length()));
        }
        if (!ex.getRequestMethod().equalsIgnoreCase("GET") && !ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
        } else if (file == null) {
            send(ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, isPng(file) ? "image/png" : isJpeg(file) ? "image/jpeg" : "application/octet-stream", file);
        }
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- payment gateway stand-in

    /** The SDK's configuration GET: <configUrl>?configVersion=3&authorizationFingerprint=<fp>. */
    private void configuration(HttpExchange ex) throws IOException {
        read(ex);
        String fp = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("authorizationFingerprint=")) fp = URLDecoder.decode(pair.substring(25), "UTF-8");
        }
        boolean known;
        synchronized (this) {
            known = fingerprints.contains(fp);
        }
        String body;
        int code;
        if (!ex.getRequestMethod().equalsIgnoreCase("GET")) {
            code = 405;
            body = "{\"error\":{\"message\":\"GET only\"}}";
        } else if (!known) {
            code = 401;
            body = "{\"error\":{\"message\":\"Unknown authorization fingerprint\"}}";
        } else {
            code = 200;
            // Braintree's own configuration answer carries further settings, such as the card
            // challenges, and its client API is served over HTTPS. This one gives only these three
            // keys, and its clientApiUrl points to plain HTTP on this server, under which
            // CARD_PATH lies.
            body = "{\"clientApiUrl\":\"http://localhost:" + port() + "/client_api\",\"environment\":\"development\","
                    + "\"merchantId\":\"gguard-stand-in\"}";
        }
        send(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Card.tokenize's POST: this stand-in takes no payments, so it declines every card. */
    private void declineCard(HttpExchange ex) throws IOException {
        // Braintree answers a valid card with a payment-method nonce. This handler reads the
        // request body only to drain it and never looks at the card, so every request, valid or
        // not, gets the same 422 body.
        read(ex);
        String message = JSONObject.quote(DECLINE_MESSAGE);
        String body = "{\"error\":{\"message\":\"Credit card is invalid\"},\"fieldErrors\":[{\"field\":\"creditCard\","
                + "\"message\":" + message + ",\"fieldErrors\":[{\"field\":\"number\",\"message\":" + message + "}]}]}";
        send(ex, 422, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private String clientToken(String fingerprint) {
        // A Braintree client token also carries a version and further settings. This one holds
        // only configUrl and the fingerprint. The SDK sends the fingerprint back to configuration,
        // which gives 401 once bookingCancel has removed it from fingerprints.
        String json = "{\"configUrl\":\"http://localhost:" + port() + CONFIG_PATH + "\",\"authorizationFingerprint\":\""
                + fingerprint + "\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- services

    private JSONObject service(String name, String authorization, String body) throws JSONException {
        JSONObject req;
        try {
            req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            return defaults(name, fail("Invalid JSON body"), null);
        }
        if (name.equals("getVehicle")) return getVehicle();
        if (name.equals("register")) return defaults(name, register(req), null);

        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Customer c = customer(tokens.get(token));
        String claimed = str(req, "customerId");
        if (c == null || (!claimed.isEmpty() && !claimed.equals(c.id))) return defaults(name, fail(UNAUTHORIZED), null);
        JSONObject a;
        switch (name) {
            case "branch": a = branch(req); break;
            case "gallery": a = posts(gallery, "gallery", req); break;
            case "newsfeed": a = posts(newsfeed, "newsfeed", req); break;
            case "product": a = product(req); break;
            case "profile": a = ok("Profile found.").put("data", new JSONObject().put("customerInfo", customerInfo(c))); break;
            case "profileUpdate": a = profileUpdate(c, req); break;
            case "addVehicle": a = addVehicle(c, req); break;
            case "updateVehicle": a = updateVehicle(c, req); break;
            case "deleteVehicle": a = deleteVehicle(c, req); break;
            case "logout": tokens.remove(token); a = ok("Logged out."); break;
            case "upcoming_booking": a = bookingList(c, req, true); break;
            case "old_booking": a = bookingList(c, req, false); break;
            case "submitRating": a = submitRating(c, req); break;
            case "bookingStatus": a = bookingStatus(c); break;
            case "bookingCancel": a = bookingCancel(c, req); break;
            case "doTransaction": a = doTransaction(c, req); break;
            case "reward": a = reward(c); break;
            case "bookingDetails": a = bookingDetails(c, req); break;
            case "doBooking": a = doBooking(c, req); break;
            default: a = fail("Unknown service: " + name);
        }
        return defaults(name, a, c);
    }

    /** Keys some screens read whatever the status, so they are in every answer of that service. */
    private JSONObject defaults(String name, JSONObject a, Customer c) throws JSONException {
        if (name.equals("branch")) {
            if (!a.has("productData")) a.put("productData", productList());
            if (!a.has("stateList")) a.put("stateList", stateList());
        }
        if (Arrays.asList("branch", "gallery", "newsfeed", "product", "upcoming_booking", "old_booking").contains(name)
                && !a.has("totalRecord")) a.put("totalRecord", 0);
        if (name.equals("profile")) {
            if (!a.has("gPointMessage")) a.put("gPointMessage", gPointMessage(c));
            if (!a.has("membershipMessage")) a.put("membershipMessage", membershipMessage(c));
        }
        if (name.equals("register") && !a.has("isSignupActive")) a.put("isSignupActive", false);
        return a;
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String cc = str(req, "mobileCountryCode"), number = str(req, "customerMobileNumber"), name = str(req, "customerFullName");
        if (number.isEmpty()) return fail("Mobile number is required.");
        if (name.isEmpty()) return fail("Full name is required.");
        String phone = digits(cc + number);
        Customer c = null;
        for (Customer x : customers) if (digits(x.countryCode + x.number).equals(phone)) c = x;
        String message;
        if (c == null) {
            String brand = str(req, "carBrand"), model = str(req, "carModel"), size = null;
            if (!brand.isEmpty() && !model.isEmpty()) {
                size = carSize(brand, model);
                if (size == null) return fail("Unknown car: " + brand + " " + model + ".");
            }
            c = new Customer(newId(), cc, number, name);
            if (size != null) c.cars.add(new Car(newId(), brand, model, size, str(req, "carNumberPlate"), now()));
            c.rewards.add(new Reward(newId(), "Welcome reward: RM 10.00 off your first booking", new BigDecimal("10.00")));
            customers.add(c);
            message = "Registration successful. Welcome, " + c.name + "!";
        } else {
            message = "Welcome back, " + c.name + "!";
        }
        String token = hex();
        tokens.put(token, c.id);
        return ok(message).put("isSignupActive", true).put("token", token).put("data", new JSONObject()
                .put("customerId", c.id).put("customerFullName", c.name).put("customerProfileImage", c.picture)
                .put("mobileCountryCode", c.countryCode).put("customerMobileNumber", c.number).put("customerStatus", "1"));
    }

    private JSONObject getVehicle() throws JSONException {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, LinkedHashMap<String, String>> e : vehicles.entrySet()) {
            data.put(new JSONObject().put("brandName", e.getKey()).put("brandModel", new JSONArray(e.getValue().keySet())));
        }
        return ok("Vehicle list.").put("data", data);
    }

    private JSONObject branch(JSONObject req) throws JSONException {
        String productId = str(req, "productId"), state = str(req, "stateName");
        List<Branch> match = new ArrayList<Branch>();
        for (Branch b : branches) {
            if ((productId.isEmpty() || b.productIds.contains(productId)) && (state.isEmpty() || b.state.equalsIgnoreCase(state))) match.add(b);
        }
        List<Branch> rows = slice(match, page(req));
        JSONArray data = new JSONArray();
        for (Branch b : rows) data.put(branchJson(b));
        JSONObject a = rows.isEmpty() ? fail(match.isEmpty() ? "No branch found." : "No more branches.")
                : ok(match.size() + (match.size() == 1 ? " branch" : " branches") + " found.");
        return a.put("totalRecord", match.size()).put("data", data);
    }

    private JSONObject posts(List<Post> all, String kind, JSONObject req) throws JSONException {
        List<Post> newestFirst = new ArrayList<Post>(all);
        Collections.sort(newestFirst, (x, y) -> Long.compare(y.added, x.added));
        List<Post> rows = slice(newestFirst, page(req));
        JSONArray data = new JSONArray();
        for (Post p : rows) {
            data.put(new JSONObject().put(kind + "Id", p.id).put(kind + "Title", p.title).put(kind + "Description", p.description)
                    .put(kind + "Status", "1").put(kind + "AddedDate", String.valueOf(p.added)).put("imageList", new JSONArray(p.images)));
        }
        JSONObject a = rows.isEmpty() ? fail(all.isEmpty() ? "Nothing here yet." : "No more items.") : ok("Items found.");
        return a.put("totalRecord", all.size()).put("data", data);
    }

    private JSONObject product(JSONObject req) throws JSONException {
        List<Product> rows = slice(products, page(req));
        JSONArray data = new JSONArray();
        for (Product p : rows) data.put(productJson(p));
        return (rows.isEmpty() ? fail("No more products.") : ok("Products found.")).put("totalRecord", products.size()).put("data", data);
    }

    private JSONObject profileUpdate(Customer c, JSONObject req) throws JSONException {
        String name = str(req, "customerFullName");
        if (name.isEmpty()) return fail("Full name cannot be empty.");
        if ("true".equalsIgnoreCase(str(req, "isImageUpdated"))) {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(str(req, "customerProfileImage"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) return fail("The profile picture could not be read.");
            if (!c.picture.isEmpty()) files.remove("profile/" + c.picture);
            c.picture = "customer" + c.id + "_" + newId() + (isPng(image) ? ".png" : ".jpg");
            files.put("profile/" + c.picture, image);
        }
        c.name = name;
        c.email = str(req, "customerEmail");
        return ok("Profile updated.").put("data", new JSONObject().put("customerInfo", customerInfo(c)));
    }

    private JSONObject addVehicle(Customer c, JSONObject req) throws JSONException {
        String error = carError(req);
        if (error != null) return fail(error);
        String brand = str(req, "carBrand"), model = str(req, "carModel");
        Car car = new Car(newId(), brand, model, carSize(brand, model), str(req, "carNumberPlate"), now());
        c.cars.add(car);
        return ok("Vehicle added.").put("data", new JSONObject().put("carDetail", carJson(car)));
    }

    private JSONObject updateVehicle(Customer c, JSONObject req) throws JSONException {
        String id = str(req, "carDetailId");
        Car car = car(c, id);
        if (car == null) return fail(id.isEmpty() ? "carDetailId is required." : "Car not found: " + id + ".");
        String error = carError(req);
        if (error != null) return fail(error);
        car.brand = str(req, "carBrand");
        car.model = str(req, "carModel");
        car.size = carSize(car.brand, car.model);
        car.plate = str(req, "carNumberPlate");
        return ok("Vehicle updated.").put("data", new JSONObject().put("carDetail", carJson(car)));
    }

    private JSONObject deleteVehicle(Customer c, JSONObject req) throws JSONException {
        String id = str(req, "carDetailId");
        Car car = car(c, id);
        if (car == null) return fail(id.isEmpty() ? "carDetailId is required." : "Car not found: " + id + ".");
        c.cars.remove(car);
        return ok("Vehicle deleted.");
    }

    private String carError(JSONObject req) {
        String brand = str(req, "carBrand"), model = str(req, "carModel");
        if (brand.isEmpty()) return "Car brand is required.";
        if (model.isEmpty()) return "Car model is required.";
        if (carSize(brand, model) == null) return "Unknown car: " + brand + " " + model + ".";
        if (str(req, "carNumberPlate").isEmpty()) return "Car plate number is required.";
        return null;
    }

    /** Paid bookings: upcoming = dated today or later (soonest first), old = before today (latest first). */
    private JSONObject bookingList(Customer c, JSONObject req, boolean upcoming) throws JSONException {
        long today = startOfToday();
        List<Booking> mine = new ArrayList<Booking>();
        for (Booking k : bookings) if (k.customerId.equals(c.id) && k.paid && (k.date >= today) == upcoming) mine.add(k);
        Collections.sort(mine, (x, y) -> upcoming ? Long.compare(x.date, y.date) : Long.compare(y.date, x.date));
        List<Booking> rows = slice(mine, page(req));
        JSONArray data = new JSONArray();
        for (Booking k : rows) data.put(bookingJson(k));
        JSONObject a = rows.isEmpty() ? fail(mine.isEmpty() ? (upcoming ? "No upcoming bookings." : "No past bookings.") : "No more bookings.")
                : ok(mine.size() + (mine.size() == 1 ? " booking" : " bookings") + " found.");
        return a.put("totalRecord", mine.size()).put("data", data);
    }

    private JSONObject submitRating(Customer c, JSONObject req) throws JSONException {
        String id = str(req, "bookingId"), branchId = str(req, "branchId");
        Booking k = booking(c, id);
        if (k == null || !k.paid) return fail("Booking not found: " + id + ".");
        if (k.date >= startOfToday()) return fail("Only past bookings can be rated.");
        if (!branchId.isEmpty() && !branchId.equals(k.branchId)) return fail("Booking " + id + " was not made at branch " + branchId + ".");
        int rate;
        try {
            rate = Math.round(Float.parseFloat(str(req, "rate")));
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate < 1 || rate > 5) return fail("Rating must be from 1 to 5.");
        Branch b = branch(k.branchId);
        if (k.rating == 0) b.reviews++;
        else b.ratingSum -= k.rating;
        b.ratingSum += rate;
        k.rating = rate;
        return ok("Thank you for rating " + b.name + ".").put("data", new JSONObject().put("bookingId", k.id)
                .put("bookingRating", rate).put("branchId", b.id).put("branchRating", rating(b)).put("reviewsCount", b.reviews));
    }

    /** Stages reached by the customer's paid booking dated nearest to now (either way). */
    private JSONObject bookingStatus(Customer c) throws JSONException {
        long now = now();
        Booking k = null;
        for (Booking x : bookings) {
            if (x.customerId.equals(c.id) && x.paid && (k == null || Math.abs(x.date - now) < Math.abs(k.date - now))) k = x;
        }
        if (k == null) return fail("You have no booking to follow.");
        Package p = pkg(k.packageId);
        Branch b = branch(k.branchId);
        long minutes = Math.max(30, Long.parseLong(p.minutes));
        // Booked when paid for; Received at the booked time; Washing 15 minutes later; Ready after the package's duration.
        long[] reachedAt = {k.madeOn, k.date, k.date + 15 * 60, k.date + minutes * 60};
        String[] details = {p.name + " at " + b.name + " on " + format(k.date) + ".", k.carBrand + " " + k.carModel + " " + k.carPlate + ".",
                p.name + " started.", "Please collect it at " + b.name + ", " + b.city + "."};
        JSONArray reached = new JSONArray();
        String last = "";
        for (int i = 0; i < stages.size() && i < reachedAt.length; i++) {
            if (now < reachedAt[i]) break;
            String[] st = stages.get(i);
            last = st[1];
            reached.put(new JSONObject().put("serviceStage", String.valueOf(i + 1)).put("title", st[1])
                    .put("description", st[2] + " " + details[i]).put("serviceId", st[0]).put("image", st[3]));
        }
        return ok("Booking " + k.id + ": " + last + ".").put("data", new JSONObject().put("bookingId", k.id).put("serviceStatus", reached));
    }

    private JSONObject bookingCancel(Customer c, JSONObject req) throws JSONException {
        String id = str(req, "bookingId");
        Booking k = booking(c, id);
        if (k == null || k.paid) return fail("No unpaid booking " + id + " to cancel.");
        bookings.remove(k);
        Reward r = reward(c, k.rewardId);
        if (r != null) r.used = false; // the reward can be used again
        fingerprints.remove(k.fingerprint);
        return ok("Booking " + id + " cancelled.");
    }

    private JSONObject doTransaction(Customer c, JSONObject req) throws JSONException {
        String id = str(req, "bookingId");
        Booking k = booking(c, id);
        if (k == null) return fail("Booking not found: " + id + ".");
        if (k.paid) return fail("Booking " + id + " is already paid.");
        String nonce = str(req, "transactionNonce");
        if (nonce.isEmpty() || !nonces.remove(nonce)) return fail("Payment not taken: the payment nonce is missing, unknown or already used.");
        k.paid = true;
        c.points += k.payable.intValue(); // 1 G-Point per RM paid
        return ok("Payment successful. Your booking is confirmed.").put("data", bookingJson(k));
    }

    private JSONObject reward(Customer c) throws JSONException {
        JSONArray data = rewards(c);
        return (data.length() == 0 ? fail("You have no rewards yet.") : ok(data.length() + (data.length() == 1 ? " reward" : " rewards") + " available.")).put("data", data);
    }

    private JSONObject bookingDetails(Customer c, JSONObject req) throws JSONException {
        String id = str(req, "packageId");
        Package p = pkg(id);
        if (p == null) return fail(id.isEmpty() ? "packageId is required." : "Package not found: " + id + ".");
        JSONArray offering = new JSONArray(), cars = new JSONArray();
        for (Branch b : branches) if (b.productIds.contains(p.productId)) offering.put(branchJson(b));
        for (Car car : c.cars) cars.put(carJson(car));
        return ok("Booking details for " + p.name + ".").put("data", new JSONObject().put("packageId", p.id).put("packageName", p.name)
                .put("productId", p.productId).put("branch", offering).put("carDetail", cars).put("reward", rewards(c)));
    }

    private JSONObject doBooking(Customer c, JSONObject req) throws JSONException {
        String packageId = str(req, "packageId"), branchId = str(req, "branchId"), carId = str(req, "carDetailId");
        String rewardId = str(req, "rewardId"), date = str(req, "bookingDate");
        Package p = pkg(packageId);
        if (p == null) return fail(packageId.isEmpty() ? "packageId is required." : "Package not found: " + packageId + ".");
        Branch b = branch(branchId);
        if (b == null) return fail(branchId.isEmpty() ? "branchId is required." : "Branch not found: " + branchId + ".");
        if (!b.productIds.contains(p.productId)) {
            return fail("Branch " + branchId + " (" + b.name + ") does not offer " + product(p.productId).name + " (package " + p.name + ").");
        }
        Car car = car(c, carId);
        if (car == null) return fail(carId.isEmpty() ? "carDetailId is required." : "Car " + carId + " is not one of your cars.");
        if (tierFor(p, car.size) == null) return fail("Package " + p.name + " has no price for car size " + car.size + ".");
        Reward r = null;
        if (!rewardId.isEmpty()) {
            r = reward(c, rewardId);
            if (r == null || r.used) return fail("Reward " + rewardId + " is not available.");
        }
        long when;
        try {
            when = (long) Double.parseDouble(date);
        } catch (NumberFormatException e) {
            return fail("bookingDate is required, in epoch seconds.");
        }
        Booking k = price(new Booking(newId(), c.id, p.id, b.id, car, when, now()), r);
        if (r != null) r.used = true;
        k.fingerprint = hex();
        fingerprints.add(k.fingerprint);
        bookings.add(k);
        return ok("Booking " + k.id + " made. Please pay to confirm it.").put("data", bookingJson(k).put("clientToken", clientToken(k.fingerprint)));
    }

    /** Prices a booking from the package tier for the car's size, less the reward, plus 6% GST. */
    Booking price(Booking k, Reward r) {
        k.total = new BigDecimal(tierFor(pkg(k.packageId), k.carSize)[2]).setScale(2, RoundingMode.HALF_UP);
        k.discount = r == null ? BigDecimal.ZERO.setScale(2) : r.value.min(k.total).setScale(2, RoundingMode.HALF_UP);
        k.rewardId = r == null ? "" : r.id;
        k.afterDiscount = k.total.subtract(k.discount);
        k.gst = k.afterDiscount.multiply(GST_RATE).setScale(2, RoundingMode.HALF_UP);
        k.payable = k.afterDiscount.add(k.gst);
        return k;
    }

    /** The tier for a car size; a 1-tier package has one price for all sizes. */
    static String[] tierFor(Package p, String size) {
        if (p.tiers.size() == 1) return p.tiers.get(0);
        for (String[] t : p.tiers) if (t[0].equalsIgnoreCase(size)) return t;
        return null;
    }

    // ---------------------------------------------------------------- JSON shapes

    private JSONObject branchJson(Branch b) throws JSONException {
        JSONArray names = new JSONArray();
        for (String id : b.productIds) names.put(product(id).name);
        return new JSONObject().put("branchId", b.id).put("branchName", b.name).put("branchCity", b.city)
                .put("branchState", b.state).put("branchAddress", b.address).put("branchPostalCode", b.postalCode)
                .put("branchLatitude", b.lat).put("branchlongitude", b.lng).put("branchOfficeNo", b.officeNo)
                .put("branchMobileNo", b.mobileNo).put("branchType", b.type).put("product", names)
                .put("executiveName", b.executive).put("branchRating", rating(b)).put("reviewsCount", b.reviews)
                .put("imageList", new JSONArray(b.images));
    }

    private static int rating(Branch b) {
        return b.reviews == 0 ? 0 : Math.round((float) b.ratingSum / b.reviews);
    }

    private JSONArray productList() throws JSONException {
        JSONArray a = new JSONArray();
        for (Product p : products) {
            a.put(new JSONObject().put("productId", p.id).put("productName", p.name).put("productStatus", "1")
                    .put("productAddedDate", String.valueOf(p.added)));
        }
        return a;
    }

    private JSONArray stateList() throws JSONException {
        JSONArray a = new JSONArray();
        for (State s : states) a.put(new JSONObject().put("regionId", s.id).put("regionName", s.name));
        return a;
    }

    private static JSONObject productJson(Product p) throws JSONException {
        JSONArray packages = new JSONArray();
        for (Package k : p.packages) {
            JSONArray tiers = new JSONArray();
            BigDecimal from = null;
            for (String[] t : k.tiers) {
                tiers.put(new JSONObject().put("size", t[0]).put("priceNormal", t[1]).put("pricePromo", t[2]));
                BigDecimal promo = new BigDecimal(t[2]);
                if (from == null || promo.compareTo(from) < 0) from = promo;
            }
            packages.put(new JSONObject().put("packageName", k.name).put("packageId", k.id)
                    .put("packageDescription", k.description).put("packageServiceDuration", k.minutes)
                    .put("packageDeliveryDays", k.days).put("price", money(from)).put("imageList", new JSONArray(k.images))
                    .put("priceDetail", tiers));
        }
        return new JSONObject().put("productId", p.id).put("productName", p.name).put("productStatus", "1")
                .put("productOrderPreference", p.order).put("productType", p.type).put("productImage", p.image)
                .put("productAddedDate", String.valueOf(p.added)).put("package", packages);
    }

    private static JSONObject carJson(Car car) throws JSONException {
        return new JSONObject().put("carDetailId", car.id).put("carBrand", car.brand).put("carModel", car.model)
                .put("carSize", car.size).put("carNumberPlate", car.plate).put("addedDate", String.valueOf(car.added));
    }

    private static JSONArray rewards(Customer c) throws JSONException {
        JSONArray a = new JSONArray();
        for (Reward r : c.rewards) {
            if (!r.used) a.put(new JSONObject().put("rewardId", r.id).put("promoTitle", r.title).put("rewardValue", money(r.value)));
        }
        return a;
    }

    private static JSONObject customerInfo(Customer c) throws JSONException {
        JSONArray cars = new JSONArray();
        for (Car car : c.cars) cars.put(carJson(car));
        return new JSONObject().put("customerId", c.id).put("customerFullName", c.name).put("customerEmail", c.email)
                .put("customerCountryCode", c.countryCode).put("customerMobileNumber", c.number)
                .put("customerProfileImage", c.picture).put("customerGpoint", String.valueOf(c.points))
                .put("customerTiering", tier(c.points)).put("carDetail", cars);
    }

    private static String tier(int points) {
        return points < 500 ? "Silver" : points < 1500 ? "Gold" : "Platinum";
    }

    private static String gPointMessage(Customer c) {
        return "You earn 1 G-Point for every RM 1.00 you pay for a booking. G-Points count towards your membership tier."
                + (c == null ? "" : " You have " + c.points + " G-Points.");
    }

    private static String membershipMessage(Customer c) {
        return "Silver: 0 to 499 G-Points. Gold: 500 to 1499 G-Points. Platinum: 1500 G-Points and above."
                + (c == null ? "" : " Your tier: " + tier(c.points) + ".");
    }

    private JSONObject bookingJson(Booking k) throws JSONException {
        Package p = pkg(k.packageId);
        Branch b = branch(k.branchId);
        String receipt = "Booking: " + k.id + "\nPackage: " + p.name + "\nCar: " + k.carBrand + " " + k.carModel + " (" + k.carPlate + ")"
                + "\nBranch: " + b.name + ", " + b.city + "\nDate: " + format(k.date) + "\nPrice: RM " + money(k.total)
                + "\nDiscount: RM " + money(k.discount) + "\nGST (6%): RM " + money(k.gst)
                + "\n" + (k.paid ? "Paid" : "To pay") + ": RM " + money(k.payable);
        // priceAfterDiscount is the booking's total with GST: the app shows it as the Total after its own
        // Subtotal (price less discount) and the GST.
        return new JSONObject().put("bookingId", k.id).put("bookingDate", String.valueOf(k.date))
                .put("bookingMadeOn", String.valueOf(k.madeOn)).put("timeAgo", timeAgo(k.madeOn))
                .put("totalCostPrice", money(k.total)).put("discount", money(k.discount))
                .put("priceAfterDiscount", money(k.payable)).put("gst", money(k.gst))
                .put("costPricePayable", money(k.payable)).put("costPriceDue", "0.00")
                .put("branchDetail", new JSONArray().put(branchJson(b)))
                .put("serviceData", new JSONObject().put("carBrand", k.carBrand).put("carModel", k.carModel).put("packageName", p.name))
                .put("recieptTitle", k.paid ? "Thank you for choosing GGuard!" : "Awaiting payment")
                .put("recieptDescription", receipt).put("bookingRating", k.rating);
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    /** A request value as trimmed text; "" when absent or null; numbers as their text. */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    /** pageNumber arrives as text or as a number; 1 when absent. */
    private static int page(JSONObject req) {
        try {
            return (int) Math.max(1, Math.min(1000000, Double.parseDouble(str(req, "pageNumber"))));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private String carSize(String brand, String model) {
        LinkedHashMap<String, String> models = vehicles.get(brand);
        return models == null ? null : models.get(model);
    }

    private Customer customer(String id) {
        for (Customer c : customers) if (c.id.equals(id)) return c;
        return null;
    }

    private Branch branch(String id) {
        for (Branch b : branches) if (b.id.equals(id)) return b;
        return null;
    }

    private Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    private Package pkg(String id) {
        for (Product p : products) for (Package k : p.packages) if (k.id.equals(id)) return k;
        return null;
    }

    private static Car car(Customer c, String id) {
        for (Car car : c.cars) if (car.id.equals(id)) return car;
        return null;
    }

    private static Reward reward(Customer c, String id) {
        for (Reward r : c.rewards) if (r.id.equals(id)) return r;
        return null;
    }

    private Booking booking(Customer c, String id) {
        for (Booking k : bookings) if (k.id.equals(id) && k.customerId.equals(c.id)) return k;
        return null;
    }

    private String newId() {
        return String.valueOf(++lastId);
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static boolean isJpeg(byte[] b) {
        return b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
    }

    /**
     * Epoch seconds. Read through Date rather than System.currentTimeMillis(): under Robolectric,
     * calls to the latter in instrumented classes (this one included) answer the paused test clock.
     */
    static long now() {
        return new Date().getTime() / 1000L;
    }

    private static long startOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now() * 1000L);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000L;
    }

    private static String format(long epochSeconds) {
        return new SimpleDateFormat("d MMMM yyyy, h:mm a", Locale.ENGLISH).format(new Date(epochSeconds * 1000L));
    }

    private static String timeAgo(long epochSeconds) {
        long d = Math.max(0, now() - epochSeconds);
        if (d < 60) return "just now";
        long n = d < 3600 ? d / 60 : d < 86400 ? d / 3600 : d / 86400;
        String unit = d < 3600 ? "minute" : d < 86400 ? "hour" : "day";
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
