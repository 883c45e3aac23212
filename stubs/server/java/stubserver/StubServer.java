/*
 * Stand-in for the app's web service (<host>/MotorlyService.svc/<Name>), its image server
 * (<host>/Content/<folder>/<file>) and its upload address (<host>/api/Service/UploadImage), and the
 * payment gateway's pages (<host>/Merchant/..., <host>/transaction/..., see Orders.gateway).
 * start() sets the JVM's http proxy to this server, so the app's fixed http:// URLs reach it; its
 * https:// ones reach it through the https handler that CallConnect.install() sets.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    /** Each area's public static JSONObject Name(JSONObject body) answers MotorlyService.svc/Name. */
    static final Class<?>[] AREAS = {Users.class, Centres.class, Carts.class, Cars.class, UsedCars.class, UsedCarMarket.class, Chats.class, Orders.class, Amc.class, MyOrders.class};

    static int port;

    /** Starts the server once (free port on 127.0.0.1), points http.proxyHost/Port at it. */
    public static synchronized int start() {
        if (port == 0) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StubServer::handle);
                server.start();
                port = server.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        CallConnect.install();
        return port;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] in = exchange.getRequestBody().readAllBytes(), out = null;
        int code = 200;
        try {
            if (path.startsWith("/MotorlyService.svc/")) {
                Method endpoint = endpoint(path.substring(20));
                if (endpoint != null) {
                    out = endpoint.invoke(null, new JSONObject(new String(in, UTF_8))).toString().getBytes(UTF_8);
                }
            } else if (path.equals("/api/Service/UploadImage")) {
                out = upload(exchange.getRequestHeaders().getFirst("Content-Type"), in).toString().getBytes(UTF_8);
            } else if (path.startsWith("/Content/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                File file = new File(Store.DIR, "images" + path.substring(8));
                out = Store.UPLOADS.containsKey(name) ? Store.UPLOADS.get(name) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                type = URLConnection.guessContentTypeFromName(name);
            } else if (path.matches("/v1/Accounts/[^/]+/Calls/connect")) {
                JSONObject call = CallConnect.connect(path, exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"));
                code = call.has("RestException") ? call.getJSONObject("RestException").getInt("Status") : 200;
                out = call.toString().getBytes(UTF_8);
            } else if (path.startsWith("/Merchant/") || path.startsWith("/transaction/")) {
                String page = Orders.gateway(path, new String(in, UTF_8));
                out = page == null ? null : page.getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        if (out == null && code == 200) {
            code = 404;
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    static Method endpoint(String name) {
        for (Class<?> area : AREAS) {
            try {
                return area.getMethod(name, JSONObject.class);
            } catch (NoSuchMethodException e) {
                // not in this area
            }
        }
        return null;
    }

    /** Keeps the multipart part "filestream" under a new name: {"status":1,"imageName":name}. */
    static JSONObject upload(String contentType, byte[] in) throws JSONException {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"filestream\"")) {
                Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, head));
                String name = "upload" + Store.nextId() + (ext.find() && ext.group(1) != null ? ext.group(1) : ".jpg");
                Store.UPLOADS.put(name, part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
                return status(1).put("imageName", name);
            }
        }
        return status(0);
    }

    static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /** A list reply: status 1 with the items, or status 0 when there are none. */
    static JSONObject list(String key, List<JSONObject> items) throws JSONException {
        return status(items.isEmpty() ? 0 : 1).put(key, new JSONArray(items));
    }

    /** The page the body asks for: "index" is the page number, "offset" the page size. */
    static List<JSONObject> page(List<JSONObject> items, JSONObject body) {
        int size = body.optInt("offset"), from = Math.min(items.size(), body.optInt("index") * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }
}
