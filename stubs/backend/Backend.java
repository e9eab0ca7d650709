/*
 * Parameters from each request's query string and form body are merged into one map, with the body
 * winning on a shared key, and tagged with "via". The request is answered by its path after a
 * leading "/android/" is dropped. Unknown paths get 404 and runtime errors get 400. Lists are
 * paged by limit and page_no. A code look-up records a query whose products get numbered qp ids,
 * which later selection, comment and not-exist posts refer to.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's backend, which can't be had here: one small server on this machine
 * (http on port 80, https on 443 with the self-signed certificate api-example.p12 beside it) that
 * answers every path the app calls, for any of the host names that the app uses, which the hosts
 * file beside it points at 127.0.0.1. Its products, restaurants, stores, local products and users
 * come from data.tsv beside it; what the app sends (users, queries, comments, suggestions,
 * selections, not-exist reports, device tokens) is kept in memory while it runs.
 * Run alone: java stubs/backend/Backend.java [data file] [key store]
 */
public final class Backend {

    private final List<String[]> products = new ArrayList<>(), restaurants = new ArrayList<>(),
            menus = new ArrayList<>(), stores = new ArrayList<>(), locals = new ArrayList<>(),
            users = Collections.synchronizedList(new ArrayList<String[]>());
    /** What the app has sent, by kind: comment, suggestion, selection, notexist, token; "via" is http or https. */
    public final Map<String, List<Map<String, String>>> kept = Collections.synchronizedMap(new LinkedHashMap<String, List<Map<String, String>>>());
    private final List<String[]> queries = Collections.synchronizedList(new ArrayList<String[]>());
    private final Map<Integer, String[]> queryProducts = Collections.synchronizedMap(new LinkedHashMap<Integer, String[]>());
    private final AtomicInteger qpCounter = new AtomicInteger();
    private final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/backend/data.tsv", args.length > 1 ? args[1] : "stubs/api-example.p12");
        System.out.println("Backend replacement listening on 127.0.0.1:80 and :443");
    }

    public static Backend start(String dataFile, String keyStoreFile) throws Exception {
        Backend backend = new Backend();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t", -1);
            String[] row = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "product": backend.products.add(row); break;
                case "restaurant": backend.restaurants.add(row); break;
                case "menu": backend.menus.add(row); break;
                case "store": backend.stores.add(row); break;
                case "local": backend.locals.add(row); break;
                case "user": backend.users.add(row); break;
                default: throw new IllegalArgumentException("unknown kind in " + dataFile + ": " + f[0]);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        backend.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        backend.servers.add(https);
        for (HttpServer server : backend.servers) {
            server.createContext("/", backend::handle);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            server.start();
        }
        return backend;
    }

    public void stop() {
        for (HttpServer server : servers)
            server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        parseForm(body.toString("UTF-8"), p);
        p.put("via", exchange instanceof HttpsExchange ? "https" : "http");

        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            answer = answer(path.startsWith("/android/") ? path.substring(9) : path, p);
        } catch (RuntimeException e) {
            status = 400;
            answer = "Bad request: " + e.getMessage();
        }
        if (answer == null) {
            status = 404;
            answer = "Not found: " + path;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "filter/products/": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String[] product : products)
                    if ((p.get("cat").isEmpty() || p.get("cat").equals(product[2])) && matches(p.get("q"), product[3], product[4]))
                        found.add(product(product, null));
                return page(found, p, null);
            }
            case "restaurants/": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String[] restaurant : restaurants)
                    found.add(map("id", Integer.parseInt(restaurant[0]), "name", restaurant[1]));
                return json(map("data", found));
            }
            case "restaurant/products/": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String[] menu : menus)
                    if (menu[0].equals(p.get("cid")))
                        found.add(product(productById(menu[1]), null));
                return page(found, p, null);
            }
            case "stores/": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String[] store : stores)
                    found.add(map("name", store[0], "state", store[1]));
                return json(map("data", found));
            }
            case "products/": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String[] local : locals) {
                    List<String> sold = new ArrayList<>();
                    for (String store : local[3].split(","))
                        if ((p.get("store").isEmpty() || p.get("store").equals(store)) && (p.get("state").isEmpty() || p.get("state").equals(stateOf(store))))
                            sold.add(store);
                    String status = local[2].equals("halal") || local[2].equals("haram") ? local[2] : "other";
                    if (!sold.isEmpty() && status.equals(p.get("status")) && matches(p.get("q"), local[0], local[1]))
                        found.add(map("name", local[0], "type", local[1], "status", local[2], "store", local[3].split(",")));
                }
                return page(found, p, p.get("status"));
            }
            case "login/": {
                for (String[] user : users.toArray(new String[0][]))
                    if (user[0].equalsIgnoreCase(p.get("email")) && user[1].equals(p.get("password")))
                        return json(map("success", true, "name", user[2], "userid", user[3], "email", user[0]));
                return json(map("success", false, "message", "Wrong e-mail or password"));
            }
            case "signup/": {
                synchronized (users) {
                    for (String[] user : users)
                        if (user[0].equalsIgnoreCase(p.get("email")))
                            return json(map("success", false, "message", "An account with this e-mail exists already"));
                    String userId = String.valueOf(1000 + users.size());
                    users.add(new String[]{p.get("email"), p.get("password"), p.get("name"), userId});
                    return json(map("success", true, "name", p.get("name"), "userid", userId, "email", p.get("email")));
                }
            }
            case "device/register/":
                keep("token", p);
                return "Device " + p.get("appid") + " registered";
            case "suggest/":
                keep("suggestion", p);
                return "Thank you, " + p.get("user") + ": your suggestion of " + p.get("name") + " (" + p.get("upc") + ") has been received.";
            case "query/selection/": {
                String[] qp = queryProducts.get(Integer.parseInt(p.get("qp")));
                keep("selection", p);
                return "Thank you, your choice of " + productById(qp[1])[3] + " has been recorded.";
            }
            case "query/notexist/": {
                String[] query = queries.get(Integer.parseInt(p.get("qp")) - 1);
                keep("notexist", p);
                return "Thank you, we will look for the product with code " + query[0] + ".";
            }
            case "query/comment/": {
                String[] qp = queryProducts.get(Integer.parseInt(p.get("qp")));
                keep("comment", p);
                return "Thank you for your comment on " + productById(qp[1])[3] + ".";
            }
        }
        if (path.matches("query/[^/]+/")) {
            String code = path.substring(6, path.length() - 1);
            int queryId;
            synchronized (queries) {
                queries.add(new String[]{code});
                queryId = queries.size();
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (String[] product : products)
                if (product[1].equals(code))
                    found.add(product(product, queryId));
            return json(map("data", found, "message", found.isEmpty() ? "No product with code " + code + " is known yet" : ""));
        }
        return null;
    }

    private void keep(String kind, Map<String, String> p) {
        synchronized (kept) {
            if (!kept.containsKey(kind))
                kept.put(kind, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        }
        kept.get(kind).add(p);
    }

    private static boolean matches(String q, String... fields) {
        for (String field : fields)
            if (q == null || field.toLowerCase().contains(q.toLowerCase()))
                return true;
        return false;
    }

    private String[] productById(String pid) {
        for (String[] product : products)
            if (product[0].equals(pid))
                return product;
        throw new IllegalArgumentException("no product " + pid);
    }

    private String stateOf(String store) {
        for (String[] s : stores)
            if (s[0].equals(store))
                return s[1];
        return "";
    }

    /** A product as the app reads it; with a query id, also the query-product id (qp) it gets. */
    private Map<String, Object> product(String[] f, Integer queryId) {
        Map<String, Object> product = map("pid", f[0], "name", f[3], "brand", f[4], "status", f[5], "category", f[6], "details", f[7]);
        if (queryId != null) {
            int qp = qpCounter.incrementAndGet();
            queryProducts.put(qp, new String[]{String.valueOf(queryId), f[0]});
            product.put("id", String.valueOf(queryId));
            product.put("qp", String.valueOf(qp));
        }
        return product;
    }

    private static String page(List<Map<String, Object>> found, Map<String, String> p, String status) {
        int limit = Integer.parseInt(p.get("limit")), from = Integer.parseInt(p.get("page_no")) * limit;
        Map<String, Object> answer = map("data", found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())), "total", found.size());
        if (status != null)
            answer.put("status", status);
        return json(answer);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                s.append(s.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return s.append('}').toString();
        }
        if (value instanceof List || value instanceof Object[]) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : value instanceof List ? ((List<?>) value).toArray() : (Object[]) value)
                s.append(s.length() > 1 ? "," : "").append(json(item));
            return s.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray())
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return s.append('"').toString();
    }
}
