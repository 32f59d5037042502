/*
 * Stand-in for the app's backend, which can't be had. JDK only, one file.
 * Start from the project root: java stubs/server/StandInServer.java <data-dir>
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, with the self-signed stand-in.jks
 * beside this file) and answers every placeholder host (stubs/hosts maps them all here) by path.
 * Each user's rows, payment types, expense categories, photos and pay orders are kept in files
 * under <data-dir>/<uid>/; the settings answer and the starting payment types and expense
 * categories come from the JSON files beside this file.
 * Sign-in and billing are plain stand-ins: an SMS code is printed and kept in
 * <data-dir>/sms.properties, no account is ever a paying one, a pay order stays unpaid, and the
 * *DisableUid lists of the settings answer always list the user.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class StandInServer {
    static Path home, data;
    static final Properties users = new Properties(), sms = new Properties();
    static final SecureRandom random = new SecureRandom();
    static final long DAY = 24 * 60 * 60 * 1000L;

    public static void main(String[] args) throws Exception {
        home = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/server/StandInServer.java")).toAbsolutePath().getParent();
        data = Files.createDirectories(Path.of(args[0]));
        load(users, "users.properties");
        load(sms, "sms.properties");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(home.resolve("stand-in.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https)) {
            s.createContext("/", StandInServer::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("stand-in backend on 127.0.0.1:80 and :443, data in " + data.toAbsolutePath());
    }

    static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, Object> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json")) p.putAll((Map<String, Object>) new Json(new String(body, UTF_8)).value());
            else if (type.contains("multipart")) multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], p);
            else form(new String(body, UTF_8), p);
            Object answer = answer(path, str(p.get("uid")), p);
            if (answer != null) {
                send(ex, 200, "application/json;charset=utf-8", Json.write(answer).getBytes(UTF_8));
            } else if (path.startsWith("/app/photo/") && path.split("/").length == 5) {
                Path f = user(path.split("/")[3]).resolve("photos").resolve(safe(path.split("/")[4]));
                byte[] b = Files.readAllBytes(f);
                String mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
                send(ex, 200, mime == null ? "image/jpeg" : mime, b);
            } else if (path.startsWith("/app/user")) {
                send(ex, 200, "text/html;charset=utf-8", "<html><body><p>暂无内容</p></body></html>".getBytes(UTF_8));
            } else if (path.matches(".*\\.(png|jpe?g)")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (NoSuchFileException e) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } catch (IllegalArgumentException e) {
            send(ex, 200, "application/json;charset=utf-8", Json.write(fail(e.getMessage())).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    /** The JSON answer of a request path, or null when the path serves no JSON. */
    static Object answer(String path, String uid, Map<String, Object> p) throws IOException {
        switch (path) {
            case "/download/update_new.json": {
                Map<String, Object> settings = (Map<String, Object>) read(home.resolve("update_new.json"));
                // A licence server that always refuses: every user is on every list.
                for (String key : new String[]{"orderListDisableUid", "orderPrintDisableUid", "invoicingDisableUid"})
                    settings.put(key, uid.isEmpty() ? List.of() : List.of(uid));
                return settings;
            }
            case "/wjx/api/sendSmsCode": {
                String phone = str(p.get("phone"));
                if (phone.isEmpty()) return fail("手机号不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.setProperty(phone, code);
                store(sms, "sms.properties");
                System.out.println("sms code for " + phone + ": " + code);
                return ok(null);
            }
            case "/wjx/api/login":
            case "/api/login":
                return login(p);
            case "/api/viptime": {
                Map<String, Object> c = account(uid);
                c.remove("token");
                c.put("wechat_icon", c.remove("headImg"));
                c.put("isvip", 0);
                c.put("last_updateTine", c.get("modify_time"));
                return ok(c);
            }
            case "/api/wxpay": {
                account(uid);
                String orderId = System.currentTimeMillis() + "" + random.nextInt(1000);
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("orderId", orderId);
                for (String key : new String[]{"amount", "memType", "times", "type"}) order.put(key, str(p.get(key)));
                order.put("paid", false);
                order.put("create_time", System.currentTimeMillis());
                List<Object> orders = list(user(uid).resolve("orders.json"));
                orders.add(order);
                write(user(uid).resolve("orders.json"), orders);
                // The pay parameters built here are not WeChat Pay's. The partner id is a fixed
                // value, and the prepay id is the local order id with "wx" in front rather than
                // one issued by WeChat. The sign is the Java String hash of prepayid, noncestr and
                // timestamp printed as hex, not the signature a real payment backend computes over
                // the sorted parameters with its merchant key.
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("partnerid", "1900000000");
                c.put("prepayid", "wx" + orderId);
                c.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                c.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                c.put("sign", String.format("%08X", (c.get("prepayid") + "" + c.get("noncestr") + c.get("timestamp")).hashCode()));
                return ok(c);
            }
            case "/api/synReveiveTypeList":
                return ok(rows(uid, "receivable"));
            case "/api/backReveiveType": {
                String id = str(p.get("dataId"));
                if (id.isEmpty()) return fail("缺少dataId");
                List<Object> rows = rows(uid, "receivable");
                int i = find(rows, "onlyId", id);
                Map<String, Object> row = i < 0 ? new LinkedHashMap<>() : (Map<String, Object>) rows.get(i);
                if (i < 0) rows.add(row);
                row.put("onlyId", id);
                row.put("receivableName", str(p.get("tName")));
                row.put("isDelete", "1".equals(str(p.get("isDelete"))) ? 1 : 0);
                row.put("isBackup", 1);
                write(user(uid).resolve("receivable.json"), rows);
                return ok(null);
            }
            case "/api/expendTypeList":
                return ok(rows(uid, "expend"));
            case "/api/expendTypEdit": {
                List<Object> rows = (List<Object>) p.get("data");
                if (rows == null) return fail("缺少data");
                for (Object row : rows) ((Map<String, Object>) row).remove("isCheck");
                write(user(uid).resolve("expend.json"), rows);
                return ok(null);
            }
            case "/api/expendTypAdd": {
                String id = str(p.get("id"));
                if (id.isEmpty()) return fail("缺少id");
                List<Object> rows = rows(uid, "expend");
                int i = find(rows, "tid", id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("tid", id);
                row.put("name", str(p.get("name")));
                row.put("icon", str(p.get("icon")));
                row.put("isDelete", 0);
                if (i < 0) rows.add(row); else rows.set(i, row);
                write(user(uid).resolve("expend.json"), rows);
                return ok(null);
            }
            case "/Api/Public/feedback/index":
                Files.writeString(data.resolve("feedback.jsonl"), Json.write(p) + "\n", UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok(null);
            case "/app/api/backup":
            case "/api/backup": {
                Path f = user(uid).resolve("table" + safe(str(p.get("tableType"))) + ".json");
                List<Object> rows = list(f);
                for (Object o : (List<Object>) p.getOrDefault("tabBeans", List.of())) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    String key = row.containsKey("onlyID") ? "onlyID" : "onlyId";
                    int i = find(rows, key, str(row.get(key)));
                    if (i < 0) rows.add(row); else rows.set(i, row);
                }
                write(f, rows);
                return ok(null);
            }
            case "/app/uploadPhoto":
            case "/uploadPhoto": {
                if (!(p.get("photoFile") instanceof byte[])) return fail("缺少photoFile");
                String name = safe(str(p.get("tableType"))) + "_" + safe(str(p.get("onlyID")));
                Path f = user(uid).resolve("photos").resolve(name);
                Files.createDirectories(f.getParent());
                Files.write(f, (byte[]) p.get("photoFile"));
                return ok(photoUrl(uid, name));
            }
            case "/app/api/synchron": {
                String type = safe(str(p.get("tableType")));
                List<Object> rows = list(user(uid).resolve("table" + type + ".json"));
                // Purchases (2) and sales (6) carry the uploaded photo of their row as imageURL.
                for (Object o : rows) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    String name = type + "_" + safe(str(row.get("onlyID")));
                    if (Files.exists(user(uid).resolve("photos").resolve(name))) row.put("imageURL", photoUrl(uid, name));
                }
                return ok(rows);
            }
            default:
                return null;
        }
    }

    /** Phone (type 1, with the code sent by SMS) or WeChat (type 2) sign-in; the account never pays. */
    static Object login(Map<String, Object> p) throws IOException {
        String phone = str(p.get("phone")), openid = str(p.get("wechat_openid")), key;
        if ("1".equals(str(p.get("type")))) {
            if (phone.isEmpty() || !str(p.get("code")).equals(sms.getProperty(phone))) return fail("验证码错误");
            sms.remove(phone);
            store(sms, "sms.properties");
            key = "phone." + phone;
        } else {
            if (openid.isEmpty()) return fail("微信授权失败");
            key = "wechat." + openid;
        }
        String uid = users.getProperty(key);
        Map<String, Object> acc;
        if (uid == null) {
            uid = String.valueOf(10001 + users.size());
            users.setProperty(key, uid);
            store(users, "users.properties");
            long now = System.currentTimeMillis();
            acc = new LinkedHashMap<>();
            acc.put("uid", uid);
            acc.put("phone", phone);
            acc.put("wechat_openid", openid);
            acc.put("wechat_name", str(p.get("wechatName")));
            acc.put("headImg", str(p.get("headImg")).isEmpty() ? "http://img.example/head.png" : str(p.get("headImg")));
            acc.put("create_time", now);
            // Not a paying account: its period ended the day before it began.
            acc.put("validity_time", now - DAY);
        } else {
            acc = (Map<String, Object>) read(user(uid).resolve("account.json"));
        }
        acc.put("token", UUID.randomUUID().toString().replace("-", ""));
        acc.put("modify_time", System.currentTimeMillis());
        write(user(uid).resolve("account.json"), acc);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("uid", uid);
        c.put("token", acc.get("token"));
        c.put("headImg", acc.get("headImg"));
        c.put("isVip", 0);
        c.put("expireDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(str(acc.get("validity_time"))))));
        c.put("isExpire", 0);
        return ok(c);
    }

    static Map<String, Object> account(String uid) throws IOException {
        Path f = user(uid).resolve("account.json");
        if (!Files.exists(f)) throw new IllegalArgumentException("请重新登录");
        return (Map<String, Object>) read(f);
    }

    /** The user's rows of payment types or expense categories, else the starting set beside the server. */
    static List<Object> rows(String uid, String name) throws IOException {
        Path f = user(uid).resolve(name + ".json");
        return (List<Object>) read(Files.exists(f) ? f : home.resolve(name + "_types.json"));
    }

    static int find(List<Object> rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++)
            if (value.equals(str(((Map<String, Object>) rows.get(i)).get(key)))) return i;
        return -1;
    }

    static Path user(String uid) {
        if (uid.isEmpty()) throw new IllegalArgumentException("请先登录");
        return data.resolve(safe(uid));
    }

    static String photoUrl(String uid, String name) {
        return "http://service.example/app/photo/" + safe(uid) + "/" + name;
    }

    static String safe(String s) {
        return s.replaceAll("[^\\w-]", "_");
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static Map<String, Object> ok(Object content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        m.put("code", "200");
        m.put("content", content);
        return m;
    }

    static Map<String, Object> fail(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", false);
        m.put("code", code);
        return m;
    }

    static Object read(Path f) throws IOException {
        return new Json(Files.readString(f)).value();
    }

    static List<Object> list(Path f) throws IOException {
        return Files.exists(f) ? (List<Object>) read(f) : new ArrayList<>();
    }

    static void write(Path f, Object o) throws IOException {
        Files.createDirectories(f.getParent());
        Files.writeString(f, Json.write(o));
    }

    static void load(Properties props, String name) throws IOException {
        if (Files.exists(data.resolve(name)))
            try (Reader r = Files.newBufferedReader(data.resolve(name))) {
                props.load(r);
            }
    }

    static void store(Properties props, String name) throws IOException {
        try (Writer w = Files.newBufferedWriter(data.resolve(name))) {
            props.store(w, null);
        }
    }

    static void form(String query, Map<String, Object> p) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Text fields become strings, file fields their bytes. */
    static void multipart(byte[] body, String boundary, Map<String, Object> p) {
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (head < 0 || !m.find() || m.start() > head) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
            p.put(m.group(1), part.substring(0, head).contains("filename=") ? value : new String(value, UTF_8));
        }
    }

    /** A solid square whose colour follows the path, for every image the app loads. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, path.hashCode() & 0x7F7F7F | 0x404040);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers BigDecimals. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            char c = skip();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (skip() == '}') {
                    i++;
                    return m;
                }
                do {
                    String k = (String) value();
                    next();
                    m.put(k, value());
                } while (next() == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (skip() == ']') {
                    i++;
                    return l;
                }
                do l.add(value()); while (next() == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                    if (c != '\\') continue;
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start < i) return new BigDecimal(s.substring(start, i));
            String word = s.startsWith("true", i) ? "true" : s.startsWith("false", i) ? "false" : "null";
            i += word.length();
            return word.equals("null") ? null : Boolean.valueOf(word);
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        char next() {
            char c = skip();
            i++;
            return c;
        }

        static String write(Object o) {
            if (o instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                ((Map<?, ?>) o).forEach((k, v) -> j.add(write(k) + ":" + write(v)));
                return j.toString();
            }
            if (o instanceof List) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (Object v : (List<?>) o) j.add(write(v));
                return j.toString();
            }
            if (o instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            return String.valueOf(o);
        }
    }
}
