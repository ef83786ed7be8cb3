/*
 * Stand-in for the app's server, which can't be had: a small working replacement on the JDK's
 * HTTP server, in memory, on 127.0.0.1 and a free port. It serves the calls the app makes under
 * /api/ (accounts and sessions with a session cookie and an XSRF-TOKEN cookie, quests,
 * reminders, responses and entries, healthy moments, conversations, polls, extra pages, the
 * condition and medication search, placeholder answer pictures) and a plain page for the web
 * frame under /app/. A new account starts with the quests of new-account.json; conditions.json
 * and medications.json are searched.
 * Conversations, messages, new polls and extra pages come from the setup calls a run makes; a
 * run may also delete a quest or a response as the web page would, and stop and restart it.
 * Run by hand: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final String SESSION_COOKIE = "_hs_session";
    public static final String XSRF_COOKIE = "XSRF-TOKEN";
    private static final String MEDICATION_OBJECTIVE = "MedicationObjective";
    private static final String MEDICATION_CATEGORY = "Medication";

    private HttpServer mServer;
    private final AtomicLong mIds = new AtomicLong(1000);
    private final Map<Long, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mSessions = new HashMap<>();

    /** One user and everything the server holds for it. */
    static class Account {
        long id;
        String email;
        String password;
        String firstName;
        String xsrf;
        JsonArray quests = new JsonArray();
        JsonArray responses = new JsonArray();
        JsonArray conversations = new JsonArray();
        Map<Long, JsonArray> messages = new HashMap<>();
        JsonArray extraPages = new JsonArray();
        boolean newPolls;
    }

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start();
        System.out.println("Stand-in server on " + server.getBaseUrl() + " (server target: " + server.getServerTarget() + ")");
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Serves again on the same port after stop(), with all it held, as after a restart. */
    public void restart() throws IOException {
        mServer = HttpServer.create(mServer.getAddress(), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The app's server-target preference: a format whose %s takes the company subdomain. */
    public String getServerTarget() {
        return "http://%s127.0.0.1:" + mServer.getAddress().getPort();
    }

    // Setup calls of a run

    public synchronized long createAccount(String email, String password, String firstName) {
        return newAccount(email, password, firstName).id;
    }

    public synchronized long addConversation(long userId, int unreadCount) {
        JsonObject conversation = new JsonObject();
        long id = nextId();
        conversation.addProperty("id", id);
        conversation.addProperty("unread_count", unreadCount);
        mAccounts.get(userId).conversations.add(conversation);
        mAccounts.get(userId).messages.put(id, new JsonArray());
        return id;
    }

    public synchronized long addMessage(long userId, long conversationId, String fromName, String fromEmail, String text) {
        JsonObject message = new JsonObject();
        long id = nextId();
        message.addProperty("id", id);
        message.addProperty("message", text);
        message.addProperty("from_user_name", fromName);
        message.addProperty("from_user_email", fromEmail);
        message.addProperty("created_at", OffsetDateTime.now().toString());
        mAccounts.get(userId).messages.get(conversationId).add(message);
        return id;
    }

    public synchronized void setNewPolls(long userId, boolean newPolls) {
        mAccounts.get(userId).newPolls = newPolls;
    }

    public synchronized void addExtraPage(long userId, String title, String icon) {
        JsonObject page = new JsonObject();
        page.addProperty("id", nextId());
        page.addProperty("title", title);
        page.addProperty("icon", icon);
        mAccounts.get(userId).extraPages.add(page);
    }

    /** Adds a medication with one reminder (none without a time) to the user's medication quest; returns its id. */
    public synchronized long addMedication(long userId, String name, String time, String repeatType, Integer dayNumber) {
        Account account = mAccounts.get(userId);
        JsonObject quest = questByCategory(account, MEDICATION_CATEGORY);
        JsonObject reminder = new JsonObject();
        reminder.addProperty("time", time);
        reminder.addProperty("repeat", true);
        reminder.addProperty("repeat_type", repeatType);
        reminder.addProperty("day_number", dayNumber);
        reminder.addProperty("note", name);
        JsonArray reminders = new JsonArray();
        reminders.add(reminder);
        JsonObject objective = new JsonObject();
        objective.addProperty("type", MEDICATION_OBJECTIVE);
        objective.addProperty("name", name);
        if (time != null) {
            objective.add("reminders", reminders);
        }
        JsonObject sent = new JsonObject();
        sent.add("objectives", quest.getAsJsonArray("objectives").deepCopy());
        sent.getAsJsonArray("objectives").add(objective);
        replaceMedications(account, quest.get("id").getAsLong(), sent);
        return objective.get("id").getAsLong();
    }

    /** What the server holds for the user, for a run to look at. */
    public synchronized JsonArray getResponses(long userId) {
        return mAccounts.get(userId).responses.deepCopy();
    }

    /** Deletes a response as the web page would. */
    public synchronized void deleteResponse(long userId, long responseId) {
        mAccounts.get(userId).responses.remove(findById(mAccounts.get(userId).responses, responseId));
    }

    /** Deletes a quest as the web page would. */
    public synchronized void deleteQuest(long userId, long questId) {
        removeById(mAccounts.get(userId).quests, questId);
    }

    public synchronized JsonArray getQuests(long userId) {
        return mAccounts.get(userId).quests.deepCopy();
    }

    // HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(exchange, exchange.getRequestMethod(), path.substring("/api/".length()), readBody(exchange));
            } else {
                send(exchange, 200, "text/html", "<html><body><div id=\"app\">" + path + "</div></body></html>");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", error("base", String.valueOf(e)));
        }
    }

    private void api(HttpExchange exchange, String method, String path, String body) throws IOException {
        String[] parts = path.replaceAll("/+$", "").split("/");
        String route = method + " " + parts[0];
        if (route.equals("POST users")) {
            createUser(exchange, body);
            return;
        }
        if (route.equals("POST sessions") && path.equals("sessions/login.json")) {
            JsonObject login = parse(body).getAsJsonObject();
            Account account = findByEmail(string(login, "email"));
            if (account == null || !account.password.equals(string(login, "password"))) {
                send(exchange, 401, "application/json", error("email", "Invalid email or password"));
            } else {
                signIn(exchange, account);
                send(exchange, 200, "application/json", session(account));
            }
            return;
        }
        if (route.equals("GET condition_groups")) {
            sendJson(exchange, search("conditions.json", query(exchange, "search")));
            return;
        }
        if (route.equals("GET images")) {
            answerImage(exchange, path);
            return;
        }
        if (route.equals("GET medications")) {
            sendJson(exchange, search("medications.json", query(exchange, "query")));
            return;
        }

        Account account = mSessions.get(cookie(exchange, SESSION_COOKIE));
        if (account == null) {
            send(exchange, 401, "application/json", error("session", "Not signed in"));
            return;
        }
        boolean changes = !method.equals("GET") && !method.equals("DELETE");
        if (changes && !account.xsrf.equals(exchange.getRequestHeaders().getFirst("x-csrf-token"))) {
            send(exchange, 422, "application/json", error("csrf", "Invalid authenticity token"));
            return;
        }
        long id = parts.length > 1 && parts[1].matches("\\d+") ? Long.parseLong(parts[1]) : -1;
        switch (route) {
            case "GET sessions":
                send(exchange, 200, "application/json", session(account));
                break;
            case "GET themes":
                sendJson(exchange, parse("{\"colors\":[\"#8E24AA\",\"#F4511E\",\"#43A047\"]}"));
                break;
            case "GET quests":
                sendJson(exchange, account.quests);
                break;
            case "PUT quests":
                sendJson(exchange, replaceMedications(account, id, parse(body).getAsJsonObject()));
                break;
            case "DELETE quests":
                sendStatus(exchange, removeById(account.quests, id) ? 200 : 404);
                break;
            case "GET reminders":
                sendJson(exchange, reminders(account));
                break;
            case "GET responses":
                sendJson(exchange, responses(account, query(exchange, "start_date"), query(exchange, "end_date")));
                break;
            case "POST responses":
                sendJson(exchange, addResponse(account, parse(body).getAsJsonObject()));
                break;
            case "POST entries":
                JsonObject entry = parse(body).getAsJsonObject();
                JsonObject response = findById(account.responses, entry.get("response_id").getAsLong());
                if (response == null) {
                    sendStatus(exchange, 404);
                } else {
                    response.getAsJsonArray("entries").add(storeEntry(entry, response));
                    sendJson(exchange, entry);
                }
                break;
            case "PUT entries":
            case "DELETE entries":
                JsonObject[] found = findEntry(account, id);
                if (found == null) {
                    sendStatus(exchange, 404);
                } else if (method.equals("DELETE")) {
                    removeById(found[0].getAsJsonArray("entries"), id);
                    sendStatus(exchange, 200);
                } else {
                    JsonObject update = parse(body).getAsJsonObject();
                    for (String key : new String[]{"type", "text", "value", "objective_id", "original_unit", "unit", "created_at", "answers"}) {
                        if (update.has(key)) {
                            found[1].add(key, update.get(key));
                        }
                    }
                    found[1].addProperty("updated_at", OffsetDateTime.now().toString());
                    sendJson(exchange, found[1]);
                }
                break;
            case "POST healthy_moments":
                sendJson(exchange, healthyMoment(account));
                break;
            case "GET conversations":
                sendJson(exchange, id < 0 ? account.conversations : conversation(account, id));
                break;
            case "GET messages":
                sendJson(exchange, message(account, id));
                break;
            case "GET users":
                JsonObject polls = new JsonObject();
                polls.addProperty("has_new_polls", account.newPolls);
                sendJson(exchange, polls);
                break;
            case "GET extra_pages":
                sendJson(exchange, account.extraPages);
                break;
            default:
                sendStatus(exchange, 404);
        }
    }

    // Accounts and sessions

    private void createUser(HttpExchange exchange, String body) throws IOException {
        JsonObject user = parse(body).getAsJsonObject();
        String email = string(user, "email");
        String password = string(user, "password");
        if (email == null || email.trim().isEmpty()) {
            send(exchange, 422, "application/json", error("email", "can't be blank"));
        } else if (findByEmail(email) != null) {
            send(exchange, 422, "application/json", error("email", "has already been taken"));
        } else if (password == null || password.isEmpty()) {
            send(exchange, 422, "application/json", error("password", "can't be blank"));
        } else {
            Account account = newAccount(email, password, string(user, "first_name"));
            signIn(exchange, account);
            exchange.getResponseHeaders().add("x-csrf-token", account.xsrf);
            JsonObject created = new JsonObject();
            created.addProperty("id", account.id);
            created.add("medication_quest", questByCategory(account, MEDICATION_CATEGORY));
            sendJson(exchange, created);
        }
    }

    private Account newAccount(String email, String password, String firstName) {
        Account account = new Account();
        account.id = nextId();
        account.email = email;
        account.password = password;
        account.firstName = firstName;
        account.xsrf = UUID.randomUUID().toString();
        for (JsonElement quest : parse(resource("new-account.json")).getAsJsonArray()) {
            account.quests.add(withIds(quest.getAsJsonObject()));
        }
        mAccounts.put(account.id, account);
        return account;
    }

    /** A fresh copy of a quest with new ids for it, its objectives and their answers. */
    private JsonObject withIds(JsonObject template) {
        JsonObject quest = template.deepCopy();
        quest.addProperty("id", nextId());
        quest.addProperty("created_at", OffsetDateTime.now().toString());
        for (JsonElement objective : quest.getAsJsonArray("objectives")) {
            objective.getAsJsonObject().addProperty("id", nextId());
            objective.getAsJsonObject().addProperty("created_at", OffsetDateTime.now().toString());
            if (objective.getAsJsonObject().has("answers")) {
                for (JsonElement answer : objective.getAsJsonObject().getAsJsonArray("answers")) {
                    answer.getAsJsonObject().addProperty("id", nextId());
                }
            }
        }
        return quest;
    }

    private void signIn(HttpExchange exchange, Account account) {
        String token = UUID.randomUUID().toString();
        mSessions.put(token, account);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; path=/");
        exchange.getResponseHeaders().add("Set-Cookie", XSRF_COOKIE + "=" + account.xsrf + "; path=/");
    }

    private String session(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("email", account.email);
        user.addProperty("first_name", account.firstName);
        user.addProperty("image_id", 0);
        JsonObject session = new JsonObject();
        session.add("user", user);
        return session.toString();
    }

    private Account findByEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    // Quests and reminders

    private JsonObject questByCategory(Account account, String category) {
        for (JsonElement quest : account.quests) {
            if (category.equals(string(quest.getAsJsonObject().getAsJsonObject("category"), "name"))) {
                return quest.getAsJsonObject();
            }
        }
        return null;
    }

    /** Replaces the medication objectives of the quest with those sent, each with its reminders. */
    private JsonObject replaceMedications(Account account, long questId, JsonObject sent) {
        JsonObject quest = findById(account.quests, questId);
        JsonArray objectives = new JsonArray();
        for (JsonElement kept : quest.getAsJsonArray("objectives")) {
            if (!MEDICATION_OBJECTIVE.equals(string(kept.getAsJsonObject(), "type"))) {
                objectives.add(kept);
            }
        }
        for (JsonElement element : sent.getAsJsonArray("objectives")) {
            JsonObject objective = element.getAsJsonObject();
            if (!MEDICATION_OBJECTIVE.equals(string(objective, "type"))) {
                continue;
            }
            JsonObject medication = objective.getAsJsonObject("medication");
            String name = medication != null ? string(medication, "display_name") : null;
            if (name == null) {
                name = medication != null ? string(medication, "name") : string(objective, "name");
            }
            long objectiveId = objective.has("id") ? objective.get("id").getAsLong() : nextId();
            objective.addProperty("id", objectiveId);
            objective.addProperty("name", name);
            objective.addProperty("detail_name", name);
            objective.addProperty("created_at", OffsetDateTime.now().toString());
            JsonArray reminders = objective.has("reminders") ? objective.getAsJsonArray("reminders") : new JsonArray();
            for (JsonElement reminder : reminders) {
                JsonObject r = reminder.getAsJsonObject();
                if (!r.has("id")) {
                    r.addProperty("id", nextId());
                }
                r.addProperty("quest_id", questId);
                r.addProperty("objective_id", objectiveId);
                r.addProperty("user_id", account.id);
                r.addProperty("display_name", name);
                if (string(r, "category_name") == null) {
                    r.addProperty("category_name", MEDICATION_CATEGORY);
                }
            }
            objective.add("reminders", reminders);
            objectives.add(objective);
        }
        quest.add("objectives", objectives);
        return quest;
    }

    private JsonArray reminders(Account account) {
        JsonArray reminders = new JsonArray();
        for (JsonElement quest : account.quests) {
            for (JsonElement objective : quest.getAsJsonObject().getAsJsonArray("objectives")) {
                if (objective.getAsJsonObject().has("reminders")) {
                    reminders.addAll(objective.getAsJsonObject().getAsJsonArray("reminders"));
                }
            }
        }
        return reminders;
    }

    private JsonObject healthyMoment(Account account) {
        JsonArray quests = new JsonArray();
        addMomentQuest(quests, account, "Daily Moods", "Moods", "MultipleChoiceObjective");
        addMomentQuest(quests, account, "Medication Tracker", "Medication", MEDICATION_OBJECTIVE);
        addMomentQuest(quests, account, "Symptom Tracker", "Symptom", "SymptomObjective");
        JsonObject moment = new JsonObject();
        moment.addProperty("id", nextId());
        moment.addProperty("created_at", OffsetDateTime.now().toString());
        moment.addProperty("max_objectives", 5);
        moment.add("healthy_moments_quests", quests);
        return moment;
    }

    private void addMomentQuest(JsonArray quests, Account account, String title, String type, String objectiveType) {
        for (JsonElement element : account.quests) {
            JsonObject quest = element.getAsJsonObject();
            if (!title.equals(string(quest, "title"))) {
                continue;
            }
            JsonArray ids = new JsonArray();
            for (JsonElement objective : quest.getAsJsonArray("objectives")) {
                if (objectiveType.equals(string(objective.getAsJsonObject(), "type"))) {
                    ids.add(objective.getAsJsonObject().get("id"));
                }
            }
            if (ids.size() > 0) {
                JsonObject momentQuest = new JsonObject();
                momentQuest.add("quest_id", quest.get("id"));
                momentQuest.addProperty("type", type);
                momentQuest.add("objective_ids", ids);
                quests.add(momentQuest);
            }
        }
    }

    // Responses and entries

    private JsonObject addResponse(Account account, JsonObject response) {
        response.addProperty("id", nextId());
        response.addProperty("user_id", account.id);
        response.addProperty("created_at", OffsetDateTime.now().toString());
        JsonArray entries = response.has("entries") ? response.getAsJsonArray("entries") : new JsonArray();
        for (JsonElement entry : entries) {
            storeEntry(entry.getAsJsonObject(), response);
        }
        response.add("entries", entries);
        account.responses.add(response);
        return response;
    }

    private JsonObject storeEntry(JsonObject entry, JsonObject response) {
        entry.addProperty("id", nextId());
        entry.add("response_id", response.get("id"));
        String now = OffsetDateTime.now().toString();
        if (!entry.has("created_at")) {
            entry.addProperty("created_at", now);
        }
        entry.addProperty("updated_at", now);
        return entry;
    }

    /** The user's responses measured within the window, both ends included. */
    private JsonArray responses(Account account, String start, String end) {
        JsonArray inWindow = new JsonArray();
        for (JsonElement response : account.responses) {
            OffsetDateTime measuredAt = OffsetDateTime.parse(string(response.getAsJsonObject(), "measured_at"));
            if ((start == null || !measuredAt.isBefore(OffsetDateTime.parse(start)))
                    && (end == null || !measuredAt.isAfter(OffsetDateTime.parse(end)))) {
                inWindow.add(response);
            }
        }
        return inWindow;
    }

    /** The response holding the entry and the entry, or null. */
    private JsonObject[] findEntry(Account account, long entryId) {
        for (JsonElement response : account.responses) {
            JsonObject entry = findById(response.getAsJsonObject().getAsJsonArray("entries"), entryId);
            if (entry != null) {
                return new JsonObject[]{response.getAsJsonObject(), entry};
            }
        }
        return null;
    }

    // Conversations

    private JsonObject conversation(Account account, long id) {
        JsonObject conversation = new JsonObject();
        conversation.add("messages", account.messages.get(id));
        return conversation;
    }

    private JsonElement message(Account account, long id) {
        for (JsonArray messages : account.messages.values()) {
            JsonObject message = findById(messages, id);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    // Search over the data files

    private JsonArray search(String file, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement item : parse(resource(file)).getAsJsonArray()) {
            String name = string(item.getAsJsonObject(), "name");
            if (text != null && !text.isEmpty() && name.toLowerCase().contains(text.toLowerCase())) {
                found.add(item);
            }
        }
        return found;
    }

    // Helpers

    private long nextId() {
        return mIds.incrementAndGet();
    }

    private static JsonObject findById(JsonArray array, long id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean removeById(JsonArray array, long id) {
        JsonObject found = findById(array, id);
        return found != null && array.remove(found);
    }

    private static String string(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? null : object.get(key).getAsString();
    }

    private static JsonElement parse(String json) {
        return JsonParser.parseString(json == null || json.isEmpty() ? "{}" : json);
    }

    private static String error(String key, String message) {
        JsonObject error = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        error.add(key, messages);
        return error.toString();
    }

    private String resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue[0].equals(name) && nameValue.length == 2) {
                try {
                    return URLDecoder.decode(nameValue[1], "UTF-8");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** An answer's picture: a plain placeholder, one solid square in a colour of its own. */
    private static void answerImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        try (OutputStream out = exchange.getResponseBody()) {
            jpeg.writeTo(out);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(json));
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, "application/json", "{}");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
