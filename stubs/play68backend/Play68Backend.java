package play68backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's backend (the Play68 server): a small HTTP server on this machine that
 * serves the calls of Play68Request and SaveData from memory. Every route takes a form-encoded
 * POST and answers 200 with the body the SDK parses:
 * <ul>
 * <li>upgrade (pkg, version_code): "force", "tips" or "none" against the latest version;</li>
 * <li>upgrade_v2 (country): {"version":"n","update":"0|1"};</li>
 * <li>data/set (app_id, uid, ver_code, data, force): cloud data per app id and user. The client
 * sends ver_code -1 while it knows no version. Codes: 98 when it sends -1 and the server already
 * holds data (it learns the server's ver_code and sends again); 99 when its ver_code is not newer
 * than the server's and force is not "yes" (it learns the server's ver_code); otherwise 0: the
 * keys are stored, ver_code becomes max(sent, old + 1) and the saved keys are listed;</li>
 * <li>data/get (app_id, uid, keys: a JSON array or "all"): {"code":0,"data":"{...}"} with the
 * stored values of those keys;</li>
 * <li>user/union (id, name, photo, pkg, device_id, login_type): a stable open_id per login type
 * and id, with the name and avatar given;</li>
 * <li>user/token (token, uid, name, pkg): keeps the push token of the user.</li>
 * </ul>
 */
public class Play68Backend {
    private final HttpServer mServer;
    private volatile int mLatestVersion = 0;
    private volatile boolean mForce = false;
    private final Map<String, Map<String, String>> mData = new HashMap<>();
    private final Map<String, Integer> mVerCodes = new HashMap<>();
    private final Map<String, String> mOpenIds = new HashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private int mUnionErrorCode = 0;
    private String mUnionErrorMsg;

    private Play68Backend(HttpServer server) {
        mServer = server;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static Play68Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final Play68Backend backend = new Play68Backend(server);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public void setLatestVersion(int versionCode, boolean force) {
        mLatestVersion = versionCode;
        mForce = force;
    }

    /** Saved push tokens: uid -> token. */
    public Map<String, String> tokens() {
        return mTokens;
    }

    /** Makes the next union call fail with this code and message. */
    public synchronized void setUnionError(int code, String msg) {
        mUnionErrorCode = code;
        mUnionErrorMsg = msg;
    }

    /** The stored value of a key of a user's cloud data, or null. */
    public synchronized String data(String appId, String uid, String key) {
        Map<String, String> data = mData.get(appId + "/" + uid);
        return data == null ? null : data.get(key);
    }

    /** Stores a value for a user as another device would: the user's ver_code goes up by one. */
    public synchronized void putData(String appId, String uid, String key, String value) {
        String user = appId + "/" + uid;
        if (!mData.containsKey(user)) mData.put(user, new HashMap<String, String>());
        mData.get(user).put(key, value);
        mVerCodes.put(user, verCode(user) + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(exchange.getRequestBody());
        String body;
        int status = 200;
        try {
            if (path.equals("upgrade")) {
                body = upgrade(params);
            } else if (path.equals("upgrade_v2")) {
                body = "{\"version\":\"" + mLatestVersion + "\",\"update\":\"" + (mForce ? 1 : 0) + "\"}";
            } else if (path.equals("data/set")) {
                body = setData(params);
            } else if (path.equals("data/get")) {
                body = getData(params);
            } else if (path.equals("user/union")) {
                body = unionUser(params);
            } else if (path.equals("user/token")) {
                mTokens.put(params.get("uid"), params.get("token"));
                body = "{\"code\":0,\"data\":{}}";
            } else {
                status = 404;
                body = "not found";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String upgrade(Map<String, String> params) {
        int versionCode = Integer.parseInt(params.get("version_code"));
        if (versionCode >= mLatestVersion) return "none";
        return mForce ? "force" : "tips";
    }

    private int verCode(String user) {
        Integer code = mVerCodes.get(user);
        return code == null ? 0 : code;
    }

    private synchronized String setData(Map<String, String> params) throws Exception {
        String user = params.get("app_id") + "/" + params.get("uid");
        int sent = Integer.parseInt(params.get("ver_code"));
        boolean force = "yes".equals(params.get("force"));
        int old = verCode(user);
        int code = 0;
        JSONArray keys = new JSONArray();
        if (!force && old > 0 && sent == -1) {
            code = 98;
        } else if (!force && sent != -1 && sent <= old) {
            code = 99;
        } else {
            JSONObject data = new JSONObject(params.get("data"));
            if (!mData.containsKey(user)) mData.put(user, new HashMap<String, String>());
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                mData.get(user).put(key, data.getString(key));
                keys.put(key);
            }
            mVerCodes.put(user, Math.max(sent, old + 1));
        }
        JSONObject result = new JSONObject();
        result.put("ver_code", String.valueOf(verCode(user)));
        result.put("keys", keys);
        return new JSONObject().put("code", code).put("data", result).toString();
    }

    private synchronized String getData(Map<String, String> params) throws Exception {
        Map<String, String> stored = mData.get(params.get("app_id") + "/" + params.get("uid"));
        JSONObject data = new JSONObject();
        if (stored != null) {
            if ("all".equals(params.get("keys"))) {
                for (Map.Entry<String, String> entry : stored.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            } else {
                JSONArray keys = new JSONArray(params.get("keys"));
                for (int i = 0; i < keys.length(); i++) {
                    String value = stored.get(keys.getString(i));
                    if (value != null) data.put(keys.getString(i), value);
                }
            }
        }
        return new JSONObject().put("code", 0).put("data", data.toString()).toString();
    }

    private synchronized String unionUser(Map<String, String> params) throws Exception {
        if (mUnionErrorCode != 0) {
            JSONObject error = new JSONObject().put("msg", mUnionErrorMsg);
            String body = new JSONObject().put("code", mUnionErrorCode).put("data", error).toString();
            mUnionErrorCode = 0;
            return body;
        }
        String user = params.get("login_type") + ":" + params.get("id");
        if (!mOpenIds.containsKey(user)) mOpenIds.put(user, "p68_" + (mOpenIds.size() + 1));
        JSONObject data = new JSONObject();
        data.put("open_id", mOpenIds.get(user));
        data.put("name", params.get("name"));
        data.put("avatar", params.get("photo"));
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        Map<String, String> params = new HashMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
