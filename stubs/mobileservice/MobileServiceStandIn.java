// Stand-in for the print-management server's MobileService (the real server drives printers and is
// not rebuilt here): an HTTPS server on 127.0.0.1 with a self-signed key made at start, answering
// POST /MobileService/<Request> from stubs/mobileservice-data.json (or the file named by the system
// property mobileservice.data), read at each start. Sample users in that file:
//   anna / anna-pass    projects (mandatory), uploading, balance (25,00 €) and quota on
//   ben / ben-pass      all off
//   clara / clara-pass  projects (not mandatory), uploading and balance (3,00 €) on, quota off
package mobileservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileServiceStandIn {
    private static final String PREFIX = "/MobileService/";
    private static final String[] USER_KEYS = {"Username", "LicenseType", "ProVersion", "UseBalance", "UseQuota",
            "LastProject", "LastSubproject", "ProjectsEnabled", "ProjectsMandatory", "UploadingEnabled"};

    private final HttpsServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int uploadCount = 0;

    private MobileServiceStandIn(HttpsServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Reads the data file, makes a key and starts the server on a free port. */
    public static MobileServiceStandIn start() throws Exception {
        String path = System.getProperty("mobileservice.data", "stubs/mobileservice-data.json");
        JSONObject data = new JSONObject(Files.readString(Path.of(path), StandardCharsets.UTF_8));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        MobileServiceStandIn service = new MobileServiceStandIn(server, data);
        server.createContext(PREFIX, service::handle);
        server.start();
        return service;
    }

    public static void main(String[] args) throws Exception {
        MobileServiceStandIn service = start();
        System.out.println("MobileService stand-in on https://127.0.0.1:" + service.port() + PREFIX);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last JSON body received for a request name (e.g. "ReleaseJobs"), or null. */
    public synchronized JSONObject lastRequest(String name) {
        return lastRequests.get(name);
    }

    /** The bytes uploaded by a user under a file name, or null. */
    public synchronized byte[] upload(String username, String fileName) {
        JSONObject user = user(username);
        return user == null ? null : uploads.get(user.optString("Username") + "/" + fileName);
    }

    /** A copy of the user's current jobs, or null for an unknown user. */
    public synchronized JSONArray jobs(String username) {
        JSONObject user = user(username);
        try {
            return user == null ? null : new JSONArray(user.getJSONArray("Jobs").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's current balance in minor units (0 when the data holds none). */
    public synchronized long balance(String username) {
        JSONObject user = user(username);
        return user == null ? 0 : user.optLong("Balance", 0);
    }

    private static SSLContext selfSignedContext() throws Exception {
        Path dir = Files.createTempDirectory("mobileservice");
        Path store = dir.resolve("key.p12");
        String password = "stand-in";
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "mobileservice", "-keyalg", "RSA", "-keysize", "2048",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", password,
                "-dname", "CN=127.0.0.1", "-validity", "30", "-ext", "SAN=ip:127.0.0.1")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        Files.delete(store);
        Files.delete(dir);
        // The default TLS provider: under Robolectric that is Conscrypt, beside which the JDK's own
        // TLS fails to start (its EC groups resolve to Conscrypt)
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String name = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
        boolean upload = name.startsWith("UploadFile/");
        Object answer;
        synchronized (this) {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer = error(0, "Only POST is served");
                } else if (upload) {
                    answer = uploadFile(name.split("/", -1), body);
                } else {
                    answer = answer(name, new String(body, StandardCharsets.UTF_8));
                }
            } catch (JSONException | RuntimeException e) {
                answer = errorOf(e);
            }
        }
        // JSON requests read the body of any answer; an upload fails only on an HTTP error code
        boolean failed = answer instanceof JSONObject && "Error".equals(((JSONObject) answer).optString("ResponseString"));
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(upload && failed ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String name, String body) throws JSONException {
        JSONObject request = new JSONObject(body);
        lastRequests.put(name, request);
        switch (name) {
            case "GetStatus":
                return ok();
            case "GetUser":
                return getUser(request);
            case "GetQueues":
                return new JSONObject().put("Queues", data.getJSONArray("Queues"));
            case "GetDevices":
                return page(request, data.getJSONArray("Devices"), "DeviceId", "Devices");
            case "GetProjects":
                return page(request, projects(), "ProjectId", "Projects");
            case "GetSubprojects":
                return subprojects(request.optString("projectId"));
            case "GetJobs":
                return getJobs(request);
            case "DeleteJobs":
                return deleteJobs(request);
            case "ReleaseJobs":
                return releaseJobs(request);
            default:
                return error(0, "Unknown request " + name);
        }
    }

    private JSONObject getUser(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("username"));
        if (user == null || !user.getString("Password").equals(request.optString("password"))) {
            return new JSONObject().put("Authenticated", false);
        }
        JSONObject answer = new JSONObject().put("Authenticated", true);
        for (String key : USER_KEYS) {
            answer.put(key, user.get(key));
        }
        return answer.put("Currency", data.getJSONObject("Currency"));
    }

    /** One page of the items whose name or id holds the pattern, case ignored. */
    private static JSONObject page(JSONObject request, JSONArray items, String idKey, String listKey) throws JSONException {
        String pattern = request.optString("pattern").toLowerCase(Locale.ROOT);
        int skip = Math.max(0, request.optInt("skip", 0));
        int limit = request.optInt("limit", 30);
        JSONArray page = new JSONArray();
        int total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("Name").toLowerCase(Locale.ROOT).contains(pattern)
                    || item.getString(idKey).toLowerCase(Locale.ROOT).contains(pattern)) {
                if (total >= skip && (limit <= 0 || page.length() < limit)) {
                    page.put(item);
                }
                total++;
            }
        }
        return new JSONObject().put("SearchId", request.optInt("searchId", 0)).put("Total", total)
                .put("Skip", skip).put(listKey, page);
    }

    private JSONArray projects() throws JSONException {
        JSONArray all = data.getJSONArray("Projects");
        JSONArray projects = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject project = all.getJSONObject(i);
            projects.put(new JSONObject()
                    .put("ProjectId", project.getString("ProjectId"))
                    .put("Name", project.getString("Name"))
                    .put("Description", project.getString("Description"))
                    .put("IsGlobal", project.getBoolean("IsGlobal"))
                    .put("HasSubprojects", project.getJSONArray("Subprojects").length() > 0));
        }
        return projects;
    }

    private Object subprojects(String projectId) throws JSONException {
        JSONArray all = data.getJSONArray("Projects");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ProjectId").equals(projectId)) {
                return all.getJSONObject(i).getJSONArray("Subprojects");
            }
        }
        return error(0, "Unknown project " + projectId);
    }

    private JSONObject getJobs(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("username"));
        if (user == null) {
            return error(1, "Unknown user");
        }
        JSONObject answer = new JSONObject().put("Jobs", user.getJSONArray("Jobs"));
        if (user.getBoolean("UseBalance")) {
            answer.put("Balance", user.getLong("Balance"));
        }
        if (user.getBoolean("UseQuota")) {
            answer.put("Quota", user.getJSONObject("Quota"));
        }
        return answer;
    }

    private JSONObject deleteJobs(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("username"));
        if (user == null) {
            return error(1, "Unknown user");
        }
        JSONArray toDelete = request.getJSONArray("mobileJobsToDelete");
        for (int i = 0; i < toDelete.length(); i++) {
            removeJob(user, toDelete.getJSONObject(i).getString("JobId"));
        }
        return ok();
    }

    private JSONObject releaseJobs(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("username"));
        if (user == null) {
            return error(1, "Unknown user");
        }
        JSONArray released = request.getJSONArray("jobsToRelease");
        if (user.getBoolean("ProjectsMandatory") && request.optString("projectId").isEmpty()) {
            return error(2, "A project is mandatory for " + user.getString("Username"));
        }
        long price = 0;
        for (int i = 0; i < released.length(); i++) {
            JSONObject release = released.getJSONObject(i);
            JSONObject job = job(user, release.getString("JobId"));
            if (job == null) {
                return error(0, "Unknown job " + release.getString("JobId"));
            }
            if (job.optBoolean("HasPrice", false)) {
                long each = job.optLong(release.optBoolean("Mono", false) ? "MonoPrice" : "ColorPrice", 0);
                price += each * release.optInt("Copies", job.optInt("Copies", 1));
            }
        }
        if (user.getBoolean("UseBalance")) {
            long balance = user.getLong("Balance");
            if (price > balance) {
                return error(5, "The price " + price + " passes the balance " + balance);
            }
            user.put("Balance", balance - price);
        }
        for (int i = 0; i < released.length(); i++) {
            JSONObject release = released.getJSONObject(i);
            if (!release.optBoolean("KeepJob", false)) {
                removeJob(user, release.getString("JobId"));
            }
        }
        return ok();
    }

    /** parts: "UploadFile", file name, user, queue oid, "android" (each URL-encoded). */
    private JSONObject uploadFile(String[] parts, byte[] body) throws JSONException {
        if (parts.length != 5 || !"android".equals(parts[4])) {
            return error(0, "Expected UploadFile/<file name>/<user>/<queue oid>/android");
        }
        String fileName = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        JSONObject user = user(URLDecoder.decode(parts[2], StandardCharsets.UTF_8));
        String queue = URLDecoder.decode(parts[3], StandardCharsets.UTF_8);
        if (user == null || !user.getBoolean("UploadingEnabled")) {
            return error(1, "Unknown user or uploading not enabled");
        }
        if (!hasQueue(queue)) {
            return error(0, "Unknown queue " + queue);
        }
        uploads.put(user.getString("Username") + "/" + fileName, body);
        uploadCount++;
        String submitted = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        user.getJSONArray("Jobs").put(new JSONObject()
                .put("JobId", "U-" + uploadCount)
                .put("DocumentName", fileName)
                .put("HasPrice", false)
                .put("Submitted", submitted)
                .put("Copies", 1));
        return ok();
    }

    private boolean hasQueue(String oid) throws JSONException {
        JSONArray queues = data.getJSONArray("Queues");
        for (int i = 0; i < queues.length(); i++) {
            if (queues.getJSONObject(i).getString("Oid").equals(oid)) {
                return true;
            }
        }
        return false;
    }

    /** The user of that name (case ignored), or null. */
    private JSONObject user(String username) {
        JSONArray users = data.optJSONArray("Users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null && user.optString("Username").equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject job(JSONObject user, String jobId) throws JSONException {
        JSONArray jobs = user.getJSONArray("Jobs");
        for (int i = 0; i < jobs.length(); i++) {
            if (jobs.getJSONObject(i).getString("JobId").equals(jobId)) {
                return jobs.getJSONObject(i);
            }
        }
        return null;
    }

    private static void removeJob(JSONObject user, String jobId) throws JSONException {
        JSONArray jobs = user.getJSONArray("Jobs");
        for (int i = jobs.length() - 1; i >= 0; i--) {
            if (jobs.getJSONObject(i).getString("JobId").equals(jobId)) {
                jobs.remove(i);
            }
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ResponseString", "OK");
    }

    private static JSONObject error(int code, String info) throws JSONException {
        return new JSONObject().put("ResponseString", "Error").put("ErrorCode", code).put("ErrorInfo", info);
    }

    private static JSONObject errorOf(Exception e) {
        try {
            return error(0, "Malformed request: " + e.getMessage());
        } catch (JSONException never) {
            throw new IllegalStateException(never);
        }
    }
}
