// Stand-in for the app's backend: answers the requests that com.hd.fashion.ad.ApiUrls builds, computed from the files in stubs/apiserver/data and stubs/apiserver/images.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints (parameters from the query string or a form body):
 * <ul>
 * <li>app_data: app_settings.json with "statuscode": 1 and "meta_data" (meta_data.json);</li>
 * <li>shayari_categories?parent_id: {statuscode, shayariCategoryDatas} from shayari_categories.json;</li>
 * <li>shayaris?category_id&amp;offset: {statuscode, shayariDatas}, 20 from the offset, from shayaris.json;</li>
 * <li>ideas_categories?parent_id: {statuscode, ideasCategoryDatas} from ideas_categories.json;</li>
 * <li>images_list?dir_path: JSON array of the URLs of the PNGs in images/DIR_PATH;</li>
 * <li>images/NAME: the image file.</li>
 * </ul>
 * statuscode is 0 when a list would be empty. "{base}" in a data file is replaced by baseUrl().
 * Files are found relative to the working directory (the project root).
 */
public class ApiStubServer {

    private static final File DATA_DIR = new File("stubs/apiserver/data");
    private static final File IMAGES_DIR = new File("stubs/apiserver/images");
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private ApiStubServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts serving on 127.0.0.1; port 0 picks any free port.
     */
    public static ApiStubServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ApiStubServer stub = new ApiStubServer(httpServer);
        httpServer.createContext("/", stub::handle);
        httpServer.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * How many requests the given path (e.g. "shayaris") has had.
     */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stub server at " + stub.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.merge(path, 1, Integer::sum);
            if (path.startsWith("images/")) {
                File file = new File(IMAGES_DIR, path.substring("images/".length()));
                if (file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> params = readParams(exchange);
            JsonElement answer;
            switch (path) {
                case "app_data":
                    answer = appData();
                    break;
                case "shayari_categories":
                    answer = listAnswer("shayari_categories.json", params.get("parent_id"), "shayariCategoryDatas", 0);
                    break;
                case "shayaris":
                    answer = listAnswer("shayaris.json", params.get("category_id"), "shayariDatas",
                            params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0);
                    break;
                case "ideas_categories":
                    answer = listAnswer("ideas_categories.json", params.get("parent_id"), "ideasCategoryDatas", 0);
                    break;
                case "images_list":
                    answer = imageUrls(params.get("dir_path"));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * All keys of app_settings.json, plus statuscode 1 and meta_data.
     */
    private JsonObject appData() throws IOException {
        JsonObject answer = readData("app_settings.json").getAsJsonObject();
        answer.addProperty("statuscode", 1);
        answer.add("meta_data", readData("meta_data.json"));
        return answer;
    }

    /**
     * The items the data file lists under key (a parent or category id), from offset on, at most
     * PAGE_SIZE of them; statuscode 0 when there are none.
     */
    private JsonObject listAnswer(String dataFile, String key, String listName, int offset) throws IOException {
        JsonObject lists = readData(dataFile).getAsJsonObject();
        JsonArray all = key != null && lists.has(key) ? lists.getAsJsonArray(key) : new JsonArray();
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && page.size() < PAGE_SIZE; i++) {
            page.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", page.size() > 0 ? 1 : 0);
        answer.add(listName, page);
        return answer;
    }

    /**
     * The URLs of the PNG files in images/dirPath, sorted by name; empty when there is no such
     * folder.
     */
    private JsonArray imageUrls(String dirPath) {
        JsonArray urls = new JsonArray();
        String[] names = dirPath == null ? null : new File(IMAGES_DIR, dirPath).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".png")) {
                    urls.add(baseUrl() + "images/" + dirPath + "/" + name);
                }
            }
        }
        return urls;
    }

    private JsonElement readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8);
        return gson.fromJson(text.replace("{base}", baseUrl()), JsonElement.class);
    }

    /**
     * Query string and form body parameters together.
     */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        addParams(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        return params;
    }

    private static void addParams(Map<String, String> params, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
