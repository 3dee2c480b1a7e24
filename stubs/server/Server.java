// Stand-in for the player app's back-office server (a standalone program, not part of the app).
// It answers the cloud API under /api/, the local-server and butler form-post API at the root, file
// downloads (Content-Length, byte ranges) and NTP, and announces itself over UDP, all from a data
// folder (see README.md beside this file). What the devices send is kept under <data>/received/.
// Start: stubs/server/run.sh [flags]  (java -cp <gson jar> Server.java --data <folder> ...)

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.swing.JEditorPane;

public class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    static final SecureRandom RANDOM = new SecureRandom();

    static File data;
    static String host = "127.0.0.1", base;
    static int port = 8090, udpPort = 8888, ntpPort = 123, mqttPort = 1883, announceEvery = 30, eventsPort = 443;
    static String eventsKeystore;
    static long clockOffsetMs = 0;
    static String announce = "server,butler";
    static final Map<String, String> loginSecrets = new ConcurrentHashMap<>();
    static final Map<String, Long> lastSeen = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String dataArg = "data";
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--data": dataArg = v; break;
                case "--host": host = v; break;
                case "--port": port = Integer.parseInt(v); break;
                case "--udp-port": udpPort = Integer.parseInt(v); break;
                case "--ntp-port": ntpPort = Integer.parseInt(v); break;
                case "--clock-offset-ms": clockOffsetMs = Long.parseLong(v); break;
                case "--mqtt-port": mqttPort = Integer.parseInt(v); break;
                case "--announce": announce = v; break;
                case "--announce-every": announceEvery = Integer.parseInt(v); break;
                case "--events-port": eventsPort = Integer.parseInt(v); break;
                case "--events-keystore": eventsKeystore = v; break;
                default: throw new IllegalArgumentException("unknown flag " + args[i]);
            }
        }
        data = new File(dataArg).getCanonicalFile();
        if (!new File(data, "settings.json").isFile())
            throw new IllegalArgumentException("no settings.json in data folder " + data);
        base = "http://" + host + ":" + port;
        started = now();

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 50);
        http.createContext("/", Server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("back-office stand-in at " + base + " (cloud API " + base + "/api/), data " + data);
        startNtp();
        startAnnouncer();
        startEvents();
    }

    // ---------------------------------------------------------------- ad-point events address (HTTPS)

    /**
     * The ad-point events address the app posts impressions to (its own host name, pointed here by the
     * run's hosts file): HTTPS with the keystore run.sh makes; rows are kept when the x-api-key header is
     * settings.json's eventsKey.
     */
    static void startEvents() {
        if (eventsKeystore == null || eventsPort <= 0) return;
        try {
            char[] pass = "changeit".toCharArray();
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = Files.newInputStream(new File(eventsKeystore).toPath())) { ks.load(in, pass); }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pass);
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName(host), eventsPort), 50);
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
            https.createContext("/", Server::event);
            https.start();
            System.out.println("events address stand-in at https://" + host + ":" + eventsPort + "/api/event");
        } catch (Exception e) {
            System.out.println("no events address stand-in on port " + eventsPort + ": " + e);
        }
    }

    static void event(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), key = ex.getRequestHeaders().getFirst("x-api-key");
        Reply r;
        if (!ex.getRequestMethod().equals("POST") || !path.equals("/api/event")) {
            r = new Reply(404, "not found");
        } else if (key == null || !key.equals(str(settings(), "eventsKey"))) {
            r = new Reply(403, "wrong key");
        } else {
            JsonElement rows = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            writeJson(new File(data, "received/events/" + stamp() + ".json"), rows);
            r = new Reply(201, "{\"received\": " + (rows.isJsonArray() ? rows.getAsJsonArray().size() : 1) + "}");
        }
        System.out.println("POST(events) " + path + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    // ---------------------------------------------------------------- HTTP dispatch

    static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Reply(int code, String text) { this.code = code; this.body = text.getBytes(StandardCharsets.UTF_8); }
    }

    static Reply json(Object o) { return new Reply(200, o instanceof String ? (String) o : GSON.toJson(o)); }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Reply r;
        try {
            if (path.startsWith("/files/") || path.startsWith("/Versions/Android/")) {
                serveFile(ex, path);
                return;
            } else if (path.startsWith("/login-token/")) {
                r = qrApprove(path.substring(13), form(ex));
            } else if (!method.equals("POST")) {
                r = new Reply(405, "POST expected");
            } else if (path.startsWith("/api/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                r = cloud(path.substring(5), req.isJsonObject() ? req.getAsJsonObject() : new JsonObject());
            } else {
                r = local(path.substring(1), form(ex));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, String.valueOf(e));
        }
        System.out.println(method + " " + path + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    /** Cloud API: the raw body is the request JSON. */
    static Reply cloud(String name, JsonObject q) throws Exception {
        switch (name) {
            case "DeviceLogIn": return json(login(q));
            case "GetDevicesWithDetails": return json(devices(str(q, "BranchID")));
            case "GetDefaultPrefs": {
                JsonObject o = new JsonObject();
                o.add("prefs", readJson("default-prefs.json", new JsonArray()));
                return json(o);
            }
            case "IntervalStatus": return json(intervalStatus(q));
            case "Synchronize": return json(synchronize(q, false));
            case "UpdateLastSyncedTimestamp": return json(updateLastSynced(q));
            case "IntervalData": return json(intervalData(q));
            case "CheckAppUpdates": return json(checkUpdates(q));
            case "ChangeClientPassword": return json(changePassword(q));
            case "GetOverlayFile": return json(getOverlayFile(q));
            case "DeleteOverlayFile": return json(deleteOverlayFile(q));
            case "UploadScreenshot": return json(uploadScreenshot(q));
            case "UploadFiles": return json(uploadFiles(q));
            case "issueLoginToken": return json(issueLoginToken());
            case "reportCommandResult": {
                appendLine(deviceDir(str(q, "branchId"), str(q, "deviceId")), "command-results.log", q);
                return json(true);
            }
            // Licence server: it never grants a licence.
            case "GetTvAdvisorLicenses": {
                JsonObject o = new JsonObject();
                o.addProperty("Result", findUser(str(q, "UserName"), str(q, "Password")) == null ? "WRONG_CREDENTIALS" : "OK");
                o.add("LicenseList", new JsonArray());
                return json(o);
            }
            case "ActivateTvAdvisorLicense": return json(false);
            case "CheckPairMeBtnForRegister": {
                JsonObject o = new JsonObject();
                o.addProperty("Result", 0); // 0 = not licensed
                o.add("ButtonID", JsonNull.INSTANCE);
                return json(o);
            }
            case "RegisterPairMeButtons": {
                writeJson(new File(deviceDir(str(q, "BranchID"), str(q, "DeviceID")), "pairme-buttons.json"), q);
                JsonObject o = new JsonObject();
                o.addProperty("Result", "OK");
                return json(o);
            }
            default: return new Reply(404, "unknown endpoint " + name);
        }
    }

    /** Local-server and butler API: URL-encoded form, request JSON in "data", a token unless noToken=true. */
    static Reply local(String name, Map<String, String> f) throws Exception {
        if (name.equals("ping")) return new Reply(200, "IamAlive");
        String branch = null;
        if (!"true".equals(f.get("noToken"))) {
            branch = tokenBranch(f.get("token"));
            if (branch == null) return new Reply(403, "bad token");
        }
        JsonObject q = f.containsKey("data") && f.get("data").trim().startsWith("{")
                ? JsonParser.parseString(f.get("data")).getAsJsonObject() : new JsonObject();
        switch (name) {
            case "deviceLogin": return json(login(q));
        }
        if (branch == null) return new Reply(403, "token expected");
        switch (name) {
            case "getServerStatus": {
                long now = System.currentTimeMillis();
                lastSeen.values().removeIf(t -> now - t > 5 * 60_000);
                JsonObject o = new JsonObject();
                o.addProperty("ip", base);
                o.addProperty("numOfConnectedClients", lastSeen.size());
                return json(o);
            }
            case "getDevicesWithDetails": return json(devices(str(q, "BranchID")));
            case "intervalStatus": return json(intervalStatus(q));
            case "intervalData": return json(intervalData(q));
            case "synchronize": return json(synchronize(q, true));
            case "updateLastSyncedTimestamp": return json(updateLastSynced(q));
            case "changeClientPassword": return json(changePassword(q));
            case "checkUpdates": return json(checkUpdates(q));
            case "getMediaState": {
                boolean all = true;
                for (JsonElement p : JsonParser.parseString(f.getOrDefault("_MediaPathsJson", "[]")).getAsJsonArray())
                    all &= p.isJsonPrimitive() && resolveUrl(p.getAsString()) != null;
                return json(GSON.toJson(all ? "FILES_EXIST" : "RETRY_2_TIMES"));
            }
            case "getVersionState": {
                JsonObject u = JsonParser.parseString(f.getOrDefault("_CheckUpdateResponse", "{}")).getAsJsonObject();
                String lib = str(u, "_LibraryPath");
                return json(GSON.toJson(lib != null && servedBytes("app/" + lib) != null ? "FILES_EXIST" : "RETRY_2_TIMES"));
            }
            // Butler
            case "requestAllPmBos": {
                String dev = str(q, "_deviceID");
                JsonObject o = new JsonObject();
                o.addProperty("_deviceID", dev);
                o.addProperty("_branchID", branch);
                o.add("_MyOperations", perDevice(branch, "operations.json", dev));
                return json(o);
            }
            case "sendStatus": {
                String s = f.getOrDefault("data", "");
                JsonElement status = s.startsWith("@Status") ? parseOrString(s.substring(7)) : new JsonPrimitive(s);
                String dev = status.isJsonObject() ? str(status.getAsJsonObject(), "_DeviceID") : null;
                if (dev != null) lastSeen.put(dev, System.currentTimeMillis());
                JsonObject line = new JsonObject();
                line.add("status", status);
                appendLine(deviceDir(branch, dev), "butler-status.log", line);
                return new Reply(200, "true");
            }
            default: return new Reply(404, "unknown endpoint " + name);
        }
    }

    // ---------------------------------------------------------------- users and devices

    /** A wrong user name or password gives a user without _ID. */
    static JsonObject login(JsonObject q) throws Exception {
        JsonObject u = findUser(str(q, "UserName"), str(q, "Password"));
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("_UserName", str(q, "UserName"));
            return o;
        }
        for (Map.Entry<String, JsonElement> e : u.entrySet())
            if (e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue());
        o.addProperty("_UserName", str(u, "UserName"));
        o.addProperty("_Password", encrypt(str(u, "Password"), passwordKey()));
        if (str(u, "Potato") != null) {
            o.addProperty("_Potato", encrypt(str(u, "Potato"), passwordKey()));
            o.addProperty("_PotatoVersion", u.has("PotatoVersion") ? str(u, "PotatoVersion") : "1");
        }
        return o;
    }

    /** The user whose plain password encrypts to what the app sent, or null. */
    static JsonObject findUser(String name, String encryptedPassword) throws Exception {
        for (JsonElement e : readJson("users.json", new JsonArray()).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (name != null && name.equalsIgnoreCase(str(u, "UserName"))
                    && encrypt(str(u, "Password"), passwordKey()).equals(encryptedPassword))
                return u;
        }
        return null;
    }

    static boolean changePassword(JsonObject q) throws Exception {
        synchronized (Server.class) {
            JsonObject u = findUser(str(q, "UserName"), str(q, "OldPassword"));
            String newPass = str(q, "NewPassword");
            if (u == null || newPass == null) return false;
            u.addProperty("Password", decrypt(newPass, passwordKey(), new byte[16]));
            JsonArray all = readJson("users.json", new JsonArray()).getAsJsonArray();
            for (int i = 0; i < all.size(); i++)
                if (str(all.get(i).getAsJsonObject(), "UserName").equalsIgnoreCase(str(u, "UserName"))) all.set(i, u);
            writeJson(new File(data, "users.json"), all);
            return true;
        }
    }

    static JsonObject devices(String branch) {
        JsonObject d = branchJson(branch, "devices.json");
        for (String k : new String[]{"_Devices", "_PairedDevices"})
            if (!d.has(k)) d.add(k, new JsonArray());
        return d;
    }

    static JsonObject findDevice(String branch, String list, String key, String id) {
        for (JsonElement e : devices(branch).getAsJsonArray(list)) {
            JsonObject d = e.getAsJsonObject();
            if (id != null && id.equalsIgnoreCase(str(d, key))) return d;
        }
        return null;
    }

    // ---------------------------------------------------------------- interval status, sync

    static JsonObject intervalStatus(JsonObject q) throws Exception {
        String branch = str(q, "BranchID"), dev = str(q, "DeviceID");
        JsonObject s = settings();
        // a device's own settings (device-settings.json: {"<DeviceID>": {...}}) replace the shared ones
        JsonObject own = branchJson(branch, "device-settings.json");
        for (Map.Entry<String, JsonElement> e : own.entrySet())
            if (e.getKey().equalsIgnoreCase(String.valueOf(dev))) e.getValue().getAsJsonObject().entrySet().forEach(k -> s.add(k.getKey(), k.getValue()));
        if (dev != null) lastSeen.put(dev, System.currentTimeMillis());
        writeJson(new File(deviceDir(branch, dev), "interval-status.json"), q);

        JsonObject o = new JsonObject();
        o.addProperty("ServerTime", String.valueOf(now()));
        o.addProperty("_dInterval", str(s, "interval"));
        o.addProperty("_SyncPolicy", s.has("syncPolicy") ? str(s, "syncPolicy") : "0");
        o.addProperty("_UpdatePolicy", s.has("updatePolicy") ? str(s, "updatePolicy") : "0");
        JsonObject v = readJson("app/version.json", new JsonObject()).getAsJsonObject();
        o.addProperty("_AppLastVersion", v.has("_AppCode") ? v.get("_AppCode").getAsInt() : 0);
        String change = String.valueOf(changeTime(branch, dev));
        o.addProperty("_LastChangeTimestampToSync", change);
        o.addProperty("_HasToSync", !change.equals(str(q, "LastSyncedTimestamp")));
        JsonArray paths = new JsonArray();
        for (JsonObject c : campaigns(branch, dev, false))
            for (JsonElement pl : c.getAsJsonArray("Playlists"))
                for (JsonElement it : pl.getAsJsonObject().getAsJsonArray("PlaylistItems"))
                    if (it.getAsJsonObject().has("Hash")) paths.add(it.getAsJsonObject().get("Path"));
        o.add("_MediaPaths", paths);

        File hours = new File(data, "branches/" + branch + "/store-hours.json");
        o.addProperty("_HasStoreHours", hours.isFile());
        if (hours.isFile()) o.addProperty("_MyStoreHours", GSON.toJson(JsonParser.parseString(timed(Files.readString(hours.toPath())))));

        o.add("_ButlerOperations", perDevice(branch, "operations.json", dev));
        o.add("serverPrefs", newPrefs(perDevice(branch, "prefs.json", dev), q.get("myPrefs")));
        o.addProperty("Commands", s.has("commands") && s.get("commands").getAsBoolean());
        o.addProperty("NtpServers", s.has("ntpServers") ? GSON.toJson(s.get("ntpServers")) : "");
        for (String b : new String[]{"LogProofOfPlay", "LogTryMeSessions", "IntervalScreenshot"})
            o.addProperty(b, s.has(b) && s.get(b).getAsBoolean());
        for (String k : new String[]{"IntervalDataPrefsJson", "DeviceStateLogPrefsJson"})
            if (s.has(k)) o.addProperty(k, GSON.toJson(s.get(k)));
        if (s.has("batteryTempMax")) o.addProperty("_BatteryTempMax", str(s, "batteryTempMax"));

        JsonObject device = findDevice(branch, "_Devices", "_ID", dev);
        if (device != null && device.has("_SpotName") && device.has("_PositionNo")) {
            o.addProperty("_Spot", str(device, "_SpotName"));
            o.addProperty("_Position", str(device, "_PositionNo"));
        }
        // The product paired to this device in the data; a pairing the data no longer has is undone.
        JsonObject product = findDevice(branch, "_PairedDevices", "_PairedID", dev);
        String had = str(q, "PairedDeviceID");
        if (product != null && !str(product, "_ID").equalsIgnoreCase(String.valueOf(had))) {
            o.add("_NewProduct", product);
        } else if (product == null && had != null && !had.isEmpty()) {
            JsonObject unpair = new JsonObject();
            unpair.addProperty("_ID", had);
            unpair.addProperty("_PositionNo", -1);
            o.add("_NewProduct", unpair);
        }
        return o;
    }

    static JsonObject synchronize(JsonObject q, boolean local) throws Exception {
        String branch = str(q, "BranchID"), dev = str(q, "DeviceID");
        JsonObject device = findDevice(branch, "_Devices", "_ID", dev);
        if (device != null && "0".equals(str(device, "_SchemaVersion"))) return legacySync(branch, dev);
        JsonObject d = new JsonObject();
        JsonArray cs = new JsonArray(), overlays = new JsonArray();
        for (JsonObject c : campaigns(branch, dev, local)) {
            cs.add(c);
            JsonObject ov = overlay(str(c, "ID"));
            if (ov != null) overlays.add(ov);
        }
        d.add("_Campaigns", cs);
        d.add("_ButtonIcons", new JsonArray());
        d.add("_Overlays", overlays);
        JsonObject s = settings();
        if (s.has("dataJs")) d.add("_DataJs", s.get("dataJs"));
        JsonObject o = new JsonObject();
        o.addProperty("SchemaVersion", 1);
        o.add("data", d);
        return o;
    }

    /**
     * The old schema (SchemaVersion 0) for a device marked "_SchemaVersion": 0 in devices.json: the first of its
     * campaigns with a content.json is the content ("Content_" on the device), its _Media items given the download
     * URL and hash of media/<_Name>; no default content, button icons, old campaigns or overlays.
     */
    static JsonObject legacySync(String branch, String dev) throws Exception {
        JsonObject content = new JsonObject();
        for (String id : campaignIds(branch, dev)) {
            File f = new File(data, "campaigns/" + name(id) + "/content.json");
            if (!f.isFile()) continue;
            content = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
            JsonArray media = new JsonArray();
            for (JsonElement e : content.has("_Media") ? content.getAsJsonArray("_Media") : new JsonArray()) {
                JsonObject m = e.getAsJsonObject();
                if (!m.has("_Path")) {
                    if (!served(m, "campaigns/" + name(id) + "/media/" + str(m, "_Name"), "_Path", "_Hash")) continue;
                }
                media.add(m);
            }
            content.add("_Media", media);
            break;
        }
        if (!content.has("_Media")) content.add("_Media", new JsonArray());
        JsonObject defaults = new JsonObject();
        defaults.add("_TemplateFiles", new JsonArray());
        defaults.addProperty("_JsData", "");
        JsonObject d = new JsonObject();
        d.add("_DefaultContent", defaults);
        d.add("_Content", content);
        for (String k : new String[]{"_ButtonIcons", "_Campaigns", "_Overlays"}) d.add(k, new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("SchemaVersion", 0);
        o.add("oldDeviceData", d);
        return o;
    }

    static boolean updateLastSynced(JsonObject q) throws IOException {
        File f = new File(deviceDir(str(q, "BranchID"), str(q, "DeviceID")), "last-synced.txt");
        Files.writeString(f.toPath(), String.valueOf(str(q, "LastSyncedTimestamp")));
        return true;
    }

    /** The campaign ids assigned to a device: the "*" list and its own list in campaigns.json. */
    static List<String> campaignIds(String branch, String dev) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : perDevice(branch, "campaigns.json", dev))
            if (!ids.contains(e.getAsString())) ids.add(e.getAsString());
        return ids;
    }

    /** The data's change time for a device: the newest file of its campaigns and assignments. */
    static long changeTime(String branch, String dev) {
        long t = Math.max(new File(data, "campaigns").lastModified(), new File(data, "branches/" + branch + "/campaigns.json").lastModified());
        for (String id : campaignIds(branch, dev)) t = Math.max(t, newest(new File(data, "campaigns/" + id)));
        return t;
    }

    static long newest(File f) {
        long t = f.lastModified();
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) t = Math.max(t, newest(k));
        return t;
    }

    /**
     * A campaign from campaigns/<id>/campaign.json, completed the way the app stores it: ids filled in
     * downwards, media items given the download URL and hash of media/<Name> (an Html item's zip is made
     * from the folder media/<Name without .zip>). Items whose file is missing are left out.
     */
    static List<JsonObject> campaigns(String branch, String dev, boolean local) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (String id : campaignIds(branch, dev)) {
            File dir = safeFile(new File(data, "campaigns"), id);
            if (dir != null && new File(dir, "content.json").isFile()) continue; // old-schema content: legacySync
            if (dir == null || !new File(dir, "campaign.json").isFile()) {
                System.out.println("campaign " + id + " assigned but missing");
                continue;
            }
            JsonObject c = JsonParser.parseString(timed(Files.readString(new File(dir, "campaign.json").toPath()))).getAsJsonObject();
            c.addProperty("ID", id);
            if (!c.has("ContentSettings")) c.add("ContentSettings", new JsonObject());
            c.getAsJsonObject("ContentSettings").addProperty("_CampaignID", id);
            for (String k : new String[]{"Pages", "PageTriggers", "Playlists"})
                if (!c.has(k)) c.add(k, new JsonArray());
            for (JsonElement p : c.getAsJsonArray("Pages"))
                if (!p.getAsJsonObject().has("CampaignID")) p.getAsJsonObject().addProperty("CampaignID", id);
            for (JsonElement pe : c.getAsJsonArray("Playlists")) {
                JsonObject pl = pe.getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement ie : pl.has("PlaylistItems") ? pl.getAsJsonArray("PlaylistItems") : new JsonArray()) {
                    JsonObject it = ie.getAsJsonObject();
                    if (!it.has("PlaylistID")) it.addProperty("PlaylistID", str(pl, "ID"));
                    String type = str(it, "Type");
                    if (!it.has("Path") && List.of("Video", "Image", "Sound", "Html").contains(type)) {
                        if (!served(it, "campaigns/" + id + "/media/" + str(it, "Name"), "Path", "Hash")) continue;
                    }
                    if (local) for (String k : new String[]{"StartDate", "FinishDate"}) it.add(k, calendar(it.get(k)));
                    items.add(it);
                }
                pl.add("PlaylistItems", items);
            }
            if (c.has("Apps")) for (JsonElement ae : c.getAsJsonArray("Apps")) // app files: media/<_LocalPath less "apps/">
                for (String k : new String[]{"AppTemplateFiles", "AppPacketObjects", "AppPacketFiles"})
                    for (JsonElement fe : ae.getAsJsonObject().has(k) ? ae.getAsJsonObject().getAsJsonArray(k) : new JsonArray()) {
                        JsonObject f = fe.getAsJsonObject();
                        if (f.has("_Value") || !f.has("isFile") || !f.get("isFile").getAsBoolean()) continue;
                        served(f, "campaigns/" + id + "/media/" + str(f, "_LocalPath").replaceFirst("^apps/", ""), "_Value", "_Hash");
                    }
            out.add(c);
        }
        return out;
    }

    /** campaigns/<id>/overlay.json as a CntOverlay: Type "0" an image media/<File>, "1" an html folder media/<File>. */
    static JsonObject overlay(String id) throws Exception {
        File f = new File(data, "campaigns/" + id + "/overlay.json");
        if (!f.isFile()) return null;
        JsonObject o = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
        String rel = "campaigns/" + id + "/media/" + str(o, "File");
        o.remove("File");
        if (!o.has("ID")) o.addProperty("ID", id + "-overlay");
        o.addProperty("CampaignID", id);
        File src = new File(data, rel);
        o.addProperty("ChangeTimestamp", String.valueOf(Math.max(newest(src), f.lastModified())));
        if ("1".equals(str(o, "Type"))) {
            o.addProperty("Path", fileUrl(rel));
        } else {
            byte[] bytes = fileBytes(rel);
            if (bytes == null) return null;
            o.addProperty("Path", fileUrl(rel));
            o.addProperty("Hash", hash(bytes));
        }
        return o;
    }

    /** Gson's own form of a Calendar, which the app's plain Gson reads on the local path. */
    static JsonElement calendar(JsonElement v) throws Exception {
        if (v == null || !v.isJsonPrimitive()) return v == null ? JsonNull.INSTANCE : v;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(v.getAsString()));
        return GSON.toJsonTree(c);
    }

    // ---------------------------------------------------------------- uploads, updates, overlays

    static JsonObject intervalData(JsonObject q) throws IOException {
        JsonObject copy = q.deepCopy();
        for (Map.Entry<String, JsonElement> e : q.entrySet())
            if (e.getKey().endsWith("Json") && e.getValue().isJsonPrimitive()) copy.add(e.getKey(), parseOrString(e.getValue().getAsString()));
        File dir = new File(deviceDir(str(q, "BranchID"), str(q, "DeviceID")), "interval-data");
        dir.mkdirs();
        writeJson(new File(dir, stamp() + ".json"), copy);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_DeviceStateLogUpdated", "_TryMeSessionsUpdated", "_CountMeExtDevUpdated",
                "_ProofOfPlaysUpdated", "_CountMeUpdated", "_QuestResultsUpdated", "_CrashReportsUpdated"})
            o.addProperty(k, true);
        return o;
    }

    static JsonObject checkUpdates(JsonObject q) {
        JsonObject v = readJson("app/version.json", new JsonObject()).getAsJsonObject();
        int code = v.has("_AppCode") ? v.get("_AppCode").getAsInt() : 0;
        String file = str(v, "File");
        JsonObject o = new JsonObject();
        int have;
        try { have = Integer.parseInt(str(q, "VersionCode")); } catch (Exception e) { have = Integer.MAX_VALUE; }
        boolean newer = code > have && file != null && safeFile(new File(data, "app"), file) != null;
        o.addProperty("_HasUpdates", newer);
        if (newer) {
            o.addProperty("_AppCode", code);
            o.addProperty("_UpdatePath", fileUrl("app/" + file));
            o.addProperty("_LibraryPath", file);
        }
        return o;
    }

    static JsonObject uploadScreenshot(JsonObject q) throws IOException {
        JsonObject file = q.getAsJsonObject("File");
        File dir = new File(deviceDir(str(q, "BranchID"), str(q, "DeviceID")), "screenshots");
        dir.mkdirs();
        Files.write(new File(dir, q.get("Timestamp").getAsLong() + "_" + new File(str(file, "Name")).getName()).toPath(),
                Base64.getMimeDecoder().decode(str(file, "Base64ByteArray")));
        JsonObject o = new JsonObject();
        o.addProperty("Succedded", true);
        return o;
    }

    static boolean uploadFiles(JsonObject q) throws IOException {
        JsonObject file = q.getAsJsonObject("File");
        File dir = new File(data, "received/" + name(str(q, "BranchID")) + "/uploads/" + name(str(q, "FolderName")));
        dir.mkdirs();
        Files.write(new File(dir, new File(str(file, "Name")).getName()).toPath(), Base64.getMimeDecoder().decode(str(file, "Base64ByteArray")));
        return true;
    }

    /** Html overlays: the campaign's overlay folder drawn into a PNG of the asked size. */
    static JsonObject getOverlayFile(JsonObject q) throws Exception {
        JsonArray paths = new JsonArray();
        boolean ok = true;
        File dir = new File(deviceDir(str(q, "BranchID"), str(q, "DeviceID")), "overlays");
        dir.mkdirs();
        for (JsonElement e : q.has("overlays") ? q.getAsJsonArray("overlays") : new JsonArray()) {
            JsonObject r = e.getAsJsonObject();
            String id = str(r, "CampaigID");
            File def = new File(data, "campaigns/" + name(id) + "/overlay.json");
            if (!def.isFile()) { ok = false; continue; }
            JsonObject ov = JsonParser.parseString(Files.readString(def.toPath())).getAsJsonObject();
            File page = new File(data, "campaigns/" + name(id) + "/media/" + str(ov, "File") + "/"
                    + (r.has("HtmlStartPage") && !r.get("HtmlStartPage").isJsonNull() ? str(r, "HtmlStartPage") : str(ov, "HtmlStartPage")));
            File png = new File(dir, name(id) + ".png");
            render(page, Integer.parseInt(str(r, "Width")), Integer.parseInt(str(r, "Height")), png);
            JsonObject p = new JsonObject();
            p.addProperty("CampaigID", id);
            p.addProperty("ContentName", str(r, "ContentName"));
            p.addProperty("Path", fileUrl(data.toPath().relativize(png.toPath()).toString()));
            paths.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.add("overlayPaths", paths);
        return o;
    }

    static boolean deleteOverlayFile(JsonObject q) {
        File dir = new File(deviceDir(str(q, "BranchID"), str(q, "DeviceID")), "overlays");
        for (JsonElement e : q.has("overlays") ? q.getAsJsonArray("overlays") : new JsonArray())
            new File(dir, name(str(e.getAsJsonObject(), "CampaigID")) + ".png").delete();
        return true;
    }

    static void render(File html, int w, int h, File png) throws Exception {
        JEditorPane pane = new JEditorPane();
        pane.setContentType("text/html");
        pane.setPage(html.toURI().toURL());
        for (int i = 0; i < 50 && pane.getDocument().getLength() == 0; i++) Thread.sleep(20);
        pane.setSize(w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        pane.paint(g);
        g.dispose();
        ImageIO.write(img, "png", png);
    }

    // ---------------------------------------------------------------- QR login and MQTT

    static JsonObject issueLoginToken() {
        String token = hex(12), secret = hex(16);
        loginSecrets.put(token, secret);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("secret", secret);
        return o;
    }

    /**
     * What scanning the QR code does (its text is UrlForQr + token): GET/POST /login-token/<token>?user=..&device=..
     * publishes that user's login, encrypted with the token's secret, on client/pme/login-token/<token>.
     */
    static Reply qrApprove(String token, Map<String, String> f) throws Exception {
        String secret = loginSecrets.get(token);
        if (secret == null) return new Reply(404, "unknown login token");
        JsonObject user = null;
        for (JsonElement e : readJson("users.json", new JsonArray()).getAsJsonArray())
            if (str(e.getAsJsonObject(), "UserName").equalsIgnoreCase(f.getOrDefault("user", ""))) user = e.getAsJsonObject();
        if (user == null) return new Reply(404, "unknown user");
        JsonObject plain = new JsonObject();
        plain.addProperty("username", str(user, "UserName"));
        plain.addProperty("password", str(user, "Password"));
        plain.addProperty("deviceID", f.get("device"));
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        JsonObject d = new JsonObject();
        d.addProperty("encrypted", Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, secret, iv)
                .doFinal(GSON.toJson(plain).getBytes(StandardCharsets.UTF_8))));
        d.addProperty("iv", Base64.getEncoder().encodeToString(iv));
        JsonObject m = new JsonObject();
        m.addProperty("id", "qr-" + token);
        m.addProperty("timestamp", String.valueOf(now()));
        m.add("data", d);
        m.addProperty("shouldReport", true);
        mqttPublish("client/pme/login-token/" + token, GSON.toJson(m));
        loginSecrets.remove(token);
        return new Reply(200, "published");
    }

    /** One QoS 0 MQTT 3.1.1 publish to the broker's plain TCP listener. */
    static void mqttPublish(String topic, String payload) throws IOException {
        try (Socket s = new Socket("127.0.0.1", mqttPort)) {
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream v = new ByteArrayOutputStream();
            v.write(new byte[]{0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 60});
            mqttString(v, "backoffice-" + hex(4));
            mqttPacket(out, 0x10, v.toByteArray());
            byte[] ack = new byte[4];
            new DataInputStream(s.getInputStream()).readFully(ack);
            if (ack[0] != 0x20 || ack[3] != 0) throw new IOException("MQTT connect refused: " + ack[3]);
            v.reset();
            mqttString(v, topic);
            v.write(payload.getBytes(StandardCharsets.UTF_8));
            mqttPacket(out, 0x30, v.toByteArray());
            mqttPacket(out, 0xE0, new byte[0]);
        }
    }

    static void mqttString(ByteArrayOutputStream v, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        v.write(b.length >> 8);
        v.write(b.length & 0xFF);
        v.writeBytes(b);
    }

    static void mqttPacket(OutputStream out, int type, byte[] body) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(type);
        int n = body.length;
        do { int b = n % 128; n /= 128; p.write(n > 0 ? b | 128 : b); } while (n > 0);
        p.writeBytes(body);
        out.write(p.toByteArray());
        out.flush();
    }

    // ---------------------------------------------------------------- files

    /** GET of a media/APK/overlay file with Content-Length and byte ranges; never gzipped. */
    static void serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.startsWith("/Versions/Android/") ? "app/" + path.substring(18) : path.substring(7);
        byte[] bytes = servedBytes(rel);
        int code;
        long len = bytes == null ? 0 : bytes.length, from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (bytes == null) {
            code = 404;
        } else if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            from = p[0].isEmpty() ? Math.max(0, len - Long.parseLong(p[1])) : Long.parseLong(p[0]);
            if (!p[0].isEmpty() && !p[1].isEmpty()) to = Math.min(to, Long.parseLong(p[1]));
            code = from >= len || from > to ? 416 : 206;
            ex.getResponseHeaders().set("Content-Range", code == 416 ? "bytes */" + len : "bytes " + from + "-" + to + "/" + len);
        } else {
            code = 200;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(rel));
        System.out.println(ex.getRequestMethod() + " " + path + (range != null ? " " + range : "") + " -> " + code);
        long n = code == 200 || code == 206 ? to - from + 1 : 0;
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
        ex.sendResponseHeaders(code, head || n == 0 ? -1 : n);
        try (OutputStream os = ex.getResponseBody()) { if (!head && n > 0) os.write(bytes, (int) from, (int) n); }
    }

    /** The bytes of a file that may be downloaded: campaign media, the APK, rendered overlays. */
    static byte[] servedBytes(String rel) throws IOException {
        rel = java.nio.file.Paths.get(rel).normalize().toString().replace(File.separatorChar, '/');
        return rel.matches("campaigns/[^/]+/media/.+") || rel.startsWith("app/") || rel.matches("received/[^/]+/[^/]+/overlays/[^/]+")
                ? fileBytes(rel) : null;
    }

    /** A file under the data folder, or for a missing "x.zip" the zip of the folder "x"; null if neither. */
    /** Gives o the download address and hash of the data file rel under the keys named; false (and a log line) when it is missing. */
    static boolean served(JsonObject o, String rel, String urlKey, String hashKey) throws Exception {
        byte[] bytes = fileBytes(rel);
        if (bytes == null) {
            System.out.println("no file " + rel + ", left out");
            return false;
        }
        o.addProperty(urlKey, fileUrl(rel));
        o.addProperty(hashKey, hash(bytes));
        return true;
    }

    static byte[] fileBytes(String rel) throws IOException {
        File f = safeFile(data, rel);
        if (f != null && f.isFile()) return Files.readAllBytes(f.toPath());
        File dir = rel.endsWith(".zip") ? safeFile(data, rel.substring(0, rel.length() - 4)) : null;
        if (dir == null || !dir.isDirectory()) return null;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            zipInto(z, dir, "");
        }
        return b.toByteArray();
    }

    static void zipInto(ZipOutputStream z, File dir, String prefix) throws IOException {
        File[] kids = dir.listFiles();
        java.util.Arrays.sort(kids);
        for (File k : kids) {
            if (k.isDirectory()) { zipInto(z, k, prefix + k.getName() + "/"); continue; }
            ZipEntry e = new ZipEntry(prefix + k.getName());
            e.setTime(315532800000L); // fixed, so the same folder always gives the same zip and hash
            z.putNextEntry(e);
            z.write(Files.readAllBytes(k.toPath()));
            z.closeEntry();
        }
    }

    /** The data file a URL of this server points at, or null. */
    static byte[] resolveUrl(String url) throws IOException {
        String prefix = base + "/files/";
        return url.startsWith(prefix) ? servedBytes(URLDecoder.decode(url.substring(prefix.length()), StandardCharsets.UTF_8)) : null;
    }

    static String fileUrl(String rel) {
        StringBuilder sb = new StringBuilder(base + "/files");
        for (String part : rel.replace(File.separatorChar, '/').split("/"))
            sb.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        return sb.toString();
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** The file for a relative path when it stays inside the folder, else null. */
    static File safeFile(File root, String rel) {
        try {
            File f = new File(root, rel).getCanonicalFile();
            return f.toPath().startsWith(root.toPath()) && f.exists() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The hash the app computes for a file (PmHelper.getFileHash): Base64 of its SHA-1. */
    static String hash(byte[] bytes) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
    }

    // ---------------------------------------------------------------- UDP: announcements and NTP

    static void startAnnouncer() {
        List<String> msgs = new ArrayList<>();
        if (announce.contains("server")) msgs.add("@PmServerAddress_" + base);
        if (announce.contains("butler")) msgs.add("@PmButlerAddress" + base);
        if (msgs.isEmpty()) return;
        Thread t = new Thread(() -> {
            try (DatagramSocket s = new DatagramSocket()) {
                while (true) {
                    for (String m : msgs) {
                        byte[] b = m.getBytes(StandardCharsets.UTF_8);
                        s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), udpPort));
                        Thread.sleep(500); // the app takes one datagram per socket, then reopens it
                    }
                    Thread.sleep(announceEvery * 1000L);
                }
            } catch (Exception e) {
                System.out.println("announcements stopped: " + e);
            }
        }, "announce");
        t.setDaemon(true);
        t.start();
        System.out.println("announcing " + msgs + " to 127.0.0.1:" + udpPort + " every " + announceEvery + " s");
    }

    /** SNTP server on 127.0.0.1 answering from this server's clock (system time + --clock-offset-ms). */
    static void startNtp() {
        DatagramSocket s;
        try {
            s = new DatagramSocket(ntpPort, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            System.out.println("NTP not started on port " + ntpPort + ": " + e);
            return;
        }
        Thread t = new Thread(() -> {
            byte[] in = new byte[512];
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(in, in.length);
                    s.receive(p);
                    long received = now();
                    if (p.getLength() < 48) continue;
                    byte[] out = new byte[48];
                    out[0] = (byte) ((in[0] & 0x38) | 4); // LI 0, the client's version, mode 4 (server)
                    out[1] = 1;                           // stratum 1: this clock is the reference
                    out[2] = in[2];
                    out[3] = (byte) -20;
                    System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, out, 12, 4);
                    ntpTime(out, 16, received);
                    System.arraycopy(in, 40, out, 24, 8);  // originate = the client's transmit time
                    ntpTime(out, 32, received);
                    ntpTime(out, 40, now());
                    s.send(new DatagramPacket(out, 48, p.getSocketAddress()));
                } catch (Exception e) {
                    System.out.println("NTP: " + e);
                }
            }
        }, "ntp");
        t.setDaemon(true);
        t.start();
        System.out.println("NTP on 127.0.0.1:" + ntpPort + ", clock offset " + clockOffsetMs + " ms");
    }

    static void ntpTime(byte[] b, int at, long ms) {
        long secs = ms / 1000 + 2208988800L, frac = (ms % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (secs >>> (24 - 8 * i));
            b[at + 4 + i] = (byte) (frac >>> (24 - 8 * i));
        }
    }

    static long now() { return System.currentTimeMillis() + clockOffsetMs; }

    static long started;

    /** "{+N:PATTERN}" in a data file: the stand-in's start time plus N minutes, as SimpleDateFormat PATTERN. */
    static String timed(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\\+(\\d+):([^}]+)}").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, new SimpleDateFormat(m.group(2)).format(new Date(started + Long.parseLong(m.group(1)) * 60_000)));
        return m.appendTail(out).toString();
    }

    // ---------------------------------------------------------------- crypto (as the app's EncryptionUtility)

    static String passwordKey() { return str(settings(), "passwordKey"); }

    static String encrypt(String plain, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, new byte[16]).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String enc, String key, byte[] iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(enc)), StandardCharsets.UTF_8);
    }

    /** AES-256/CBC/PKCS5Padding, the AES key being the SHA-256 of the key text. */
    static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        return c;
    }

    /** The branch of a local-server token (Base64 of date + CompanyID + "pm" + BranchID) if it names a known user's branch. */
    static String tokenBranch(String token) {
        if (token == null) return null;
        try {
            String t = new String(Base64.getMimeDecoder().decode(token));
            if (t.length() < 19) return null;
            String rest = t.substring(19);
            for (JsonElement e : readJson("users.json", new JsonArray()).getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                if (rest.equals(str(u, "_CompanyID") + "pm" + str(u, "_BranchID"))) return str(u, "_BranchID");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- data folder helpers

    static JsonObject settings() { return readJson("settings.json", new JsonObject()).getAsJsonObject(); }

    static JsonElement readJson(String rel, JsonElement dflt) {
        try {
            File f = new File(data, rel);
            return f.isFile() ? JsonParser.parseString(Files.readString(f.toPath())) : dflt;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject branchJson(String branch, String file) {
        JsonElement e = readJson("branches/" + name(branch) + "/" + file, new JsonObject());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A branch file of the form {"*": [...], "<deviceId>": [...]}: the "*" list followed by the device's own. */
    static JsonArray perDevice(String branch, String file, String dev) {
        JsonObject o = branchJson(branch, file);
        JsonArray a = new JsonArray();
        if (o.has("*")) a.addAll(o.getAsJsonArray("*"));
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (dev != null && e.getKey().equalsIgnoreCase(dev)) a.addAll(e.getValue().getAsJsonArray());
        return a;
    }

    /** The prefs new to a device: not in its myPrefs, or with a timestamp greater than the one it reported. */
    static JsonArray newPrefs(JsonArray prefs, JsonElement myPrefs) {
        Map<String, Long> held = new HashMap<>();
        if (myPrefs != null && myPrefs.isJsonArray())
            for (JsonElement e : myPrefs.getAsJsonArray())
                held.put(str(e.getAsJsonObject(), "key"), e.getAsJsonObject().get("timestamp").getAsLong());
        JsonArray a = new JsonArray();
        for (JsonElement e : prefs) {
            Long mine = held.get(str(e.getAsJsonObject(), "key"));
            if (mine == null || e.getAsJsonObject().get("timestamp").getAsLong() > mine) a.add(e);
        }
        return a;
    }

    static File deviceDir(String branch, String dev) {
        File d = new File(data, "received/" + name(branch) + "/" + name(dev));
        d.mkdirs();
        return d;
    }

    /** An id used as a file name: path characters removed. */
    static String name(String id) {
        return id == null || id.isEmpty() ? "unknown" : id.replaceAll("[/\\\\:]", "_").replaceAll("^\\.+", "_");
    }

    static void writeJson(File f, JsonElement e) throws IOException {
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), PRETTY.toJson(e) + "\n");
    }

    static synchronized void appendLine(File dir, String file, JsonObject o) throws IOException {
        JsonObject line = new JsonObject();
        line.addProperty("received", stamp());
        for (Map.Entry<String, JsonElement> e : o.entrySet()) line.add(e.getKey(), e.getValue());
        dir.mkdirs();
        Files.writeString(new File(dir, file).toPath(), GSON.toJson(line) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static JsonElement parseOrString(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (Exception e) {
            return new JsonPrimitive(s);
        }
    }

    static String stamp() { return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()); }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            m.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
