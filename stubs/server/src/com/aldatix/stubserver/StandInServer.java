/*
 * StandInServer: a stand-in for the maker's servers (licence, catalogue, billing, sign-in, update,
 * log, message feed and web pages), written for this project so that the app can run against
 * loopback. It listens where src/main/res/raw/setting.properties points and answers each call from
 * the request and from the data files in stubs/server/data. The licence server always refuses,
 * billing answers unpaid (only a test may call {@link #setPaid}), and sign-in keeps its accounts in
 * memory. Paths are relative to the project root, where both Maven tests and the start command run.
 */
package com.aldatix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    static final File SETTINGS = new File("src/main/res/raw/setting.properties");
    static final File DATA = new File("stubs/server/data");
    /** Where uploaded usage logs are stored. */
    static final File UPLOADS = new File("target/stand-in-server/uploads");

    /**
     * JVM-wide marks in system properties, so that copies of this class loaded by other class
     * loaders (one per Robolectric sandbox) share the one running server and its billing switch.
     */
    private static final String RUNNING = "standin.server.running";
    private static final String PAID = "standin.server.paid";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static StandInServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    /** {path, setting key}, longest path first. */
    private final List<String[]> routes = new ArrayList<String[]>();
    private final JsonObject catalog;
    private final Properties update = new Properties();

    /** Sign-in accounts by mail; cards and purchases live with them in memory. */
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> certKeys = new HashMap<String, Account>();
    private final Map<String, Account> oneTimeKeys = new HashMap<String, Account>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final Set<String> consumedTokens = new HashSet<String>();
    private long orderIds;
    private int uploads;

    private static final class Account {
        String mail;
        String password;
        String snid;
        String ccNumber;
        String ccExpire;
    }

    private static final class Purchase {
        String mSerial;
        JsonObject data;
    }

    /** Starts the shared instance unless one is already running in this JVM. */
    public static synchronized void start() throws IOException {
        if (instance == null && System.getProperty(RUNNING) == null) {
            instance = new StandInServer();
            System.setProperty(RUNNING, instance.base);
            System.clearProperty(PAID);
        }
    }

    /** Billing answers unpaid. Only a test may switch it to paid, so that a buy goes through. */
    public static void setPaid(boolean paid) {
        System.setProperty(PAID, String.valueOf(paid));
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StandInServer listening at " + instance.base + " (stop with Ctrl-C)");
    }

    private StandInServer() throws IOException {
        Properties settings = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(SETTINGS), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        URI any = URI.create(settings.getProperty("appSettingUrl"));
        base = "http://" + any.getHost() + ":" + any.getPort();
        for (String key : settings.stringPropertyNames()) {
            String url = settings.getProperty(key);
            if (url.startsWith(base + "/")) {
                routes.add(new String[] {URI.create(url).getRawPath(), key});
            }
        }
        routes.sort(Comparator.comparingInt((String[] route) -> -route[0].length()));
        catalog = JsonParser.parseString(read("catalog.json")).getAsJsonObject();
        update.load(new java.io.StringReader(read("update.properties")));

        http = HttpServer.create(new InetSocketAddress(any.getHost(), any.getPort()), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    // region dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String key = null;
        String rest = "";
        for (String[] route : routes) {
            if (path.equals(route[0]) || path.startsWith(route[0] + "/")) {
                key = route[1];
                rest = path.substring(route[0].length());
                break;
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String name = path.substring(0, path.length() - rest.length());
        name = name.substring(name.lastIndexOf('/') + 1);
        if (key == null) {
            // APK downloads and the pages' images; the name is taken without any directory part
            String file = new File(decode(path)).getName();
            if (path.startsWith("/apk/")) {
                file(ex, new File(DATA, "apk/" + file), "application/vnd.android.package-archive");
            } else if (path.startsWith("/web/")) {
                file(ex, new File(DATA, "web/" + file), URLConnection.guessContentTypeFromName(file));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
            return;
        }
        List<String> seg = new ArrayList<String>();
        for (String s : rest.split("/", -1)) {
            seg.add(decode(s));
        }
        seg.remove(0);
        Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
        switch (key) {
            // licence server: always refuses
            case "activationUrl":
                json(ex, obj("result_code", missing(f, "androidid") ? "WARN_REQUIRED_PARAM"
                        : "API_FAILED_RMS_ACTIVATION", "license", new JsonObject(), "signature", ""));
                break;
            case "singletonActivationUrl":
                json(ex, refuse(f, "API_FAILED_RMS_LICENSEINFO", "mail", "password", "androidid"));
                break;
            case "registerUrl":
                json(ex, refuse(f, "INFO_INVALID_SERIAL", "androidid", "e_serial"));
                break;
            case "extendSerialUrl":
                json(ex, refuse(f, "INFO_INVALID_SERIAL", "androidid", "m_serial", "e_serial"));
                break;
            case "autoRegisterUrl":
                json(ex, refuse(f, "INFO_NOPERMISSION_MODEL", "model_name", "androidid"));
                break;
            case "requestInstallUrl":
                json(ex, refuse(f, "WARN_NO_PERMISSION", "m_serial", "androidid", "p_serialhead"));
                break;
            // catalogue
            case "appSettingUrl":
                json(ex, appSetting(seg));
                break;
            case "allProductListUrl":
                json(ex, productList(arg(seg, 0), null));
                break;
            case "productListUrl":
                json(ex, productList(arg(seg, 2), arg(seg, 1)));
                break;
            case "productDetailUrl":
                json(ex, productDetail(arg(seg, 0), arg(seg, 1)));
                break;
            case "getPlanInfoByLicenseUrl":
                json(ex, planInfo(arg(seg, 0)));
                break;
            // billing
            case "getSkuDetailsUrl":
                json(ex, skuDetails(arg(seg, 0), arg(seg, 1)));
                break;
            case "getBuyIntentUrl":
                json(ex, buy(f));
                break;
            case "getBuyIntentVerifyUrl":
                json(ex, verify(f));
                break;
            case "getPurchasesUrl":
                json(ex, purchasesOf(f));
                break;
            case "consumePurchaseUrl":
                json(ex, consume(f));
                break;
            case "getBalanceUrl":
                json(ex, obj("result_code", missing(f, "m_serial") ? "WARN_NO_MASTER_SERIAL" : "OK",
                        "balance", 0));
                break;
            case "addPointUrl":
                json(ex, obj("result_code", missing(f, "m_serial") ? "WARN_NO_MASTER_SERIAL"
                        : missing(f, "point_serial") ? "WARN_REQUIRED_PARAM" : "INFO_INVALID_SERIAL",
                        "added", 0, "balance", 0));
                break;
            case "getCardInfoUrl":
                xml(ex, cardInfo(f));
                break;
            case "registCardInfoUrl":
                xml(ex, registCard(f));
                break;
            // sign-in
            case "registUserUrl":
                json(ex, registUser(f));
                break;
            case "myPageRegUrl":
                xml(ex, createAccount(f));
                break;
            case "loginCheckUrl":
            case "loginCheckNewUrl":
                xml(ex, loginCheck(f));
                break;
            case "passwordReminderUrl":
                xml(ex, missing(f, "login_id") ? "<result>1</result><error_code>E001</error_code>"
                        : find(f.get("login_id")) == null ? "<result>1</result><error_code>E003</error_code>"
                        : "<result>0</result><error_code>E000</error_code>");
                break;
            case "oneTimeKeyUrl":
                xml(ex, oneTimeKey(f));
                break;
            // update, log, messages
            case "updateServerUrl":
                updateServer(ex, f);
                break;
            case "logServerUploadUrl":
                xml(ex, "<code>" + upload(body) + "</code>");
                break;
            case "messageDeliverUrl":
            case "messageDeliverNotifyUrl":
                message(ex, "msg/" + name);
                break;
            // web pages
            case "myPageUrl":
                page(ex, "マイページ", myPage(ex.getRequestURI().getRawQuery()));
                break;
            case "hodaiEcDefUrl":
                page(ex, "ストア", "ページ " + escape(decode(rest))
                        + " を見るにはアプリからログインしてください。");
                break;
            default:
                if (key.endsWith("ViewUrl") || key.startsWith("hodai")) {
                    file(ex, new File(DATA, "web/" + name), "text/html; charset=UTF-8");
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
        }
    }

    // endregion

    // region catalogue

    private JsonObject licence(String license) {
        JsonObject licenses = catalog.getAsJsonObject("licenses");
        return licenses.has(license) ? licenses.getAsJsonObject(license) : null;
    }

    private JsonObject appSetting(List<String> seg) {
        String model = arg(seg, 0);
        boolean listed = false;
        for (JsonElement m : catalog.getAsJsonArray("autoregister_models")) {
            listed |= m.getAsString().equals(model);
        }
        return obj("result_code", model.isEmpty() ? "WARN_REQUIRED_PARAM" : "OK",
                "autoregister", listed, "licensestr", catalog.get("default_license").getAsString());
    }

    /** All products of the licence, or those that run on the SDK version when one is given. */
    private JsonObject productList(String license, String version) {
        JsonObject lic = licence(license);
        JsonArray products = new JsonArray();
        String code = license.isEmpty() || "".equals(version) ? "WARN_REQUIRED_PARAM"
                : lic == null ? "WARN_NOREGISTERED_LICENSE_STR" : "OK";
        if (lic != null) {
            for (JsonElement serial : lic.getAsJsonArray("products")) {
                JsonObject p = catalog.getAsJsonObject("products").getAsJsonObject(serial.getAsString());
                if (version == null || runsOn(p, version)) {
                    products.add(p);
                }
            }
        }
        return obj("result_code", code, "plan_name", lic == null ? "" : lic.get("plan_name"),
                "license_str", license, "ctime", now(), "products", products);
    }

    private static boolean runsOn(JsonObject product, String version) {
        try {
            int sdk = Integer.parseInt(version);
            String min = product.get("minandroidver").getAsString();
            String max = product.get("maxandroidver").getAsString();
            return (min.isEmpty() || sdk >= Integer.parseInt(min))
                    && (max.isEmpty() || sdk <= Integer.parseInt(max));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonObject productDetail(String serialHead, String license) {
        JsonObject lic = licence(license);
        if (serialHead.isEmpty() || license.isEmpty()) {
            return obj("result_code", "WARN_REQUIRED_PARAM");
        }
        if (lic == null) {
            return obj("result_code", "WARN_NOREGISTERED_LICENSE_STR");
        }
        for (JsonElement serial : lic.getAsJsonArray("products")) {
            if (serial.getAsString().equals(serialHead)) {
                return obj("result_code", "OK", "plan_name", lic.get("plan_name"), "license_str", license,
                        "ctime", now(), "product", catalog.getAsJsonObject("products").get(serialHead));
            }
        }
        return obj("result_code", "WARN_NOPRODUCT");
    }

    private JsonObject planInfo(String license) {
        JsonObject lic = licence(license);
        return obj("result_code", license.isEmpty() ? "WARN_REQUIRED_PARAM"
                : lic == null ? "WARN_NOREGISTERED_LICENSE_STR" : "OK",
                "appsintroduction", lic != null && lic.get("appsintroduction").getAsBoolean());
    }

    // endregion

    // region billing

    private JsonObject sku(String packageName, String productId) {
        JsonArray skus = catalog.getAsJsonObject("skus").getAsJsonArray(packageName);
        if (skus != null) {
            for (JsonElement s : skus) {
                if (s.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject skuDetails(String packageName, String productIds) {
        JsonArray items = new JsonArray();
        for (String id : productIds.split(",")) {
            JsonObject s = sku(packageName, id);
            if (s != null) {
                items.add(s);
            }
        }
        return obj("result_code", packageName.isEmpty() || productIds.isEmpty() ? "WARN_REQUIRED_PARAM"
                : items.size() == 0 ? "INFO_NOPRODUCT" : "OK", "items", items);
    }

    private Purchase owned(String mSerial, String packageName, String productId) {
        for (Purchase p : purchases) {
            if (p.mSerial.equals(mSerial) && p.data.get("packageName").getAsString().equals(packageName)
                    && p.data.get("productId").getAsString().equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject buy(Map<String, String> f) {
        if (missing(f, "package_name") || missing(f, "product_id") || missing(f, "snid")
                || missing(f, "password")) {
            return obj("result_code", "WARN_REQUIRED_PARAM");
        }
        if (missing(f, "m_serial")) {
            return obj("result_code", "WARN_NO_MASTER_SERIAL");
        }
        JsonObject sku = sku(f.get("package_name"), f.get("product_id"));
        Account account = login(f.get("snid"), f.get("password"));
        Purchase p = owned(f.get("m_serial"), f.get("package_name"), f.get("product_id"));
        if (sku == null) {
            return obj("result_code", "INFO_NOPRODUCT");
        } else if (account == null) {
            return obj("result_code", "INFO_WRONG_PASSWORD");
        } else if (p != null) {
            return obj("result_code", "INFO_ITEM_ALREADY_OWNED", "signature", sign(p.data), "result", p.data);
        } else if (!sku.get("price_amount_micros").getAsString().equals(f.get("price_amount_micros"))) {
            return obj("result_code", "INFO_PRICE_CHANGED");
        } else if (!Boolean.getBoolean(PAID)) {
            return obj("result_code", "point".equals(f.get("option")) ? "INFO_INSUFFICIENT_POINT"
                    : "INFO_CARD_ERROR");
        }
        p = new Purchase();
        p.mSerial = f.get("m_serial");
        p.data = obj("orderId", String.valueOf(++orderIds), "packageName", f.get("package_name"),
                "productId", f.get("product_id"), "purchaseTime", System.currentTimeMillis(),
                "purchaseState", 0, "developerPayload", f.get("developer_payload"),
                "purchaseToken", token(24));
        purchases.add(p);
        return obj("result_code", "OK", "signature", sign(p.data), "result", p.data);
    }

    private JsonObject verify(Map<String, String> f) {
        if (missing(f, "package_name") || missing(f, "product_id")) {
            return obj("result_code", "WARN_REQUIRED_PARAM");
        }
        if (missing(f, "m_serial")) {
            return obj("result_code", "WARN_NO_MASTER_SERIAL");
        }
        Purchase p = owned(f.get("m_serial"), f.get("package_name"), f.get("product_id"));
        return p == null ? obj("result_code", "INFO_NOT_OWN")
                : obj("result_code", "OK", "signature", sign(p.data), "result", p.data);
    }

    private JsonObject purchasesOf(Map<String, String> f) {
        if (missing(f, "m_serial")) {
            return obj("result_code", "WARN_NO_MASTER_SERIAL");
        }
        JsonArray list = new JsonArray();
        long last = 0;
        for (Purchase p : purchases) {
            if (p.mSerial.equals(f.get("m_serial"))) {
                list.add(obj("signature", sign(p.data), "result", p.data));
                last = Math.max(last, p.data.get("orderId").getAsLong());
            }
        }
        return obj("result_code", "OK", "continuation_token", "", "last_order_id", last, "list", list);
    }

    private JsonObject consume(Map<String, String> f) {
        if (missing(f, "package_name") || missing(f, "purchase_token")) {
            return obj("result_code", "WARN_REQUIRED_PARAM");
        }
        if (missing(f, "m_serial")) {
            return obj("result_code", "WARN_NO_MASTER_SERIAL");
        }
        for (Iterator<Purchase> it = purchases.iterator(); it.hasNext();) {
            Purchase p = it.next();
            if (p.mSerial.equals(f.get("m_serial"))
                    && p.data.get("packageName").getAsString().equals(f.get("package_name"))
                    && p.data.get("purchaseToken").getAsString().equals(f.get("purchase_token"))) {
                it.remove();
                consumedTokens.add(f.get("purchase_token"));
                return obj("result_code", "OK");
            }
        }
        return obj("result_code", consumedTokens.contains(f.get("purchase_token"))
                ? "INFO_ALREADY_CONSUMED" : "INFO_INVALID_TOKEN");
    }

    /** A digest of the purchase data standing in for the store's signature. */
    private static String sign(JsonObject data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(data.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String cardInfo(Map<String, String> f) {
        if (missing(f, "loginid") || missing(f, "password")) {
            return "<result>1</result><errorCode>E001</errorCode>";
        }
        Account a = login(f.get("loginid"), f.get("password"));
        if (a == null) {
            return "<result>1</result><errorCode>E003</errorCode>";
        } else if (a.ccNumber == null) {
            return "<result>1</result><errorCode>E014</errorCode>";
        } else if (a.ccExpire.compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) < 0) {
            return "<result>1</result><errorCode>E015</errorCode>";
        }
        // ccNumber holds the last four digits only; the app masks the rest itself
        return "<result>0</result><errorCode>E000</errorCode><ccNumber>"
                + a.ccNumber.substring(12) + "</ccNumber><ccExpire>" + a.ccExpire + "</ccExpire>";
    }

    private String registCard(Map<String, String> f) {
        if (missing(f, "loginid") || missing(f, "password") || missing(f, "ccNumber")
                || missing(f, "ccExpire")) {
            return "<result>1</result><errorCode>E001</errorCode>";
        }
        Account a = login(f.get("loginid"), f.get("password"));
        String expire = f.get("ccExpire").replace("/", "");
        if (a == null) {
            return "<result>1</result><errorCode>E003</errorCode>";
        } else if (!f.get("ccNumber").matches("[0-9]{16}")) {
            return "<result>1</result><errorCode>E008</errorCode>";
        } else if (!f.get("ccExpire").matches("[0-9]{4}/(0[1-9]|1[0-2])")
                || expire.compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) < 0) {
            return "<result>1</result><errorCode>E009</errorCode>";
        }
        a.ccNumber = f.get("ccNumber");
        a.ccExpire = expire;
        return "<result>0</result><errorCode>E000</errorCode>";
    }

    // endregion

    // region sign-in

    /** The account whose mail or SN ID is given. */
    private Account find(String id) {
        for (Account a : accounts.values()) {
            if (a.mail.equals(id) || a.snid.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Account login(String id, String password) {
        Account a = find(id);
        return a != null && a.password.equals(password) ? a : null;
    }

    private String createAccount(Map<String, String> f) {
        String mail = value(f, "email");
        String password = value(f, "password");
        String code = !mail.matches("[^@\\s]+@[^@\\s]+") ? "E012"
                : !mail.equals(f.get("email_confirm")) ? "E013"
                : password.isEmpty() ? "E014"
                : !password.equals(f.get("password_confirm")) ? "E015"
                : find(mail) != null ? "E019" : "E000";
        if (code.equals("E000")) {
            Account a = new Account();
            a.mail = mail;
            a.password = password;
            a.snid = String.format("SN%08d", accounts.size() + 1);
            accounts.put(mail, a);
        }
        return "<result>" + (code.equals("E000") ? 0 : 1) + "</result><error_code>" + code + "</error_code>";
    }

    private JsonObject registUser(Map<String, String> f) {
        if (missing(f, "androidid") || missing(f, "mail") || missing(f, "password")) {
            return obj("result_code", "WARN_REQUIRED_PARAM");
        }
        Account a = accounts.get(f.get("mail"));
        if (a == null) {
            return obj("result_code", "INFO_INVALID_USER");
        }
        return a.password.equals(f.get("password")) ? obj("result_code", "OK", "snid", a.snid)
                : obj("result_code", "INFO_WRONG_PASSWORD");
    }

    private String loginCheck(Map<String, String> f) {
        if (missing(f, "login_id") || missing(f, "password")) {
            return "<result>1</result><error_code>E001</error_code>";
        }
        Account a = login(f.get("login_id"), f.get("password"));
        if (a == null) {
            return "<result>1</result><error_code>E003</error_code>";
        }
        String certKey = token(8);
        certKeys.put(certKey, a);
        return "<result>0</result><error_code>E000</error_code><certkey>" + certKey + "</certkey><userid>"
                + a.snid + "</userid><lname>未入力</lname><fname>未入力</fname><email>" + escape(a.mail)
                + "</email><c_kbn>1</c_kbn>";
    }

    private String oneTimeKey(Map<String, String> f) {
        Account a = certKeys.get(value(f, "certkey"));
        if (a == null) {
            return "<ActivationResult>1</ActivationResult>";
        }
        String key = token(12);
        oneTimeKeys.put(key, a);
        return "<ActivationResult>0</ActivationResult><onetimekey>" + key + "</onetimekey>";
    }

    /** The EC landing page; its query is one encoded token "key=K&&id=LOCATION". */
    private String myPage(String rawQuery) {
        String query = rawQuery == null ? "" : decode(rawQuery);
        int id = query.indexOf("&&id=");
        Account a = query.startsWith("key=") && id > 0 ? oneTimeKeys.remove(query.substring(4, id)) : null;
        return a == null ? "ログインしてください。"
                : escape(a.mail) + " でログインしました。ページ: " + escape(query.substring(id + 5));
    }

    // endregion

    // region update, log, messages

    private void updateServer(HttpExchange ex, Map<String, String> f) throws IOException {
        boolean newer = update.getProperty("ProductCode").equals(f.get("ProductCode"))
                && older(value(f, "DisplayVersion"), update.getProperty("DisplayVersion"));
        String mode = value(f, "ScanMode");
        if (mode.equals("1")) {
            xml(ex, "<Boolean>" + (newer ? 1 : 0) + "</Boolean>");
        } else if (mode.equals("2")) {
            xml(ex, "<String>" + (newer ? base + "/apk/" + update.getProperty("apk") : "") + "</String>");
        } else if (mode.equals("0")) {
            String info = newer ? read(update.getProperty("info")) : "";
            send(ex, 200, "text/plain; charset=Shift_JIS", info.getBytes(Charset.forName("Shift_JIS")));
        } else {
            send(ex, 400, "text/plain", new byte[0]);
        }
    }

    /** Whether dotted version a is older than b; an unreadable version is never older. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                        i < y.length ? Integer.parseInt(y[i]) : 0);
                if (c != 0) {
                    return c < 0;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** Stores the "filefd" part of a multipart body; answers OK, or WARN_INPUT if parts are missing. */
    private String upload(byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (eol <= 2 || !text.startsWith("--")) {
            return "WARN_INPUT";
        }
        Map<String, String> parts = new HashMap<String, String>();
        for (String part : text.split(java.util.regex.Pattern.quote("\r\n" + text.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4));
            }
        }
        String guid = value(parts, "guid").replaceAll("[^0-9A-Za-z_-]", "");
        if (guid.isEmpty() || value(parts, "sid").isEmpty() || !parts.containsKey("filefd")) {
            return "WARN_INPUT";
        }
        UPLOADS.mkdirs();
        Files.write(new File(UPLOADS, guid + "-" + (++uploads) + ".log").toPath(),
                parts.get("filefd").getBytes(StandardCharsets.ISO_8859_1));
        return "OK";
    }

    /** The message XML with Last-Modified from its file; 304 when If-Modified-Since is not older. */
    private void message(HttpExchange ex, String name) throws IOException {
        long modified = new File(DATA, name).lastModified() / 1000 * 1000;
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        SimpleDateFormat http = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (since != null) {
            try {
                if (http.parse(since).getTime() >= modified) {
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (ParseException e) {
                // an unreadable date counts as older
            }
        }
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
        send(ex, 200, "application/xml; charset=UTF-8",
                read(name).getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    // region helpers

    private static JsonObject refuse(Map<String, String> f, String code, String... required) {
        for (String name : required) {
            if (missing(f, name)) {
                return obj("result_code", "WARN_REQUIRED_PARAM");
            }
        }
        return obj("result_code", code);
    }

    /** A JSON object from name/value pairs, in this order. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A form body; a name without "=" (a null value on the app's side) maps to null. */
    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static boolean missing(Map<String, String> f, String name) {
        return value(f, name).isEmpty();
    }

    private static String value(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    private static String arg(List<String> seg, int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A data file as text, with {base} replaced by this server's http://host:port. */
    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", base);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An XML answer under a root named like no field the app looks up. */
    private static void xml(HttpExchange ex, String elements) throws IOException {
        send(ex, 200, "application/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + elements + "</response>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange ex, String title, String text) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // endregion
}
