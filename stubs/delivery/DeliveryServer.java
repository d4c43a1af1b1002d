/*
 * Stand-in for the company's delivery server, which can't be had here. It serves the paths of
 * INTERFACES/RestClient on 127.0.0.1 with the JDK's own HTTP server, working on the data loaded
 * from stubs/delivery-data.json (reloaded by reset()). Every call needs the "user" and "pass"
 * headers of a known user, else 401. String replies are plain text, the others JSON.
 */
package delivery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

public class DeliveryServer {

    private final HttpServer server;
    private final Path dataFile;
    private JsonObject data;
    /** While true every call is dropped without a reply, as if the server were gone. */
    private volatile boolean gone;

    private DeliveryServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DeliveryServer start(Path dataFile) throws IOException {
        return new DeliveryServer(dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        gone = false;
    }

    public synchronized JsonObject data() {
        return data;
    }

    public void setGone(boolean gone) {
        this.gone = gone;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (gone) {
            exchange.close();
            return;
        }
        JsonElement body;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            body = new JsonArray();
        }
        int status = 200;
        String reply;
        synchronized (this) {
            JsonObject user = find("users", u -> u.get("user").getAsString().equals(exchange.getRequestHeaders().getFirst("user"))
                    && u.get("pass").getAsString().equals(exchange.getRequestHeaders().getFirst("pass")));
            try {
                if (user == null) {
                    status = 401;
                    reply = "Unauthorized";
                } else {
                    reply = answer(exchange.getRequestURI().getPath(), user, body.isJsonArray() ? body.getAsJsonArray() : new JsonArray());
                }
            } catch (RuntimeException e) {
                status = 400;
                reply = "Error: " + e.getMessage();
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        boolean json = reply.startsWith("[") || reply.startsWith("{");
        exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, JsonObject user, JsonArray params) {
        switch (path) {
            case "/security/login":
                return user.get("id").getAsString();
            case "/security/getVersion": {
                JsonElement version = data.getAsJsonObject("versions").get(text(params, 0));
                require(version != null, "unknown application");
                JsonObject reply = new JsonObject();
                reply.add("version", version);
                return reply.toString();
            }
            case "/delivery/get_routes":
                return select("routes", r -> r.get("user").getAsString().equals(user.get("user").getAsString())).toString();
            case "/delivery/get_tickets": {
                String route = text(params, 0);
                return select("tickets", t -> t.get("route").getAsString().equals(route)).toString();
            }
            case "/delivery/save_sign":
                return saveSign(params.get(0).getAsJsonObject());
            case "/delivery/addNote": {
                JsonObject note = params.get(0).getAsJsonObject();
                JsonArray tickets = existingTickets(note.getAsJsonArray("Tickets"));
                for (JsonElement ticket : tickets) {
                    ticket.getAsJsonObject().add("Note", note.get("note"));
                }
                return note.get("note").getAsString();
            }
            case "/delivery/update_routes": {
                JsonObject route = byId("routes", "Id", text(params, 0));
                route.addProperty("kmStart", text(params, 1));
                route.addProperty("kmEnd", text(params, 2));
                route.addProperty("dStart", route.get("Date").getAsString() + " " + time(text(params, 3)));
                route.addProperty("dEnd", route.get("Date").getAsString() + " " + time(text(params, 4)));
                return "Finish";
            }
            case "/delivery/getWorkers":
                return data.getAsJsonArray("workers").toString();
            case "/delivery/saveLoadersWorkers": {
                JsonObject save = params.get(0).getAsJsonObject();
                JsonElement route = save.get("idRoute");
                JsonArray chosen = save.getAsJsonArray("Workers");
                for (JsonElement element : data.getAsJsonArray("workers")) {
                    JsonObject worker = element.getAsJsonObject();
                    if (chosen.contains(worker.get("id"))) {
                        worker.add("routeLoader", route);
                    } else if (route.equals(worker.get("routeLoader"))) {
                        worker.add("routeLoader", null);
                    }
                }
                return "Finish";
            }
            case "/delivery/getExpeditionFromRoute": {
                String route = text(params, 0);
                return select("packages", p -> p.get("routeFk").getAsString().equals(route)).toString();
            }
            case "/delivery/updateExpeditionChecked":
                byId("packages", "id", text(params, 0)).addProperty("checked", text(params, 1));
                return "OK";
            case "/delivery/setRouteOk":
                byId("routes", "Id", text(params, 0));
                data.getAsJsonArray("loadedRoutes").add(text(params, 0));
                return "OK";
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    /** A sign counts only when it has a drawing and every ticket it names exists. */
    private String saveSign(JsonObject sign) {
        require(sign.has("Sign") && !sign.get("Sign").getAsString().trim().isEmpty(), "empty sign");
        JsonArray tickets = existingTickets(sign.getAsJsonArray("Tickets"));
        for (JsonElement ticket : tickets) {
            ticket.getAsJsonObject().addProperty("Signed", "1");
        }
        JsonObject stored = new JsonObject();
        stored.add("client", sign.get("idClient"));
        stored.add("tickets", sign.get("Tickets"));
        stored.add("location", sign.get("Location"));
        stored.add("sign", sign.get("Sign"));
        data.getAsJsonArray("signs").add(stored);
        return "OK";
    }

    private JsonArray existingTickets(JsonArray ids) {
        require(ids != null && ids.size() > 0, "no tickets");
        JsonArray tickets = new JsonArray();
        for (JsonElement id : ids) {
            tickets.add(byId("tickets", "Id", id.getAsString()));
        }
        return tickets;
    }

    private JsonObject byId(String table, String key, String id) {
        JsonObject row = find(table, r -> r.get(key).getAsString().equals(id));
        require(row != null, "unknown " + table + " " + id);
        return row;
    }

    private JsonObject find(String table, Predicate<JsonObject> test) {
        JsonArray rows = select(table, test);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private JsonArray select(String table, Predicate<JsonObject> test) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String text(JsonArray params, int index) {
        require(params.size() > index && !params.get(index).isJsonNull(), "missing parameter " + index);
        return params.get(index).getAsString();
    }

    /** "09:05" from the hour pickers becomes "09:05:00". */
    private static String time(String hour) {
        String[] parts = hour.split(":");
        require(parts.length == 2, "bad hour " + hour);
        return String.format("%02d:%02d:00", Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
