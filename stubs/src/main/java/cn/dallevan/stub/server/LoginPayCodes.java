/*
 * Answers login and pay requests for a StubServer from in-memory state that its four handlers
 * share: tokens map to sessions, order ids map to orders, and each user has a paid total.
 * account.login hashes the channel uid into a user id and issues a token that lives for
 * login.tokenTimeout seconds, unless the uid is in login.refusedUids. token.exchange retires a
 * live token and issues a new one. pay.order.create needs a live token and a positive amount, and
 * numbers orders from 100000001. pay.notify.pay adds each order to the total only once, so
 * repeating a notice does not change it, and answers total × pay.rate / 100.
 */
package cn.dallevan.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's login and pay codes: account.login (a ticket computed from the channel
 * account, or a refusal with state 4001100 for the accounts stub-server.properties refuses),
 * token.exchange (a fresh ticket for a live token), pay.order.create (an order id from a counter)
 * and pay.notify.pay (the user's game coin balance after the order).
 */
class LoginPayCodes {
    private static final int STATE_BAD_REQUEST = 4000001;
    private static final int STATE_TOKEN_INVALID = 4001001;
    private static final int STATE_TOKEN_EXPIRED = 4001003;
    private static final int STATE_LOGIN_REFUSED = 4001100;
    private static final int STATE_UNKNOWN_ORDER = 4002001;

    /**
     * A signed-in user, as its tokens know it.
     */
    private static class Session {
        final String userId;
        final long expiresAt;

        Session(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static class Order {
        final String userId;
        final int amount;

        Order(String userId, int amount) {
            this.userId = userId;
            this.amount = amount;
        }
    }

    private final StubServer server;
    private final AtomicLong ticketSerial = new AtomicLong();
    private final AtomicLong orderSerial = new AtomicLong();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Set<String> notifiedOrders = ConcurrentHashMap.newKeySet();
    /**
     * Amount (fen) of the notified orders of each user.
     */
    private final Map<String, Long> paidAmounts = new ConcurrentHashMap<>();

    private LoginPayCodes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        LoginPayCodes codes = new LoginPayCodes(server);
        server.handle("account.login", codes::accountLogin);
        server.handle("token.exchange", codes::tokenExchange);
        server.handle("pay.order.create", codes::createOrder);
        server.handle("pay.notify.pay", codes::notifyPay);
    }

    private JsonObject accountLogin(JsonObject request) throws StubServer.Failure {
        JsonObject data = request.getAsJsonObject("data");
        String uid = text(data, "uid");
        String session = text(data, "session");
        if (uid.isEmpty() || session.isEmpty()) {
            throw new StubServer.Failure(STATE_BAD_REQUEST, "no channel uid or session");
        }
        Set<String> refused = new HashSet<>(Arrays.asList(server.setting("login.refusedUids").split("\\s*,\\s*")));
        if (refused.contains(uid)) {
            JsonObject reject = new JsonObject();
            reject.addProperty("rejectType", Integer.parseInt(server.setting("login.rejectType")));
            reject.addProperty("rejectMsg", server.setting("login.rejectMsg"));
            reject.addProperty("rejectPage", server.setting("login.rejectPage"));
            throw new StubServer.Failure(STATE_LOGIN_REFUSED, "login refused", reject);
        }
        JsonObject ticket = issueTicket(digest("userId:" + uid), session);
        ticket.addProperty("cpUserId", digest("cpUserId:" + uid));
        return ticket;
    }

    private JsonObject tokenExchange(JsonObject request) throws StubServer.Failure {
        String token = text(request.getAsJsonObject("data"), "token");
        Session session = liveSession(token);
        sessions.remove(token);
        return issueTicket(session.userId, token);
    }

    private JsonObject createOrder(JsonObject request) throws StubServer.Failure {
        JsonObject data = request.getAsJsonObject("data");
        Session session = liveSession(text(data, "token"));
        JsonElement amountElement = data.get("amount");
        int amount = amountElement == null || amountElement.isJsonNull() ? 0 : amountElement.getAsInt();
        if (amount <= 0) {
            throw new StubServer.Failure(STATE_BAD_REQUEST, "amount must be positive");
        }
        String orderId = String.valueOf(100000000L + orderSerial.incrementAndGet());
        orders.put(orderId, new Order(session.userId, amount));

        JsonObject answer = new JsonObject();
        answer.addProperty("orderId", orderId);
        answer.add("ex", new JsonObject());
        return answer;
    }

    private JsonObject notifyPay(JsonObject request) throws StubServer.Failure {
        JsonObject data = request.getAsJsonObject("data");
        Session session = liveSession(text(data, "token"));
        String orderId = text(data, "orderId");
        Order order = orders.get(orderId);
        if (order == null || !order.userId.equals(session.userId)) {
            throw new StubServer.Failure(STATE_UNKNOWN_ORDER, "unknown order: " + orderId);
        }
        long paid = notifiedOrders.add(orderId)
                ? paidAmounts.merge(session.userId, (long) order.amount, Long::sum)
                : paidAmounts.getOrDefault(session.userId, 0L);
        int rate = Integer.parseInt(server.setting("pay.rate"));

        JsonObject answer = new JsonObject();
        answer.addProperty("balance", paid * rate / 100);
        answer.addProperty("rate", rate);
        return answer;
    }

    /**
     * A new token for the user, computed from the user, the channel session (or the token it
     * replaces) and a serial, valid for login.tokenTimeout seconds.
     */
    private JsonObject issueTicket(String userId, String seed) {
        long timeout = Long.parseLong(server.setting("login.tokenTimeout"));
        String token = digest(userId + ":" + seed + ":" + ticketSerial.incrementAndGet());
        sessions.put(token, new Session(userId, System.currentTimeMillis() + timeout * 1000));

        JsonObject ticket = new JsonObject();
        ticket.addProperty("token", token);
        ticket.addProperty("userId", userId);
        ticket.addProperty("timeout", timeout);
        return ticket;
    }

    private Session liveSession(String token) throws StubServer.Failure {
        Session session = sessions.get(token);
        if (session == null) {
            throw new StubServer.Failure(STATE_TOKEN_INVALID, "token invalid");
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            throw new StubServer.Failure(STATE_TOKEN_EXPIRED, "token expired");
        }
        return session;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The first 16 bytes of the SHA-256 of the text, in hex.
     */
    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (int i = 0; i < 16; i++) {
                hex.append(Character.forDigit((hash[i] >> 4) & 0xf, 16)).append(Character.forDigit(hash[i] & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
