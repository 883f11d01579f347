// Stand-in for the servers the app talks to, on 127.0.0.1 (the real ones cannot be reached here):
// the account API (usage, data packs, roaming), the bill payment gateway, the measurement
// library's upload, remote configuration, latency and speed test URLs, and the geofencing server.
// It holds the accounts of accounts.properties and computes every reply from them; purchases,
// removals and roaming changes change the accounts it holds. The payment gateway answers unpaid
// unless a caller sets it to pay.
// Run alone, from the project's root: java stubs/server/standin/StandInServer.java [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Properties accounts = new Properties();
    private final String geofences;
    private final HttpServer server;
    private volatile boolean gatewayPays;
    private volatile int uploadStatus = 201;
    private int receiptCounter = 1000;
    /** Every upload body received, in order. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    /** The query of every call to the geofencing log server, in order. */
    public final List<String> geofenceLogs = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(String dataDir, int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataDir + "/accounts.properties"), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
        geofences = new String(Files.readAllBytes(Paths.get(dataDir, "geofences.json")), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer("stubs/server", args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + s.server.getAddress().getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The gateway takes payments only after this is set; by default every bill stays unpaid. */
    public void setGatewayPays(boolean pays) {
        gatewayPays = pays;
    }

    /** The status the upload URL answers with (201 by default). */
    public void setUploadStatus(int status) {
        uploadStatus = status;
    }

    public synchronized String get(String number, String field) {
        return accounts.getProperty(number + "." + field, "");
    }

    /** Changes an account as the real servers' other channels would, e.g. usage recorded elsewhere. */
    public synchronized void set(String number, String field, String value) {
        accounts.setProperty(number + "." + field, value);
    }

    private double num(String number, String field) {
        String v = get(number, field);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = read(ex.getRequestBody());
            if (path.startsWith("/api/")) {
                send(ex, 200, "application/json", api(path.substring(5), body));
            } else if (path.equals("/gateway/pay")) {
                gateway(ex, query(query));
            } else if (path.startsWith("/gateway/success") || path.startsWith("/help/")) {
                send(ex, 200, "text/html", "<html><body>" + path + "</body></html>");
            } else if (path.startsWith("/dart/upload/")) {
                uploads.add(body);
                send(ex, uploadStatus, "text/plain", uploadStatus == 201 ? "created" : "refused");
            } else if (path.startsWith("/dart/config/")) {
                send(ex, 200, "text/plain", accounts.getProperty("dart.config"));
            } else if (path.equals("/dart/ping")) {
                send(ex, 200, "text/plain", "pong");
            } else if (path.equals("/dart/file")) {
                byte[] file = new byte[Integer.parseInt(accounts.getProperty("dart.file_bytes"))];
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
            } else if (path.equals("/geofences.json")) {
                send(ex, 200, "application/json", geofences);
            } else if (path.startsWith("/geofence/log")) {
                geofenceLogs.add(query == null ? "" : query);
                send(ex, 200, "text/plain", "ok");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The string value of the first "key":"value" in a JSON text, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- JSON writing

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    static String json(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        } else if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        } else if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return value.toString();
    }

    /** A map of alternating keys and values, in order. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String name, String description) {
        return obj("__type", "Error", "name", name, "description", description, "severity", 2);
    }

    private static Map<String, Object> message(String name, String description) {
        return obj("__type", "Message", "name", name, "description", description, "severity", 0);
    }

    private static String failure(Map<String, Object> error) {
        return json(obj("success", false, "retrieval_date", System.currentTimeMillis(), "errors", List.of(error),
                "messages", List.of(), "count", 0, "payload", null));
    }

    // ---------------------------------------------------------------- account API

    private String api(String call, String body) {
        String number = field(body, "service_number");
        String pin = field(body, "pin");
        if (number == null || get(number, "pin").isEmpty() || !get(number, "pin").equals(pin)) {
            return failure(error("LOGIN_FAILED", "The service number or PIN is not correct."));
        }
        if (Boolean.parseBoolean(get(number, "locked"))) {
            return failure(error("ACCOUNT_LOCKED", "The account is locked."));
        }
        String type = get(number, "type");
        if (!type.equals("POSTPAID") && !type.equals("PREPAID")) {
            return failure(error("INCOMPATIBLE_SERVICE", "The service is not a mobile service."));
        }
        switch (call) {
            case "usage":
                return json(obj("success", true, "retrieval_date", System.currentTimeMillis(), "errors", List.of(),
                        "payload", type.equals("POSTPAID") ? postpaidUsage(number) : prepaidUsage(number)));
            case "dva/eligibility":
                return dvaEligibility(number);
            case "dva/purchase":
                return dvaPurchase(number, field(body, "dva_key"));
            case "dva/remove":
                return dvaRemove(number, field(body, "dva_key"));
            case "roaming/on":
            case "roaming/off":
                set(number, "roaming", call.endsWith("on") ? "ON" : "OFF");
                return json(obj("success", true, "errors", List.of()));
            case "roaming/eligibility":
                return roamingEligibility(number);
            case "roaming/purchase":
                return roamingPurchase(number, field(body, "dva_key"));
            default:
                return failure(error("GENERAL_FAILURE", "Unknown call " + call));
        }
    }

    private Map<String, Object> service(String number, String typeKey) {
        return obj("service_number", number, "type_key", typeKey, "status_key", get(number, "status"),
                "account_number", get(number, "account"));
    }

    private Map<String, Object> postpaidUsage(String number) {
        long start = startOfToday() + (long) num(number, "bill_start_days") * DAY_MS;
        long end = start + (long) num(number, "bill_days") * DAY_MS;
        double planValue = num(number, "plan_value");
        String dva = get(number, "dva");
        Object valueAdd = dva.isEmpty() ? null
                : obj("included_usage_kb", (long) num("pack." + dva, "kb"), "actual_usage_kb", 0);
        List<Object> rewards = new ArrayList<>();
        long rewardsKb = 0;
        for (String key : get(number, "rewards").split(",")) {
            if (!key.isEmpty()) {
                rewardsKb += (long) num("reward." + key, "kb");
                rewards.add(obj("type_key", "Promotion", "display_name", get("reward." + key, "name"),
                        "included_usage_kb", (long) num("reward." + key, "kb"), "price", num("reward." + key, "price"),
                        "validity_information", get("reward." + key, "validity")));
            }
        }
        double bill = num(number, "bill");
        double fee = Math.round(bill * 0.011 * 100) / 100.0;
        return obj("service", service(number, "POSTPAID_MOBILE_SERVICE"),
                "breakdown", obj("bill_start_date", start, "bill_end_date", end,
                        "service_usage", obj("start_date", start, "end_date", end,
                                "service_usage_actual", obj("included", num(number, "value_used"), "excluded", 0, "rollover", null),
                                "service_usage_data", obj("excess", 0),
                                "service_usage_credit_included", obj("included", planValue, "prorated", planValue,
                                        "rollover", null, "total_prorated_and_rollover", planValue))),
                "data_usage", obj("rate_plan_included_kb", (long) num(number, "data_included_kb"),
                        "rate_plan_actual_kb", (long) num(number, "data_used_kb"), "excess_data_per_kb", 0.0001,
                        "total_excess_volume_kb", 0, "value_add_purchased", valueAdd, "rollover", null,
                        "value_add_rewards", rewardsKb == 0 ? null : obj("included_usage_kb", rewardsKb, "actual_usage_kb", 0),
                        "value_adds", rewards),
                "roaming_usage", roamingUsage(number),
                "balance", obj("amount_dollars", bill, "gst", obj("gst_amount_dollars", Math.round(bill / 11 * 100) / 100.0),
                        "credit_card_processing_fee", obj("amount_inc_gst_dollars", fee,
                                "amount_exc_gst_dollars", Math.round(fee / 1.1 * 100) / 100.0,
                                "gst_amount_dollars", Math.round((fee - fee / 1.1) * 100) / 100.0)));
    }

    private Map<String, Object> roamingUsage(String number) {
        List<Object> packs = new ArrayList<>();
        for (String key : get(number, "roaming_packs").split(",")) {
            if (!key.isEmpty()) {
                packs.add(obj("description", roamName(key), "status_key", "Ready",
                        "validity_information", (long) num("roam." + key, "days") + " days from first use",
                        "actual_usage_kb", 0, "included_usage_kb", (long) num("roam." + key, "kb"),
                        "expiry_in_days", (long) num("roam." + key, "days")));
            }
        }
        // roaming_status: 2 off, 3 on.
        return obj("roaming_status", get(number, "roaming").equals("ON") ? 3 : 2, "roaming_value_adds", packs,
                "roaming_excluded_usage", obj("roaming_excluded_usage_total", 0, "roaming_excluded_usage_details", List.of()));
    }

    private Map<String, Object> prepaidUsage(String number) {
        long today = startOfToday();
        return obj("service", service(number, "PREPAID_MOBILE_SERVICE"),
                "prepaid_balance", obj("credit_dollar", num(number, "credit"),
                        "credit_expiry", today + (long) num(number, "credit_expiry_days") * DAY_MS,
                        "bonus_credit_dollar", num(number, "bonus_credit"),
                        "bonus_credit_expiry", today + (long) num(number, "credit_expiry_days") * DAY_MS,
                        "data_plan_kb", (long) num(number, "data_plan_kb"),
                        "data_plan_expiry", today + (long) num(number, "data_plan_expiry_days") * DAY_MS));
    }

    private static long startOfToday() {
        long now = System.currentTimeMillis();
        return now - now % DAY_MS;
    }

    // ---------------------------------------------------------------- data packs

    private List<String> keys(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String name : accounts.stringPropertyNames()) {
            if (name.startsWith(prefix) && name.endsWith(".kb")) {
                keys.add(name.substring(prefix.length(), name.length() - 3));
            }
        }
        Collections.sort(keys);
        return keys;
    }

    private static String size(long kb) {
        return kb >= 1048576 ? kb / 1048576 + "GB" : kb / 1024 + "MB";
    }

    private Map<String, Object> pack(String prefix, String key, int relationship, int termType) {
        long kb = (long) num(prefix + key, "kb");
        double dollars = num(prefix + key, "dollars");
        return obj("dva_key", key, "eligibility", 1,
                "benefit", obj("included_usage_kb", kb, "excess_per_kb_dollars", 0.0001),
                "description", obj("critical_information_link", "http://127.0.0.1:8089/help/" + key),
                "pricing", obj("__type", "Pricing", "display_name", size(kb) + " data pack", "description", size(kb),
                        "upfront_dollar", 0, "term", termType == 1 ? (long) num(prefix + key, "days") : 1,
                        "term_type", termType, "term_dollar", dollars, "min_term", 1, "min_term_type", termType,
                        "min_total_cost_dollar", dollars, "min_total_cost_description", "$" + (long) dollars),
                "relationship", relationship,
                "relationship_description", relationship == 1 ? "Active" : "None");
    }

    private String dvaEligibility(String number) {
        if (!get(number, "type").equals("POSTPAID")) {
            return failure(error("INCOMPATIBLE_SERVICE", "Data packs are for postpaid services."));
        }
        List<Object> packs = new ArrayList<>();
        for (String key : keys("pack.")) {
            // term_type 2: a monthly pack; relationship 1: the service has it.
            packs.add(pack("pack.", key, key.equals(get(number, "dva")) ? 1 : 0, 2));
        }
        return json(obj("success", true, "retrieval_date", System.currentTimeMillis(), "errors", List.of(),
                "messages", List.of(), "count", packs.size(), "payload", packs));
    }

    private String dvaPurchase(String number, String key) {
        if (key == null || get("pack." + key, "kb").isEmpty()) {
            return failure(error("GENERAL_FAILURE", "No such data pack."));
        }
        set(number, "dva", key);
        return json(obj("success", true, "errors", List.of(), "messages", List.of(message("dva_33", "The data pack was added."))));
    }

    private String dvaRemove(String number, String key) {
        if (key == null || !key.equals(get(number, "dva"))) {
            return failure(error("GENERAL_FAILURE", "The service does not have this data pack."));
        }
        set(number, "dva", "");
        return json(obj("success", true, "errors", List.of(), "messages", List.of(message("dva_34", "The data pack was removed."))));
    }

    // ---------------------------------------------------------------- roaming

    private String roamName(String key) {
        return size((long) num("roam." + key, "kb")) + " for " + (long) num("roam." + key, "days") + " days";
    }

    private String roamingEligibility(String number) {
        if (!get(number, "type").equals("POSTPAID")) {
            return failure(error("INCOMPATIBLE_SERVICE", "Roaming packs are for postpaid services."));
        }
        List<Object> packs = new ArrayList<>();
        for (String key : keys("roam.")) {
            // term_type 1: a pack that lasts a number of days.
            packs.add(pack("roam.", key, 0, 1));
        }
        return json(obj("success", true, "count", packs.size(), "errors", List.of(), "payload", packs));
    }

    private String roamingPurchase(String number, String key) {
        if (!get(number, "roaming").equals("ON")) {
            return failure(error("GENERAL_FAILURE", "Roaming is off."));
        }
        if (key == null || get("roam." + key, "kb").isEmpty()) {
            return failure(error("GENERAL_FAILURE", "No such roaming pack."));
        }
        String packs = get(number, "roaming_packs");
        set(number, "roaming_packs", packs.isEmpty() ? key : packs + "," + key);
        return json(obj("success", true, "errors", List.of()));
    }

    // ---------------------------------------------------------------- payment gateway

    private void gateway(HttpExchange ex, Map<String, String> params) throws IOException {
        String successUrl = params.get("successUrl");
        if (!gatewayPays || successUrl == null) {
            send(ex, 200, "text/html", "<html><body><h1>Pay " + params.get("amount") + " for account "
                    + params.get("account") + "</h1><p>Enter your card details.</p></body></html>");
            return;
        }
        String receipt;
        synchronized (this) {
            receipt = "R" + (++receiptCounter);
        }
        String result = Base64.getEncoder().encodeToString(json(obj("ReceiptNumber", receipt)).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Location", successUrl + "?result=" + java.net.URLEncoder.encode(result, "UTF-8"));
        send(ex, 302, "text/plain", "paid");
    }
}
