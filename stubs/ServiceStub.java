/*
 * ServiceStub: a small working replacement of the web service that the screens call, for runs
 * and tests on this machine. It is not the real service. It answers api/auth, api/agree,
 * api/imageResource and api/holotagResource from the request and from its data folder
 * (apps.json and one folder of logo and text files per domain), keeps each device's consents in
 * memory, each server name its own, lists resources only to a device that agreed on that server,
 * and serves the resource zips that it lists, made from those folders.
 *
 * It serves HTTPS for every server name in stubs/hosts, and plain HTTP on a port of its own for
 * the test PC, which the test JVM reaches through -Dhttp.proxyHost/-Dhttp.proxyPort.
 *
 * Run: java -cp json.jar stubs/ServiceStub.java <data dir> <keystore.p12> <password> <https port> <http port> [--exit-with-parent]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStub {
    static final int SUCCESS = 1000;
    static final int AUTH_NEEDS_AGREEMENT = 2000;
    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_TEXT = 4;

    final File dataDir;
    final JSONObject data;
    /** Each device's consents, by server name and device id. */
    final Map<String, JSONObject> agreements = new ConcurrentHashMap<>();

    ServiceStub(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = new JSONObject(Files.readString(new File(dataDir, "apps.json").toPath()));
    }

    public static void main(String[] args) throws Exception {
        ServiceStub stub = new ServiceStub(new File(args[0]));
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[3])), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[4])), 50);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("ServiceStub: HTTPS on " + args[3] + ", HTTP on " + args[4]);
        if (Arrays.asList(args).contains("--exit-with-parent")) {
            ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        System.out.println(exchange.getRequestMethod() + " " + host + path);
        try {
            if (path.startsWith("/res/")) {
                byte[] zip = resourceZip(path.substring("/res/".length()));
                send(exchange, zip == null ? 404 : 200, zip == null ? new byte[0] : zip, "application/zip");
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject app = data.getJSONObject("apps").optJSONObject(request.optString("appCode"));
            if (app != null && app.optJSONArray("stallHosts") != null && app.getJSONArray("stallHosts").toList().contains(host)) {
                // This server of the app's data does not answer in time
                Thread.sleep(data.getLong("stallMillis"));
            }
            JSONObject answer;
            switch (path) {
                case "/api/auth": answer = auth(request, app, host); break;
                case "/api/agree": answer = agree(request, host); break;
                case "/api/imageResource": answer = imageResource(request, app, host); break;
                case "/api/holotagResource": answer = holotagResource(app); break;
                default: send(exchange, 404, new byte[0], "text/plain"); return;
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The "result" part: success, or the message that the data gives under that name. */
    JSONObject answer(String message) {
        JSONObject result = message == null
                ? new JSONObject().put("code", String.valueOf(SUCCESS)).put("msg", "Success")
                        .put("msg_kr", "성공").put("msg_zh", "成功")
                : new JSONObject(data.getJSONObject("messages").getJSONObject(message).toString());
        return new JSONObject().put("result", result);
    }

    JSONObject auth(JSONObject request, JSONObject app, String host) {
        if (app == null) {
            return answer("unknownApp");
        }
        JSONObject record = agreements.get(consentKey(host, request.optString("deviceId")));
        boolean agreed = agreed(record);
        int authResult = app.has("authResult") ? app.getInt("authResult") : agreed ? SUCCESS : AUTH_NEEDS_AGREEMENT;
        JSONObject agreement = new JSONObject()
                .put("term", record != null && record.getBoolean("term"))
                .put("termUrl", app.getString("termUrl"))
                .put("location", record != null && record.getBoolean("location"))
                .put("locationUrl", app.getString("locationUrl"))
                .put("dtAgreement", record == null ? "" : record.getString("dtAgreement"));
        return answer(null)
                .put("authResult", String.valueOf(authResult))
                .put("agreements", new JSONObject().put("changed", !agreed).put("agreement", agreement))
                .put("checkEnv", app.getJSONArray("osTypes").toList().contains(request.optString("osType")));
    }

    JSONObject agree(JSONObject request, String host) {
        String deviceId = request.optString("deviceId");
        if (deviceId.isEmpty()) {
            return answer("noDevice");
        }
        boolean term = request.optBoolean("term");
        boolean location = request.optBoolean("location");
        agreements.put(consentKey(host, deviceId), new JSONObject().put("term", term).put("location", location)
                .put("dtAgreement", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return term && location ? answer(null) : answer("notAgreed");
    }

    /** Each server keeps its own consents. */
    static String consentKey(String host, String deviceId) {
        return host + " " + deviceId;
    }

    static boolean agreed(JSONObject record) {
        return record != null && record.getBoolean("term") && record.getBoolean("location");
    }

    JSONObject imageResource(JSONObject request, JSONObject app, String host) throws IOException {
        if (app == null) {
            return answer("unknownApp");
        }
        if (!agreed(agreements.get(consentKey(host, request.optString("deviceId"))))) {
            return answer("notAgreed");
        }
        String appCode = request.getString("appCode");
        JSONArray domains = new JSONArray();
        for (Object item : app.getJSONArray("domains")) {
            JSONObject domain = (JSONObject) item;
            String code = domain.getString("code");
            String version = domain.getString("version");
            JSONArray images = new JSONArray();
            if (!version.equals(request.optString("version"))) {
                for (String kind : new String[] {"logo", "text"}) {
                    images.put(new JSONObject()
                            .put("type", kind.equals("logo") ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_TEXT)
                            .put("resolution", request.optString("resolution"))
                            .put("version", version)
                            .put("url", "res/" + appCode + "/" + code + "/" + code + "_" + kind + ".zip")
                            .put("size", zipFolder(code, kind).length));
                }
            }
            domains.put(new JSONObject().put("code", code).put("images", images));
        }
        return answer(null).put("domains", domains);
    }

    JSONObject holotagResource(JSONObject app) {
        if (app == null) {
            return answer("unknownApp");
        }
        JSONArray domains = new JSONArray();
        for (Object item : app.getJSONArray("domains")) {
            JSONObject domain = (JSONObject) item;
            domains.put(new JSONObject().put("code", domain.getString("code")).put("tags", domain.getJSONArray("tags")));
        }
        return answer(null).put("domains", domains);
    }

    /** "<app>/<domain>/<domain>_<logo|text>.zip" for a domain that the app lists: that folder zipped, else null. */
    byte[] resourceZip(String name) throws IOException {
        Matcher m = Pattern.compile("([^/]+)/([^/_]+)/\\2_(logo|text)\\.zip").matcher(name);
        JSONObject app = m.matches() ? data.getJSONObject("apps").optJSONObject(m.group(1)) : null;
        if (app != null) {
            for (Object item : app.getJSONArray("domains")) {
                if (((JSONObject) item).getString("code").equals(m.group(2))) {
                    return zipFolder(m.group(2), m.group(3));
                }
            }
        }
        return null;
    }

    /** The files of the domain's logo or text folder in one zip, or null when it has no such folder. */
    byte[] zipFolder(String domain, String kind) throws IOException {
        File[] files = new File(dataDir, "domains/" + domain + "/" + kind).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
