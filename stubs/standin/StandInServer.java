// Stand-in for the company's servers: the central service (companies list, tutorials) and each
// company's own API and image store. Runs in-process on a free loopback port, keeps its data in
// memory (loaded from stubs/seed.json) and answers only the endpoints the app calls.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Gson GSON = new Gson();

    /** One company (tenant) and its data. */
    private static class Company {
        JsonObject info;
        JsonArray users = new JsonArray();
        JsonArray centers = new JsonArray();
        Map<String, JsonObject> customers = new LinkedHashMap<>();
        Map<String, JsonObject> payments = new LinkedHashMap<>();
        Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
        Map<String, String> settings = new LinkedHashMap<>();
        Map<String, byte[]> images = new HashMap<>();
    }

    /** A status, a content type and a body. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final JsonArray tutorials;
    /** access token -> {company code, user id} */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private StandInServer(JsonObject seed) throws IOException {
        tutorials = seed.getAsJsonArray("tutorials");
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject o = e.getAsJsonObject();
            Company c = new Company();
            c.info = o;
            c.users = o.getAsJsonArray("users");
            c.centers = o.getAsJsonArray("centers");
            putAll(c.customers, o.getAsJsonArray("customers"));
            putAll(c.payments, o.getAsJsonArray("payments"));
            putAll(c.subscriptions, o.getAsJsonArray("subscriptions"));
            for (JsonElement s : o.getAsJsonArray("settings")) {
                c.settings.put(str(s.getAsJsonObject(), "key"), str(s.getAsJsonObject(), "value"));
            }
            // The vendor's billing check starts on (unpaid) whatever the seed says.
            c.settings.put("settings.payment_required", "1");
            companies.put(str(o, "code"), c);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start() {
        String seed = System.getProperty("standin.seed", "stubs/seed.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
            return new StandInServer(GSON.fromJson(text, JsonObject.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** For tests only, e.g. to mark a company paid ("settings.payment_required" -> "0"). */
    public synchronized void setSetting(String tenantCode, String key, String value) {
        companies.get(tenantCode).settings.put(key, value);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());

        if (method.equals("GET") && path.equals("/api/apps")) {
            JsonArray list = new JsonArray();
            for (Company c : companies.values()) {
                if (sameType(c.info, query)) {
                    String code = str(c.info, "code");
                    JsonObject o = new JsonObject();
                    o.add("id", c.info.get("id"));
                    o.addProperty("name", str(c.info, "name"));
                    o.addProperty("code", code);
                    o.addProperty("api_url", url() + "t/" + code + "/api/");
                    o.addProperty("image_url", url() + "t/" + code + "/images/");
                    list.add(o);
                }
            }
            return json(200, list);
        }
        if (method.equals("GET") && path.equals("/api/tutorials")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : tutorials) {
                JsonObject t = e.getAsJsonObject();
                if (sameType(t, query)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", str(t, "title"));
                    o.addProperty("image", str(t, "image"));
                    o.addProperty("video_url", str(t, "video_url"));
                    list.add(o);
                }
            }
            return json(200, list);
        }
        Matcher m = Pattern.compile("/t/([^/]+)/(api|images)/(.*)").matcher(path);
        if (!m.matches() || !companies.containsKey(m.group(1))) {
            return error(404, "Not found.");
        }
        Company c = companies.get(m.group(1));
        if (m.group(2).equals("images")) {
            for (JsonObject cu : c.customers.values()) {
                byte[] image = c.images.get(str(cu, "id"));
                if (image != null && m.group(3).equalsIgnoreCase(str(cu, "nic"))) {
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
                    return new Reply(200, type != null ? type : "application/octet-stream", image);
                }
            }
            return error(404, "No image.");
        }
        return api(c, method + " " + m.group(3), query, body, ex);
    }

    /** One company's API; every endpoint but login needs a bearer token issued by this company. */
    private Reply api(Company c, String endpoint, Map<String, String> query, byte[] body, HttpExchange ex) {
        if (endpoint.equals("POST login")) {
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            for (JsonElement e : c.users) {
                JsonObject u = e.getAsJsonObject();
                if (f.get("username") != null && f.get("username").equals(str(u, "username"))
                        && f.get("password") != null && f.get("password").equals(str(u, "password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, new String[]{str(c.info, "code"), str(u, "id")});
                    JsonObject o = new JsonObject();
                    o.addProperty("access_token", token);
                    o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                    return json(200, o);
                }
            }
            return error(401, "These credentials do not match our records.");
        }
        JsonObject user = tokenUser(c, ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return error(401, "Unauthenticated.");
        }
        switch (endpoint) {
            case "GET user":
                return json(200, withoutPassword(user));
            case "POST users":
                user.add("fcmt", GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).get("fcmt"));
                return json(200, withoutPassword(user));
            case "GET users": {
                JsonArray list = new JsonArray();
                for (JsonElement e : c.users) {
                    list.add(withoutPassword(e.getAsJsonObject()));
                }
                return data(list);
            }
            case "GET customers":
                return data(rows(c.customers.values(), null));
            case "POST customers":
                return postCustomers(c, rowsOf(body));
            case "POST payments":
                return json(200, upsert(c.payments, rowsOf(body)));
            case "GET payments":
                return data(rows(c.payments.values(), blankToNull(query.get("customer"))));
            case "GET centers":
                return data(c.centers);
            case "GET subscriptions": {
                String only = blankToNull(query.get("customer"));
                JsonArray list = new JsonArray();
                for (String customerId : subscribers(c)) {
                    if (only == null || only.equals(customerId)) {
                        for (JsonObject s : allocate(c, customerId)) {
                            list.add(s);
                        }
                    }
                }
                return data(list);
            }
            case "POST subscriptions/generate":
                return generate(c, query);
            case "POST remains/subscriptions":
                return remains(c, blankToNull(query.get("center_id")));
            case "GET settings": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> s : c.settings.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("key", s.getKey());
                    o.addProperty("value", s.getValue());
                    list.add(o);
                }
                return json(200, list);
            }
            case "POST upload": {
                Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (parts.get("thumbnail") == null || parts.get("customer_id") == null) {
                    return invalid("thumbnail", "The thumbnail and customer_id fields are required.");
                }
                c.images.put(new String(parts.get("customer_id"), StandardCharsets.UTF_8), parts.get("thumbnail"));
                JsonObject o = new JsonObject();
                o.addProperty("error", false);
                o.addProperty("message", "Image uploaded.");
                return json(200, o);
            }
            default:
                return error(404, "Not found.");
        }
    }

    private JsonObject tokenUser(Company c, String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String[] owner = tokens.get(authorization.substring(7).trim());
        if (owner == null || !owner[0].equals(str(c.info, "code"))) {
            return null;
        }
        for (JsonElement e : c.users) {
            if (owner[1].equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Rejects the whole list when a NIC (any case) already belongs to another customer id. */
    private Reply postCustomers(Company c, List<JsonObject> posted) {
        Map<String, String> nicOwners = new HashMap<>();
        for (JsonObject cu : c.customers.values()) {
            if (str(cu, "nic") != null) {
                nicOwners.put(str(cu, "nic").toUpperCase(), str(cu, "id"));
            }
        }
        for (JsonObject cu : posted) {
            String nic = blankToNull(str(cu, "nic"));
            if (nic == null) {
                continue;
            }
            String owner = nicOwners.put(nic.toUpperCase(), str(cu, "id"));
            if (owner != null && !owner.equals(str(cu, "id"))) {
                return invalid("nic", "The nic " + nic + " has already been taken.");
            }
        }
        return json(200, upsert(c.customers, posted));
    }

    /** Stores the rows by "id" as sent (marked sent); answers the last one, or {} for none. */
    private JsonObject upsert(Map<String, JsonObject> table, List<JsonObject> posted) {
        JsonObject last = new JsonObject();
        for (JsonObject row : posted) {
            last = row.deepCopy();
            last.addProperty("sent", 1);
            table.put(str(row, "id"), last);
        }
        return last;
    }

    /** One subscription a month from connection_from's month to this month, per customer. */
    private Reply generate(Company c, Map<String, String> query) {
        YearMonth first;
        try {
            first = YearMonth.from(LocalDate.parse(query.get("connection_from").substring(0, 10)));
        } catch (Exception e) {
            return invalid("connection_from", "The connection from must be a date (yyyy-MM-dd).");
        }
        String only = blankToNull(query.get("customer_id"));
        boolean renew = "true".equals(query.get("renew"));
        List<String> generated = new ArrayList<>();
        List<String> owners = new ArrayList<>();
        for (JsonObject cu : c.customers.values()) {
            String customerId = str(cu, "id");
            if (only != null && !only.equals(customerId)) {
                continue;
            }
            for (YearMonth month = first; !month.isAfter(YearMonth.now()); month = month.plusMonths(1)) {
                String ym = month.toString();
                Predicate<JsonObject> sameMonth = s -> customerId.equals(str(s, "customer_id"))
                        && String.valueOf(str(s, "subscription_at")).startsWith(ym);
                if (!renew && c.subscriptions.values().stream().anyMatch(sameMonth)) {
                    continue;
                }
                c.subscriptions.values().removeIf(sameMonth);
                JsonObject s = new JsonObject();
                s.addProperty("id", UUID.randomUUID().toString());
                s.addProperty("amount", money(num(cu, "subscription")));
                s.addProperty("subscription_at", ym + "-01 00:00:00");
                s.addProperty("customer_id", customerId);
                s.addProperty("payment_type_id", 1);
                c.subscriptions.put(str(s, "id"), s);
                generated.add(str(s, "id"));
                if (!owners.contains(customerId)) {
                    owners.add(customerId);
                }
            }
        }
        Map<String, JsonObject> worked = new HashMap<>();
        for (String customerId : owners) {
            for (JsonObject s : allocate(c, customerId)) {
                worked.put(str(s, "id"), s);
            }
        }
        JsonArray list = new JsonArray();
        for (String id : generated) {
            list.add(worked.get(id));
        }
        return data(list);
    }

    /** Balance of each customer (of the center when given): subscriptions minus payments. */
    private Reply remains(Company c, String centerId) {
        JsonArray list = new JsonArray();
        for (JsonObject cu : c.customers.values()) {
            if (centerId != null && !centerId.equals(str(cu, "center_id"))) {
                continue;
            }
            BigDecimal due = BigDecimal.ZERO;
            for (JsonObject s : c.subscriptions.values()) {
                if (str(cu, "id").equals(str(s, "customer_id"))) {
                    due = due.add(num(s, "amount"));
                }
            }
            String centerName = "";
            for (JsonElement e : c.centers) {
                if (str(e.getAsJsonObject(), "id").equals(str(cu, "center_id"))) {
                    centerName = str(e.getAsJsonObject(), "name");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("customer_name", str(cu, "name"));
            o.addProperty("center_name", centerName);
            o.addProperty("balance", money(due.subtract(paidBy(c, str(cu, "id")))));
            list.add(o);
        }
        return json(200, list);
    }

    /** Copies of the customer's subscriptions, oldest first, with its payments allocated in order. */
    private List<JsonObject> allocate(Company c, String customerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : c.subscriptions.values()) {
            if (customerId.equals(str(s, "customer_id"))) {
                list.add(s.deepCopy());
            }
        }
        list.sort(Comparator.comparing(s -> str(s, "subscription_at")));
        BigDecimal left = paidBy(c, customerId);
        for (JsonObject s : list) {
            BigDecimal amount = num(s, "amount");
            BigDecimal paid = left.min(amount).max(BigDecimal.ZERO);
            left = left.subtract(paid);
            s.addProperty("amount", money(amount));
            s.addProperty("paid", money(paid));
            s.addProperty("balance", money(amount.subtract(paid)));
            s.addProperty("sent", 1);
        }
        return list;
    }

    private List<String> subscribers(Company c) {
        List<String> ids = new ArrayList<>();
        for (JsonObject s : c.subscriptions.values()) {
            if (!ids.contains(str(s, "customer_id"))) {
                ids.add(str(s, "customer_id"));
            }
        }
        return ids;
    }

    /** Sum of the customer's payments that are not soft-deleted. */
    private BigDecimal paidBy(Company c, String customerId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject p : c.payments.values()) {
            if (customerId.equals(str(p, "customer_id")) && blankToNull(str(p, "deleted_at")) == null) {
                sum = sum.add(num(p, "amount"));
            }
        }
        return sum;
    }

    private static JsonArray rows(Iterable<JsonObject> table, String customerId) {
        JsonArray list = new JsonArray();
        for (JsonObject row : table) {
            if (customerId == null || customerId.equals(str(row, "customer_id"))) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("sent", 1);
                list.add(copy);
            }
        }
        return list;
    }

    /** A posted body: a JSON list of objects (a single object counts as a list of one). */
    private static List<JsonObject> rowsOf(byte[] body) {
        JsonElement e = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
        List<JsonObject> list = new ArrayList<>();
        if (e != null && e.isJsonObject()) {
            list.add(e.getAsJsonObject());
        } else if (e != null && e.isJsonArray()) {
            for (JsonElement row : e.getAsJsonArray()) {
                list.add(row.getAsJsonObject());
            }
        }
        return list;
    }

    private static void putAll(Map<String, JsonObject> table, JsonArray rows) {
        for (JsonElement e : rows) {
            table.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("username");
        return o;
    }

    private static boolean sameType(JsonObject o, Map<String, String> query) {
        return query.get("app_type") == null || query.get("app_type").equals(str(o, "app_type"));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static BigDecimal num(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key).trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    private static Reply data(JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.add("data", list);
        return json(200, o);
    }

    private static Reply invalid(String field, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
        o.add("errors", errors);
        return json(422, o);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes "a=1&b=2" (a query string or a form body). */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    /** Parts of a multipart/form-data body by name (bytes kept exact through ISO-8859-1). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
