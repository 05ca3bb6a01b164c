/*
 * Stand-in for the app's backend (a server that cannot be had here): a small working HTTP server
 * on 127.0.0.1 and a free port, state in memory seeded from stubs/backend-data.json. Its paths are
 * the ones the com.au.util stand-in's settings file (/com/au/util/settings.properties) gives for
 * each endpoint key. Requests are form-encoded POST (or GET query); every answer is JSON
 * {"statusCode":200,"msg":...,"success":true,"data":...}, or another code and a readable msg.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.backend.BackendState.Lesson;
import standin.backend.BackendState.Student;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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

    private interface Endpoint {
        JSONObject handle(Call call);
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
        // ---- replay ----
        endpoints.put("courseFile", this::courseFile);
        endpoints.put("courseRelated", this::courseRelated);
        readPaths();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        // ---- replay ----
        replay = new ReplayPackages(state, now(), "http://127.0.0.1:" + port());
        http.createContext(ReplayPackages.ROOT, this::serveReplayFile);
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

    /** One call: the exchange, its parameters and its session (created on demand). */
    private final class Call {
        final HttpExchange exchange;
        final Map<String, String> params;

        Call(HttpExchange exchange, Map<String, String> params) {
            this.exchange = exchange;
            this.params = params;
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
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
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
                answer = endpoint.handle(new Call(exchange, params));
            }
        } catch (RuntimeException e) {
            httpStatus = 500;
            answer = fail(500, "server error: " + e);
        }
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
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

    // ---- replay ----

    /** The recordings of finished lessons (audio, note.zip, page images), served under their ROOT. */
    private ReplayPackages replay;

    /** The URL of a finished lesson's recorded audio (served while the lesson has a recording). */
    public String replayAudioUrl(String courseId) {
        return url(ReplayPackages.audioPath(courseId));
    }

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
}
