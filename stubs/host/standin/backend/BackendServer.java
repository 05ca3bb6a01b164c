/*
 * Stand-in for the app's backend (a server that cannot be had here): a small working HTTP server
 * on 127.0.0.1 and a free port, state in memory seeded from stubs/backend-data.json. Its paths are
 * the ones the com.au.util stand-in's settings file (/com/au/util/settings.properties) gives for
 * each endpoint key. Requests are form-encoded POST (or GET query, or a JSON body whose fields
 * count as params); every answer is JSON
 * {"statusCode":200,"msg":...,"success":true,"data":...}, or another code and a readable msg.
 * It also serves the lessons' courseware PDFs.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.backend.BackendState.Lesson;
import standin.backend.BackendState.Student;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class BackendServer {

    /** The session cookie the app's HTTP client keeps. */
    public static final String SESSION_COOKIE = "obbelix_session";

    /** A classroom opens this long before the lesson starts. */
    private static final long ROOM_OPENS_BEFORE_SECONDS = 30 * 60;

    /** One request as received: its path and its parameters (query and form body). */
    public record Received(String path, Map<String, String> params) {
    }

    /** What a session (cookie) holds: the logged-in student, or a registration or reset in progress. */
    private static final class Session {
        Long uid;
        String regPhone;
        String regName;
        int regGrade;
        String resetPhone;
    }

    /** A handler: its answer is JSON, or text when it is a String. */
    private interface Endpoint {
        Object handle(Call call);
    }

    private final HttpServer http;
    private final BackendState state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> keysByPath = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(BackendState state) throws IOException {
        this.state = state;
        endpoints.put("login", this::login);
        endpoints.put("logout", this::logout);
        endpoints.put("courseList", call -> courses(call, false));
        endpoints.put("courseFinished", call -> courses(call, true));
        endpoints.put("qa", this::qa);
        endpoints.put("registerValidateCode", this::registerValidateCode);
        endpoints.put("registerValidate", this::registerValidate);
        endpoints.put("register", this::register);
        endpoints.put("resetValidateCode", this::resetValidateCode);
        endpoints.put("resetValidate", this::resetValidate);
        endpoints.put("forgetPasswd", this::forgetPasswd);
        // ---- evaluation and courseware ----
        endpoints.put("checkPoint", this::checkPoint);
        endpoints.put("evaluate", this::evaluate);
        // ---- pen firmware ----
        endpoints.put("bleBinCheck", this::bleBinCheck);
        // ---- background: usage events, logs, event settings, update, class info, web pages ----
        endpoints.put("event_upload", this::eventUpload);
        endpoints.put("log_upload", this::logUpload);
        endpoints.put("event_config", this::eventConfig);
        endpoints.put("update", this::update);
        endpoints.put("classInfo", this::classInfo);
        // ---- live class ----
        endpoints.put("connectClassRoom", this::connectClassRoom);
        endpoints.put("getTmpData", this::getTmpData);
        endpoints.put("log", this::courseLog);
        endpoints.put("uploadQrCode", this::uploadQrCode);
        // ---- replay ----
        endpoints.put("courseFile", this::courseFile);
        endpoints.put("courseRelated", this::courseRelated);
        readPaths();
        http = bind();
        http.createContext("/", this::serve);
        // ---- background: usage events, logs, event settings, update, class info, web pages ----
        http.createContext(WEB_PATH, this::page);
        // ---- evaluation and courseware ----
        makeCoursewarePdfs();
        http.createContext("/files/courseware/", this::serveCourseware);
        // ---- pen firmware ----
        http.createContext(FIRMWARE_PATH, this::serveFirmware);
        // ---- live class ----
        http.createContext(LIVE_FILES, this::serveLiveFile);
        // ---- replay ----
        replay = new ReplayPackages(state, now(), "http://127.0.0.1:" + port());
        http.createContext(ReplayPackages.ROOT, this::serveReplayFile);
    }

    /**
     * The port of the first server of this JVM is taken again by the later ones, as a real server
     * keeps its address: the app caches the server URL, and a server that is down comes back.
     */
    private static int lastPort;

    private static HttpServer bind() throws IOException {
        if (lastPort > 0) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
            } catch (IOException taken) {
                // another process has it now: fall back to a free port
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lastPort = server.getAddress().getPort();
        return server;
    }

    /**
     * Starts a server seeded from the file named by the System property backend.data, else
     * stubs/backend-data.json under the working directory, and sets the System property
     * backend.port to its port.
     */
    public static BackendServer start() throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"));
        BackendServer server = new BackendServer(BackendState.load(data, System.currentTimeMillis() / 1000));
        server.http.start();
        System.setProperty("backend.port", String.valueOf(server.port()));
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code "sent" to phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Maps each settings key whose value is a path (or a URL on this server) to that path. */
    private void readPaths() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = BackendServer.class.getResourceAsStream("/com/au/util/settings.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            if (value.startsWith("/")) {
                keysByPath.put(value, key);
            } else if (value.startsWith("http://") && value.indexOf('/', "http://".length()) > 0) {
                keysByPath.put(value.substring(value.indexOf('/', "http://".length())), key);
            }
        }
    }

    // ---- HTTP plumbing ----

    /**
     * One call: the exchange, its parameters, the binary parts of a multipart body and its session
     * (created on demand).
     */
    private final class Call {
        final HttpExchange exchange;
        final Map<String, String> params;
        final Map<String, byte[]> files;

        Call(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) {
            this.exchange = exchange;
            this.params = params;
            this.files = files;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        Session session() {
            String id = sessionId();
            return id == null ? null : sessions.get(id);
        }

        String sessionId() {
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split("[;,]")) {
                    String[] pair = cookie.trim().split("=", 2);
                    // java.net.CookieManager sends RFC 2965 style: quoted values among $Path etc.
                    String id = pair.length == 2 ? pair[1].replace("\"", "") : null;
                    if (pair[0].equals(SESSION_COOKIE) && sessions.containsKey(id)) {
                        return id;
                    }
                }
            }
            return null;
        }

        /** A fresh session, sent to the client as the session cookie. */
        Session newSession() {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder id = new StringBuilder();
            for (byte b : bytes) {
                id.append(String.format("%02x", b));
            }
            Session session = new Session();
            sessions.put(id.toString(), session);
            exchange.getResponseHeaders().add("Set-Cookie",
                    SESSION_COOKIE + "=" + id + "; Path=/; Max-Age=86400");
            return session;
        }

        Session sessionOrNew() {
            Session session = session();
            return session != null ? session : newSession();
        }
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json")) {
                // a JSON body's fields are params too; objects and arrays keep their JSON text
                JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .forEach((k, v) -> params.put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
            } else if (type == null || !type.startsWith("multipart/")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            } else {
                parseMultipart(type, exchange.getRequestBody().readAllBytes(), params, files);
            }
            received.add(new Received(path, Collections.unmodifiableMap(params)));
            String key = keysByPath.get(path);
            Endpoint endpoint = key == null ? null : endpoints.get(key);
            if (key == null) {
                httpStatus = 404;
                answer = fail(404, "no such path: " + path);
            } else if (endpoint == null) {
                httpStatus = 501;
                answer = fail(501, "the stand-in server does not implement " + key + " yet");
            } else {
                answer = endpoint.handle(new Call(exchange, params, files));
            }
        } catch (RuntimeException e) {
            httpStatus = 500;
            answer = fail(500, "server error: " + e);
        }
        boolean text = answer instanceof String;
        byte[] body = (text ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text ? "text/plain;charset=utf-8" : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    /**
     * Reads a multipart/form-data body: text parts (no Content-Type, or text/*) into params, the
     * others into files.
     */
    private static void parseMultipart(String type, byte[] body, Map<String, String> params,
                                       Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with the delimiter minus its CRLF; each part follows a delimiter and a CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
        while (pos >= delimiter.length - 2 && pos + 2 <= body.length && body[pos] != '-') {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || end < 0) {
                return;
            }
            String headers = new String(body, pos + 2, headersEnd - pos - 2, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher contentType = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (name.find()) {
                if (!contentType.find() || contentType.group(1).startsWith("text/")) {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                } else {
                    files.put(name.group(1), content);
                }
            }
            pos = end + delimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("statusCode", 200);
        answer.put("msg", msg);
        answer.put("success", true);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("statusCode", code);
        answer.put("msg", msg);
        answer.put("success", false);
        return answer;
    }

    private static JSONObject notLoggedIn() {
        return fail(401, "请先登录");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- endpoints ----

    /** login (phone_no, passwd, registration_id) → data: the student (LoginBean.UserBean). */
    private JSONObject login(Call call) {
        Student student = state.studentsByPhone.get(call.param("phone_no"));
        if (student == null) {
            return fail(400, "该手机号未注册");
        }
        if (!student.password.equals(call.param("passwd"))) {
            return fail(400, "手机号或密码错误");
        }
        call.newSession().uid = student.uid;
        JSONObject user = new JSONObject(true);
        user.put("uid", student.uid);
        user.put("phone_no", student.phoneNo);
        user.put("nick_name", student.nickName);
        user.put("avatar", student.avatar);
        user.put("age", student.age);
        user.put("school", student.school);
        user.put("grade", student.grade);
        user.put("class_x", student.classX);
        return ok("登录成功", user);
    }

    /** logout (registration_id): ends the session, if any. */
    private JSONObject logout(Call call) {
        String id = call.sessionId();
        if (id != null) {
            sessions.remove(id);
        }
        call.exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        return ok("已退出登录", null);
    }

    /**
     * courseList / courseFinished (cur_page from 1, limit, source) → data: curPage, pageNum (number
     * of pages), pageSize, totalSize (Strings), current_time (epoch seconds) and list, one page of
     * the session student's upcoming (earliest first) or finished (latest first) lessons.
     */
    private JSONObject courses(Call call, boolean finished) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        int page = Math.max(1, parseInt(call.param("cur_page"), 1));
        int limit = Math.max(1, parseInt(call.param("limit"), 15));
        long now = now();
        List<Lesson> lessons = state.lessonsOf(session.uid, finished, now);
        List<JSONObject> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(lessons.size(), page * limit); i++) {
            list.add(lessonJson(lessons.get(i), now, finished));
        }
        JSONObject data = new JSONObject(true);
        data.put("curPage", String.valueOf(page));
        data.put("pageNum", String.valueOf((lessons.size() + limit - 1) / limit));
        data.put("pageSize", String.valueOf(limit));
        data.put("totalSize", String.valueOf(lessons.size()));
        data.put("current_time", now);
        data.put("list", list);
        return ok("ok", data);
    }

    private JSONObject lessonJson(Lesson lesson, long now, boolean finished) {
        JSONObject json = new JSONObject(true);
        json.put("course_id", lesson.courseId());
        json.put("course_type", lesson.courseType());
        json.put("course_status", now < lesson.startTime() ? 0 : now < lesson.endTime() ? 1 : 2);
        json.put("subject", lesson.subject());
        json.put("start_time", lesson.startTime());
        json.put("end_time", lesson.endTime());
        json.put("week", Instant.ofEpochSecond(lesson.startTime()).atZone(ZoneId.systemDefault())
                .getDayOfWeek().getValue());
        json.put("sequence", lesson.sequence());
        json.put("cw_id", lesson.cwId());
        json.put("points_info", lesson.pointsInfo());
        json.put("courseware", url(lesson.courseware()));
        json.put("cover", url(lesson.cover()));
        json.put("tid", lesson.teacher().tid());
        json.put("true_name", lesson.teacher().trueName());
        json.put("teacher_grade", lesson.teacher().teacherGrade());
        json.put("school_age", lesson.teacher().schoolAge());
        json.put("student_remark", lesson.studentRemark());
        json.put("teacher_remark", lesson.teacherRemark());
        if (!finished) {
            boolean roomOpen = now >= lesson.startTime() - ROOM_OPENS_BEFORE_SECONDS;
            json.put("room_ready", roomOpen ? 1 : 0);
            json.put("course_btn_label", roomOpen ? "去上课" : "教室未开放");
        }
        return json;
    }

    /** A server path as a URL on this server ("" stays ""). */
    private String url(String path) {
        return path == null || path.isEmpty() ? "" : "http://127.0.0.1:" + port() + path;
    }

    /** qa → data: faq, a list of {q, a}. */
    private JSONObject qa(Call call) {
        List<JSONObject> faq = new ArrayList<>();
        for (BackendState.Faq f : state.faq) {
            JSONObject item = new JSONObject(true);
            item.put("q", f.q());
            item.put("a", f.a());
            faq.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("faq", faq);
        return ok("ok", data);
    }

    /** Keeps and "sends" a 6-digit code: it is printed to stdout. */
    private void sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
    }

    /** True when code is the one last sent to phone. */
    private boolean checkSmsCode(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /** registerValidateCode (phone_no): a new phone gets an SMS code. */
    private JSONObject registerValidateCode(Call call) {
        String phone = call.param("phone_no");
        if (phone.isEmpty()) {
            return fail(400, "请输入手机号");
        }
        if (state.studentsByPhone.containsKey(phone)) {
            return fail(400, "该手机号已注册");
        }
        sendSmsCode(phone);
        return ok("验证码已发送", null);
    }

    /** registerValidate (nick_name, phone_no, grade, validate_code): the session keeps them for register. */
    private JSONObject registerValidate(Call call) {
        String phone = call.param("phone_no");
        if (call.param("nick_name").isEmpty() || phone.isEmpty()) {
            return fail(400, "请填写姓名和手机号");
        }
        if (state.studentsByPhone.containsKey(phone)) {
            return fail(400, "该手机号已注册");
        }
        if (!checkSmsCode(phone, call.param("validate_code"))) {
            return fail(400, "验证码错误");
        }
        Session session = call.sessionOrNew();
        session.regPhone = phone;
        session.regName = call.param("nick_name");
        session.regGrade = parseInt(call.param("grade"), 0);
        return ok("验证成功", null);
    }

    /** register (passwd, passwd_confirm, registration_id): stores the student validated in this session. */
    private JSONObject register(Call call) {
        Session session = call.session();
        if (session == null || session.regPhone == null) {
            return fail(401, "请先验证手机号");
        }
        String passwd = newPassword(call);
        if (passwd == null) {
            return fail(400, "两次输入的密码不一致");
        }
        if (state.studentsByPhone.containsKey(session.regPhone)) {
            return fail(400, "该手机号已注册");
        }
        state.add(new Student(state.nextUid(), session.regPhone, session.regName, passwd, "", 0, "",
                session.regGrade, 0));
        session.regPhone = null;
        return ok("注册成功", null);
    }

    /** resetValidateCode (phone_no): a registered phone gets an SMS code. */
    private JSONObject resetValidateCode(Call call) {
        String phone = call.param("phone_no");
        if (!state.studentsByPhone.containsKey(phone)) {
            return fail(400, "该手机号未注册");
        }
        sendSmsCode(phone);
        return ok("验证码已发送", null);
    }

    /** resetValidate (phone_no, validate_code): the session keeps the phone for forgetPasswd. */
    private JSONObject resetValidate(Call call) {
        String phone = call.param("phone_no");
        if (!state.studentsByPhone.containsKey(phone)) {
            return fail(400, "该手机号未注册");
        }
        if (!checkSmsCode(phone, call.param("validate_code"))) {
            return fail(400, "验证码错误");
        }
        call.sessionOrNew().resetPhone = phone;
        return ok("验证成功", null);
    }

    /** forgetPasswd (passwd, passwd_confirm): the new password of the phone verified in this session. */
    private JSONObject forgetPasswd(Call call) {
        Session session = call.session();
        if (session == null || session.resetPhone == null) {
            return fail(401, "请先验证手机号");
        }
        String passwd = newPassword(call);
        if (passwd == null) {
            return fail(400, "两次输入的密码不一致");
        }
        state.studentsByPhone.get(session.resetPhone).password = passwd;
        session.resetPhone = null;
        return ok("密码修改成功", null);
    }

    // ---- pen firmware ----

    /** The firmware the server offers for each part of the pen: part → newest version. */
    private static final Map<String, String> FIRMWARE = Map.of("ble", "1.1.0", "mcu", "1.1.0");
    private static final Map<String, Integer> FIRMWARE_SIZE = Map.of("ble", 8 * 1024, "mcu", 4 * 1024);
    private static final String FIRMWARE_PATH = "/firmware/";

    /**
     * bleBinCheck (ble_version, mcu_version) → data: ble and mcu, each {version, url}: the newest
     * version and, when it is newer than the pen's, the URL of its image ("" otherwise).
     */
    private JSONObject bleBinCheck(Call call) {
        JSONObject data = new JSONObject(true);
        for (String part : List.of("ble", "mcu")) {
            String newest = FIRMWARE.get(part);
            JSONObject bin = new JSONObject(true);
            bin.put("version", newest);
            bin.put("url", compareVersions(newest, call.param(part + "_version")) > 0
                    ? url(FIRMWARE_PATH + part + "-" + newest + ".bin") : "");
            data.put(part, bin);
        }
        return ok("ok", data);
    }

    /** Compares dotted versions part by part as numbers; a missing or unreadable part counts 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i], 0) : 0, i < y.length ? parseInt(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * GET /firmware/<part>-<version>.bin: the image of an offered firmware, made here: the header
     * line "<part> <version>\n" the pen checks, then bytes up to the part's size.
     */
    private void serveFirmware(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FIRMWARE_PATH.length());
        int dash = name.indexOf('-');
        String part = dash < 0 ? "" : name.substring(0, dash);
        byte[] image = null;
        if (FIRMWARE.containsKey(part) && name.equals(part + "-" + FIRMWARE.get(part) + ".bin")) {
            byte[] header = (part + " " + FIRMWARE.get(part) + "\n").getBytes(StandardCharsets.US_ASCII);
            image = new byte[FIRMWARE_SIZE.get(part)];
            System.arraycopy(header, 0, image, 0, header.length);
            for (int i = header.length; i < image.length; i++) {
                image[i] = (byte) (i * 31 + part.hashCode());
            }
        }
        synchronized (this) {
            received.add(new Received(exchange.getRequestURI().getPath(), Map.of()));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    // ---- replay ----

    /** The recordings of finished lessons (audio, note.zip, page images), served under their ROOT. */
    private ReplayPackages replay;

    /** A finished lesson of the session student, or null. */
    private Lesson finishedLesson(Session session, String courseId) {
        for (Lesson lesson : state.lessonsOf(session.uid, true, now())) {
            if (lesson.courseId().equals(courseId)) {
                return lesson;
            }
        }
        return null;
    }

    /** courseFile (course_id) → data: audio and note, the URLs of the finished lesson's recording. */
    private JSONObject courseFile(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        Lesson lesson = finishedLesson(session, call.param("course_id"));
        if (lesson == null) {
            return fail(404, "没有这节课的回放");
        }
        JSONObject data = new JSONObject(true);
        data.put("audio", url(ReplayPackages.audioPath(lesson.courseId())));
        data.put("note", url(ReplayPackages.notePath(lesson.courseId())));
        return ok("ok", data);
    }

    /** courseRelated (course_id) → data: the session student's other finished lessons, latest first. */
    private JSONObject courseRelated(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        String courseId = call.param("course_id");
        long now = now();
        List<JSONObject> list = new ArrayList<>();
        for (Lesson lesson : state.lessonsOf(session.uid, true, now)) {
            if (!lesson.courseId().equals(courseId)) {
                JSONObject json = lessonJson(lesson, now, true);
                json.keySet().retainAll(List.of("course_id", "course_status", "course_type", "start_time",
                        "end_time", "sequence", "subject", "cover"));
                list.add(json);
            }
        }
        return ok("ok", list);
    }

    /** GET of a recording file: its bytes, or 404. */
    private void serveReplayFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            received.add(new Received(path, Map.of()));
        }
        byte[] body = replay.file(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/wav"
                : path.endsWith(".zip") ? "application/zip" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** passwd when it is given and passwd_confirm equals it, else null. */
    private static String newPassword(Call call) {
        String passwd = call.param("passwd");
        return !passwd.isEmpty() && passwd.equals(call.param("passwd_confirm")) ? passwd : null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- evaluation and courseware ----

    /** The courseware PDF of each lesson that has one, by server path. */
    private final Map<String, byte[]> coursewarePdfs = new HashMap<>();
    /** The evaluation stored for each lesson: course_no and eval_content as sent, and the uid. */
    private final Map<String, JSONObject> evaluations = new HashMap<>();

    /** The evaluation stored for courseId, or null. */
    public synchronized JSONObject evaluation(String courseId) {
        return evaluations.get(courseId);
    }

    /** The session student's lesson courseId, or null. */
    private Lesson lessonOf(Call call, String courseId) {
        Session session = call.session();
        for (Lesson lesson : state.lessons) {
            if (lesson.courseId().equals(courseId) && session != null && session.uid != null
                    && lesson.uid() == session.uid) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * checkPoint (course_id) → data: course_type, course_no (the lesson's sequence) and cp_list (its
     * knowledge points, the check points the pass form rates).
     */
    private JSONObject checkPoint(Call call) {
        if (call.session() == null || call.session().uid == null) {
            return notLoggedIn();
        }
        Lesson lesson = lessonOf(call, call.param("course_id"));
        if (lesson == null) {
            return fail(404, "课程不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("course_type", lesson.courseType());
        data.put("course_no", lesson.sequence());
        data.put("cp_list", lesson.pointsInfo());
        return ok("ok", data);
    }

    /**
     * evaluate (JSON body: course_id, course_no, eval_content) stores the evaluation of a finished
     * lesson of the session student, once, and marks the lesson as remarked.
     */
    private JSONObject evaluate(Call call) {
        if (call.session() == null || call.session().uid == null) {
            return notLoggedIn();
        }
        Lesson lesson = lessonOf(call, call.param("course_id"));
        if (lesson == null || lesson.endTime() > now()) {
            return fail(404, "课程不存在或尚未结束");
        }
        if (lesson.studentRemark()) {
            return fail(400, "该课程已评价");
        }
        JSONObject content;
        try {
            content = JSON.parseObject(call.param("eval_content"));
        } catch (RuntimeException e) {
            content = null;
        }
        if (content == null || content.isEmpty()) {
            return fail(400, "评价内容为空");
        }
        JSONObject evaluation = new JSONObject(true);
        evaluation.put("uid", lesson.uid());
        evaluation.put("course_no", parseInt(call.param("course_no"), 0));
        evaluation.put("eval_content", content);
        evaluations.put(lesson.courseId(), evaluation);
        state.lessons.set(state.lessons.indexOf(lesson), new Lesson(lesson.courseId(), lesson.uid(),
                lesson.teacher(), lesson.subject(), lesson.courseType(), lesson.sequence(), lesson.startTime(),
                lesson.endTime(), lesson.cwId(), lesson.pointsInfo(), lesson.courseware(), lesson.cover(), true,
                lesson.teacherRemark()));
        return ok("评价成功", null);
    }

    /** A PDF for each lesson courseware path: a title page and one page per knowledge point. */
    private void makeCoursewarePdfs() {
        for (Lesson lesson : state.lessons) {
            String path = lesson.courseware();
            if (path != null && path.startsWith("/files/courseware/")) {
                List<String> pages = new ArrayList<>();
                pages.add("Courseware of lesson " + lesson.courseId());
                for (int i = 1; i <= lesson.pointsInfo().size(); i++) {
                    pages.add("Lesson " + lesson.courseId() + ", knowledge point " + i);
                }
                coursewarePdfs.put(path, pdf(pages));
            }
        }
    }

    /** A minimal PDF 1.4 file: one page with one line of Helvetica text per string. */
    private static byte[] pdf(List<String> pageTexts) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null); // the page tree, once the kids are known
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (String text : pageTexts) {
            String stream = "BT /F1 24 Tf 72 720 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + objects.size() + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageTexts.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** GET /files/courseware/...: the PDF, or 404. */
    private synchronized void serveCourseware(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(path, Map.of()));
        byte[] pdf = coursewarePdfs.get(path);
        try (OutputStream out = exchange.getResponseBody()) {
            if (pdf == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                exchange.sendResponseHeaders(200, pdf.length);
                out.write(pdf);
            }
        }
    }

    // ---- background: usage events, logs, event settings, update, class info, web pages ----

    /** Where the web pages are served from, and the folder they are read from. */
    private static final String WEB_PATH = "/web/";
    private static final Path WEB_DIR = Paths.get(System.getProperty("backend.web", "stubs/web"));

    /** The line between the blocks of an uploaded log body. */
    private static final String LOG_SPLIT = "================log<>split====================\r\n";

    /**
     * event_upload (multipart data1, data2, data3): one batch of usage events. data1 (the common
     * args) and data3 (the event lines) are gzip, each byte XORed with data2's character | 0x80;
     * they are stored decoded, in place of the raw parts.
     */
    private JSONObject eventUpload(Call call) {
        String keyChar = call.param("data2");
        byte[] args = call.files.get("data1");
        byte[] events = call.files.get("data3");
        if (keyChar.isEmpty() || args == null || events == null) {
            return fail(400, "data1, data2 and data3 are needed");
        }
        int key = keyChar.charAt(0) | 0x80;
        try {
            call.params.put("data1", gunzip(args, key));
            call.params.put("data3", gunzip(events, key));
        } catch (IOException e) {
            return fail(400, "cannot read the batch: " + e.getMessage());
        }
        return ok("ok", null);
    }

    private static String gunzip(byte[] masked, int key) throws IOException {
        byte[] data = new byte[masked.length];
        for (int i = 0; i < masked.length; i++) {
            data[i] = (byte) (masked[i] ^ key);
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * log_upload (multipart file, createTime, uid, userName and the device fields): one log body,
     * blocks of Base64 text between split lines, each block (metadata, then log lines) passed
     * through the com.au.util time-keyed transform with the epoch second it was written in. The
     * second is found near createTime as the one that turns the first block into "logType=...";
     * the body is stored decoded as the file parameter.
     */
    private JSONObject logUpload(Call call) {
        byte[] file = call.files.get("file");
        long createTime = parseInt(call.param("createTime"), 0);
        if (file == null) {
            return fail(400, "no log file");
        }
        String[] blocks = new String(file, StandardCharsets.US_ASCII).split(Pattern.quote(LOG_SPLIT));
        for (long second = createTime - 5; second <= createTime + 5; second++) {
            if (decodeLogBlock(blocks[0], second).startsWith("logType=")) {
                StringBuilder decoded = new StringBuilder();
                for (String block : blocks) {
                    decoded.append(decodeLogBlock(block, second)).append(LOG_SPLIT);
                }
                call.params.put("file", decoded.toString());
                return ok("ok", null);
            }
        }
        return fail(400, "cannot read the log");
    }

    private static String decodeLogBlock(String block, long second) {
        byte[] data = Base64.getMimeDecoder().decode(block.trim());
        return new String(com.au.util.c.fun_664f2794a6764a1994a0d837732ef7e4(second, data), StandardCharsets.UTF_8);
    }

    /** event_config (GET): the settings of the app's event reporter, as properties text. */
    private String eventConfig(Call call) {
        StringBuilder text = new StringBuilder();
        state.eventConfig.forEach((key, value) -> text.append(key).append('=').append(value).append('\n'));
        return text.toString();
    }

    /**
     * update (cur_version) → data: has_new when the latest version is above cur_version (a missing
     * one counts as none), forced_update, last_version, app_url (a URL on this server) and the MD5
     * of what app_url serves.
     */
    private JSONObject update(Call call) {
        BackendState.AppVersion latest = state.appVersion;
        JSONObject data = new JSONObject(true);
        data.put("has_new", compareVersions(latest.lastVersion(), call.param("cur_version")) > 0);
        data.put("forced_update", latest.forcedUpdate());
        data.put("last_version", latest.lastVersion());
        data.put("app_url", url(latest.appUrl()));
        try {
            data.put("md5", com.au.util.Md5Util.calculateMd5(webFile(latest.appUrl()).toFile()));
        } catch (Exception e) {
            return fail(500, "cannot read " + latest.appUrl());
        }
        return ok("ok", data);
    }

    /**
     * classInfo → data: the session student's lesson going on now (course_status 1), else the next
     * one (course_status 0), with its course_id; null data when none is left.
     */
    private JSONObject classInfo(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        long now = now();
        List<Lesson> lessons = state.lessonsOf(session.uid, false, now);
        if (lessons.isEmpty()) {
            return ok("ok", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("course_id", lessons.get(0).courseId());
        data.put("course_status", now < lessons.get(0).startTime() ? 0 : 1);
        return ok("ok", data);
    }

    /** GET /web/name: the file name of the web folder, as HTML or as it is. */
    private synchronized void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(path, Map.of()));
        Path file = webFile(path);
        byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type",
                path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** The file a /web/ path names, or null for a path outside the web folder. */
    private static Path webFile(String path) {
        String name = path.substring(WEB_PATH.length());
        return name.isEmpty() || name.contains("/") || name.startsWith(".") ? null : WEB_DIR.resolve(name);
    }

    // ---- live class ----

    /** Where the live-class files (courseware pages, the ask QR code) are served. */
    private static final String LIVE_FILES = "/files/live/";

    /** The live-class seed: stubs/backend-live.json, or the file the System property backend.live names. */
    private final Path liveFile = Paths.get(System.getProperty("backend.live", "stubs/backend-live.json"));
    private final JSONObject live = readLive(liveFile);

    private static JSONObject readLive(Path file) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of a seed value with every server path ("/...") made a URL on this server. */
    private Object withUrls(Object value) {
        if (value instanceof JSONObject object) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                copy.put(entry.getKey(), withUrls(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object item : list) {
                copy.add(withUrls(item));
            }
            return copy;
        }
        return value instanceof String text && text.startsWith("/") ? url(text) : value;
    }

    /**
     * connectClassRoom (course_id, rtc_sdk_data: the SDK's device JSON) → data: rtc_info (Base64 of
     * the media servers' JSON with the room token: Base64 of {course_id, rid, uid, tid, teacher,
     * expires}, which the classroom stand-in checks), uid, tid, roomid and couserware_info (sic).
     * 810 while the room is not open: from 30 minutes before the lesson until its end.
     */
    private JSONObject connectClassRoom(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        Lesson lesson = lessonOf(call, call.param("course_id"));
        if (lesson == null) {
            return fail(400, "没有这节课");
        }
        long now = now();
        if (now < lesson.startTime() - ROOM_OPENS_BEFORE_SECONDS) {
            return fail(810, "教室还未开放");
        }
        if (now >= lesson.endTime()) {
            return fail(810, "课程已结束");
        }
        JSONObject seed = live.getJSONObject("lessons").getJSONObject(lesson.courseId());
        if (seed == null) {
            return fail(400, "课件还没有准备好");
        }
        JSONObject device;
        try {
            device = JSON.parseObject(call.param("rtc_sdk_data"));
        } catch (RuntimeException e) {
            device = null;
        }
        if (device == null || device.getIntValue("sys_type") != 1) {
            return fail(400, "设备信息错误");
        }
        JSONObject token = new JSONObject(true);
        token.put("course_id", lesson.courseId());
        token.put("rid", seed.getIntValue("room_id"));
        token.put("uid", session.uid);
        token.put("tid", lesson.teacher().tid());
        token.put("teacher", lesson.teacher().trueName());
        token.put("expires", Math.min(lesson.endTime(), now + live.getLongValue("token_seconds")));
        JSONObject rtcInfo = new JSONObject(true);
        rtcInfo.putAll(live.getJSONObject("media_servers"));
        rtcInfo.put("token", base64(token.toJSONString()));
        JSONObject data = new JSONObject(true);
        data.put("rtc_info", base64(rtcInfo.toJSONString()));
        data.put("uid", session.uid);
        data.put("tid", lesson.teacher().tid());
        data.put("roomid", seed.getIntValue("room_id"));
        data.put("couserware_info", withUrls(seed.getJSONObject("courseware")));
        return ok("ok", data);
    }

    /**
     * getTmpData (key, value "") → data: key and value, what is saved under key for the session's
     * student ("" for nothing). Saved answers (key <course_id>_SelectAnswer) are Base64 of their
     * JSON list.
     */
    private JSONObject getTmpData(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        String key = call.param("key");
        if (key.isEmpty()) {
            return fail(400, "key is missing");
        }
        String value = "";
        JSONObject saved = live.getJSONObject("saved_answers").getJSONObject(String.valueOf(session.uid));
        if (saved != null && key.endsWith("_SelectAnswer")) {
            List<?> answers = saved.getJSONArray(key.substring(0, key.length() - "_SelectAnswer".length()));
            if (answers != null) {
                value = base64(JSON.toJSONString(answers));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("key", key);
        data.put("value", value);
        return ok("ok", data);
    }

    /** log (course_id, code 10 class start | 11 class end, device_type 3, info): the class log. */
    private JSONObject courseLog(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        String code = call.param("code");
        if (lessonOf(call, call.param("course_id")) == null || !(code.equals("10") || code.equals("11"))) {
            return fail(400, "日志参数错误");
        }
        System.out.println("class log " + call.param("course_id") + " " + code + " " + call.param("info"));
        return ok("ok", null);
    }

    /** The seed of the lesson held in room roomId, or null. */
    private JSONObject liveRoom(String roomId) {
        for (Object seed : live.getJSONObject("lessons").values()) {
            if (String.valueOf(((JSONObject) seed).getIntValue("room_id")).equals(roomId)) {
                return (JSONObject) seed;
            }
        }
        return null;
    }

    /** uploadQrCode (room_id) → data: url, the QR code image a phone scans to send a question to the room. */
    private JSONObject uploadQrCode(Call call) {
        Session session = call.session();
        if (session == null || session.uid == null) {
            return notLoggedIn();
        }
        String roomId = call.param("room_id");
        if (liveRoom(roomId) == null) {
            return fail(400, "没有这个教室");
        }
        JSONObject data = new JSONObject(true);
        data.put("url", url(LIVE_FILES + "qr/" + roomId + ".png"));
        return ok("ok", data);
    }

    /** GET /files/live/...: a file under stubs/files/live; qr/<room_id>.png is the room's ask QR code. */
    private void serveLiveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(LIVE_FILES.length());
        Path dir = liveFile.toAbsolutePath().getParent().resolve("files/live").normalize();
        Path file = dir.resolve(name).normalize();
        if (name.startsWith("qr/") && name.endsWith(".png")) {
            file = liveRoom(name.substring(3, name.length() - 4)) == null ? null : dir.resolve("qr_code.png");
        }
        if (file == null || !file.startsWith(dir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
