// Stand-in for the campaigns server of com.brivirel.appmessages: answers the JSON actions the library
// posts (get_data, get_service_info, get_history, add_impression, add_click, add_download,
// get_adjust_url) from a campaigns file, serves the images the campaigns name (relative image_url
// values, from the file's folder), records and prints every request and adjust-URL hit.
// Run: java -cp <gson jar> stubs/campaigns/CampaignsServer.java <port> <campaigns file>
// and start the app with -Dappmessages.server=http://127.0.0.1:<port>/ ; tests use start(0, file).
package campaigns;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class CampaignsServer {
    private final HttpServer server;
    private final File folder;
    private final JsonObject file;
    private JsonArray promotionList;
    private final List<JsonObject> reports = new ArrayList<>();

    private CampaignsServer(int port, File campaignsFile) throws IOException {
        folder = campaignsFile.getAbsoluteFile().getParentFile();
        file = JsonParser.parseString(new String(Files.readAllBytes(campaignsFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        promotionList = list("promotion_list");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Listens on 127.0.0.1 at port (0: any free port). */
    public static CampaignsServer start(int port, File campaignsFile) throws IOException {
        return new CampaignsServer(port, campaignsFile);
    }

    public static void main(String[] args) throws IOException {
        CampaignsServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("campaigns server at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far with the given action ("adjust" for adjust-URL hits). */
    public synchronized List<JsonObject> reports(String action) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : reports) {
            if (action.equals(r.get("action").getAsString())) found.add(r);
        }
        return found;
    }

    /** Waits up to timeoutMs for count requests with the action; returns them. */
    public synchronized List<JsonObject> await(String action, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (reports(action).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return reports(action);
    }

    private synchronized void record(JsonObject request) {
        System.out.println("campaigns server: " + request);
        reports.add(request);
        notifyAll();
    }

    private JsonArray list(String name) {
        return file.has(name) ? file.getAsJsonArray(name).deepCopy() : new JsonArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        JsonObject request = null;
        if ("POST".equals(ex.getRequestMethod())) {
            request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            body = answer(request).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (path.equals("/adjust")) {
            request = new JsonObject();
            request.addProperty("action", "adjust");
            request.addProperty("query", ex.getRequestURI().getRawQuery());
            body = new byte[0];
        } else {
            File image = new File(folder, path.substring(1));
            if (path.contains("..") || !image.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = Files.readAllBytes(image.toPath());
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        // Recorded once answered, so a waiting test sees only requests the library got an answer to.
        if (request != null) record(request);
    }

    private synchronized JsonObject answer(JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        switch (request.get("action").getAsString()) {
            case "get_data":
                JsonArray campaigns = list("campaigns");
                for (JsonElement c : campaigns) {
                    for (JsonElement m : c.getAsJsonObject().getAsJsonArray("instances")) {
                        for (String side : new String[] {"PORTRAIT", "LANDSCAPE"}) {
                            JsonObject image = m.getAsJsonObject().getAsJsonObject(side);
                            if (image != null && !image.get("image_url").getAsString().contains("://")) {
                                image.addProperty("image_url", url() + image.get("image_url").getAsString());
                            }
                        }
                    }
                }
                answer.add("data", campaigns);
                break;
            case "get_service_info":
                answer.add("installed_list", list("installed_list"));
                answer.add("promotion_list", promotionList.deepCopy());
                break;
            case "get_history":
                answer.add("data", file.has("history") ? file.get("history") : JsonParser.parseString("{\"days\":0,\"runs\":0}"));
                break;
            case "add_download":
                // The report carries the promotion list without the installed app.
                promotionList = request.getAsJsonArray("promoList");
                break;
            case "get_adjust_url":
                answer.addProperty("data", url() + "adjust?campaign=" + request.get("adjustCampaign").getAsString()
                        + "&sdk_key=" + request.get("promotion_app_sdk_key").getAsString());
                break;
            case "add_impression":
            case "add_click":
                break;
            default:
                answer.addProperty("error", 1);
        }
        return answer;
    }
}
