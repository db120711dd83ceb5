/*
 * Stand-in for the bank's web service, which can't be had here, with its own data. Each method is posted a form and
 * answers {"errorCode", "message", "data"} in JSON, computed from what it is sent; the SMS codes it "sends" are printed.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BankServer {
    public static final int PORT = 8585;
    public static String version = "1.71.4000813.5";
    public static boolean updateForced, directDownload = true;
    /** User name, Utils.hashPassword of the password (1234, 5678, 2468), client id and name, permissions (null: none). */
    static final String[][] USERS = {
            {"ali", "b774d8c9696612e43b675a235ff6310ef9fac68a85e770a75c4637284858ab79", "100", "علی رضایی", "ShetabServices,TransferToShetabCard,Transfer"},
            {"sara", "6e912f92689edb809e0eb34d53ef632aad9ea91afc69074a1ddfb72bfe5e1387", "101", "سارا احمدی", "Transfer"},
            {"reza", "7fcf463b47fbb24d5fa46ac7e62ee47319aa468f77b607be2a94e16d6d080947", "102", "رضا کریمی", null}};
    static final String[][] CONTACTS = {{"100", "مادر", "6037991122334455"}, {"100", "برادر", "6219861012345678"}};
    static final String[][] RELEASE_NOTES = {{"1.71.4000813.5", "ورود با اثر انگشت"},
            {"1.71.4000813.5", "انتقال به کارت شتاب"}, {"1.70.4000701.2", "فهرست مخاطبین"}};
    static final byte[] APK = "stand-in APK\n".repeat(2000).getBytes(UTF_8);
    /** The SMS code last sent to each user, and each user's session id while the server runs. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>(), sessions = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", BankServer::handle);
            server.start();
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], URLDecoder.decode(field[field.length - 1], UTF_8));
        }
        byte[] body = method.equals("app.apk") ? APK : answer(method, form).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(String method, Map<String, String> form) {
        String[] user = find(0, form.get("userName")), client = find(2, form.get("clientId"));
        boolean signedIn = user != null && user[1].equals(form.get("password")), branch = "1".equals(form.get("branchId"));
        String session = user == null ? null : sessions.computeIfAbsent(user[0], name -> UUID.randomUUID().toString());
        switch (method) {
            case "getBranchInfo":
                return ok(String.format("{\"version\":\"%s\",\"updateForced\":%s,\"website\":\"https://bank.example\",\"updateUrl\":"
                        + "\"http://127.0.0.1:%d/app.apk\",\"directDownload\":%s,\"updateMessage\":\"نسخه جدید را از شعبه بگیرید\"}",
                        version, updateForced, PORT, directDownload));
            case "login":
                if (!signedIn) {
                    return error(-2, "نام کاربری یا رمز عبور اشتباه است");
                }
                codes.put(user[0], String.valueOf(10000 + new Random().nextInt(90000)));
                System.out.println("SMS to " + user[0] + ": " + codes.get(user[0]));
                return ok(String.format("{\"userName\":\"%s\",\"password\":\"%s\",\"sessionId\":\"%s\",\"clientId\":%s,\"branchId\":1}",
                        user[0], user[1], session, user[2]));
            case "authenticate":
                return signedIn && codes.remove(user[0], form.get("code")) ? ok("0") : error(-3, "کد تایید اشتباه است");
            case "verifyUser":
                return signedIn && session.equals(form.get("sessionId")) ? ok("0") : error(-4, "این دستگاه تایید نشده است");
            case "getClientInfo":
                return client != null && branch ? ok("{\"id\":" + client[2] + ",\"name\":\"" + client[3] + "\"}") : error(-5, "مشتری یافت نشد");
            case "getContacts":
                return ok(select(CONTACTS, form.get("clientId"), "clientId", "name", "number"));
            case "getBranchPermissions":
                return branch ? ok("[\"ShetabServices\",\"TransferToShetabCard\",\"Transfer\"]") : error(-5, "شعبه یافت نشد");
            case "getUserPermissions":
                return user != null && user[4] != null ? ok(("[\"" + user[4] + "\"]").replace(",", "\",\"")) : error(-6, "مجوزهای کاربر یافت نشد");
            case "getReleaseNotes":
                return ok(select(RELEASE_NOTES, form.get("version"), "version", "text"));
            default:
                return error(-1, "unknown method " + method);
        }
    }

    static String[] find(int column, String value) {
        return Arrays.stream(USERS).filter(user -> user[column].equals(value)).findFirst().orElse(null);
    }

    /** The rows whose first column is key, as JSON objects with the given field names. */
    static String select(String[][] rows, String key, String... names) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] row : rows) {
            if (row[0].equals(key)) {
                StringJoiner object = new StringJoiner(",", "{", "}");
                for (int i = 0; i < names.length; i++) {
                    object.add("\"" + names[i] + "\":\"" + row[i] + "\"");
                }
                list.add(object.toString());
            }
        }
        return list.toString();
    }

    static String ok(String data) {
        return "{\"errorCode\":0,\"data\":" + data + "}";
    }

    static String error(int code, String message) {
        return "{\"errorCode\":" + code + ",\"message\":\"" + message + "\"}";
    }
}
