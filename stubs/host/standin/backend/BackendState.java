/*
 * Stand-in for the app's backend (a server that cannot be had here): its data. Students, teachers,
 * lessons and FAQ are held in memory, seeded from stubs/backend-data.json.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BackendState {

    /** A student; password is what the app sends (EncryptUtils.encode of the plain password). */
    static final class Student {
        final long uid;
        final String phoneNo;
        final String nickName;
        String password;
        final String avatar;
        final int age;
        final String school;
        final int grade;
        final int classX;

        Student(long uid, String phoneNo, String nickName, String password, String avatar, int age,
                String school, int grade, int classX) {
            this.uid = uid;
            this.phoneNo = phoneNo;
            this.nickName = nickName;
            this.password = password;
            this.avatar = avatar;
            this.age = age;
            this.school = school;
            this.grade = grade;
            this.classX = classX;
        }
    }

    record Teacher(int tid, String trueName, int teacherGrade, int schoolAge) {
    }

    /** Times in epoch seconds; courseware and cover are server paths ("" for none). */
    record Lesson(String courseId, long uid, Teacher teacher, int subject, int courseType,
                  int sequence, long startTime, long endTime, int cwId, List<String> pointsInfo,
                  String courseware, String cover, boolean studentRemark, boolean teacherRemark) {
    }

    record Faq(String q, String a) {
    }

    /** The latest version of the app; appUrl is a server path. */
    record AppVersion(String lastVersion, boolean forcedUpdate, String appUrl) {
    }

    final Map<String, Student> studentsByPhone = new LinkedHashMap<>();
    final List<Lesson> lessons = new ArrayList<>();
    final List<Faq> faq = new ArrayList<>();
    AppVersion appVersion;
    /** The settings the app's event reporter fetches. */
    final Map<String, String> eventConfig = new LinkedHashMap<>();

    /** Reads the seed; lesson times count from startSeconds (whole minutes). */
    static BackendState load(Path file, long startSeconds) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        BackendState state = new BackendState();
        for (JSONObject s : seed.getJSONArray("students").toJavaList(JSONObject.class)) {
            state.add(new Student(s.getLongValue("uid"), s.getString("phone_no"), s.getString("nick_name"),
                    s.getString("password"), s.getString("avatar"), s.getIntValue("age"),
                    s.getString("school"), s.getIntValue("grade"), s.getIntValue("class_x")));
        }
        Map<Integer, Teacher> teachers = new LinkedHashMap<>();
        for (JSONObject t : seed.getJSONArray("teachers").toJavaList(JSONObject.class)) {
            teachers.put(t.getIntValue("tid"), new Teacher(t.getIntValue("tid"), t.getString("true_name"),
                    t.getIntValue("teacher_grade"), t.getIntValue("school_age")));
        }
        long base = startSeconds / 60 * 60;
        for (JSONObject l : seed.getJSONArray("lessons").toJavaList(JSONObject.class)) {
            long start = base + l.getLongValue("start_in_minutes") * 60;
            JSONArray points = l.getJSONArray("points_info");
            state.lessons.add(new Lesson(l.getString("course_id"), l.getLongValue("uid"),
                    teachers.get(l.getIntValue("tid")), l.getIntValue("subject"), l.getIntValue("course_type"),
                    l.getIntValue("sequence"), start, start + l.getLongValue("duration_minutes") * 60,
                    l.getIntValue("cw_id"), points == null ? List.of() : points.toJavaList(String.class),
                    l.getString("courseware"), l.getString("cover"), l.getBooleanValue("student_remark"),
                    l.getBooleanValue("teacher_remark")));
        }
        for (JSONObject f : seed.getJSONArray("faq").toJavaList(JSONObject.class)) {
            state.faq.add(new Faq(f.getString("q"), f.getString("a")));
        }
        JSONObject app = seed.getJSONObject("app_version");
        state.appVersion = new AppVersion(app.getString("last_version"), app.getBooleanValue("forced_update"),
                app.getString("app_url"));
        seed.getJSONObject("event_config").forEach((key, value) -> state.eventConfig.put(key, String.valueOf(value)));
        return state;
    }

    void add(Student student) {
        studentsByPhone.put(student.phoneNo, student);
    }

    Student student(long uid) {
        for (Student s : studentsByPhone.values()) {
            if (s.uid == uid) {
                return s;
            }
        }
        return null;
    }

    long nextUid() {
        long max = 0;
        for (Student s : studentsByPhone.values()) {
            max = Math.max(max, s.uid);
        }
        return max + 1;
    }

    /** The student's lessons that have not ended (earliest first) or have ended (latest first). */
    List<Lesson> lessonsOf(long uid, boolean finished, long nowSeconds) {
        List<Lesson> result = new ArrayList<>();
        for (Lesson l : lessons) {
            if (l.uid() == uid && (l.endTime() <= nowSeconds) == finished) {
                result.add(l);
            }
        }
        result.sort((a, b) -> finished ? Long.compare(b.startTime(), a.startTime())
                : Long.compare(a.startTime(), b.startTime()));
        return result;
    }
}
