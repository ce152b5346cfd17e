package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the exam web server and the update server, on 127.0.0.1:80 and :39322 (stubs/hosts
 * points the app's host names here). Its state is held in memory, seeded from stubs/exam-seed.tsv.
 * A request whose path names a file under {@link #www} gets that file, read at each request (the
 * version page and the update package); any other is answered by the call that the last segment
 * of its path names, from the parameters of its query and its form body, URL-decoded as UTF-8.
 */
public class ExamServer {
	public static File www = new File("stubs/www");
	/** The path and query of the latest request. */
	public static volatile String lastUri;
	private static final String OK = "\"[0]\"", NOT_FOUND = "\"[1]\"", INCOMPLETE = "\"[2]\"";
	private static final Pattern UNIT = Pattern.compile("\\{\"?n\"?:(\\d+),\"?a\"?:\"?([^}\"]*)\"?\\}");
	private static final Map<String, List<String[]>> tables = new HashMap<>();
	private static final List<Sheet> sheets = new ArrayList<>();
	private static boolean listening;

	/** A scored answer sheet of one student for one paper. */
	private static class Sheet {
		String paper, school, grade, cls, number, name;
		int score;
		Map<String, String> answers = new HashMap<>();
	}

	/** Loads the seed afresh and, the first time, starts listening. */
	public static synchronized void start() throws IOException {
		tables.clear();
		sheets.clear();
		for (String line : Files.readAllLines(new File("stubs/exam-seed.tsv").toPath())) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			table(f[0]).add(Arrays.copyOfRange(f, 1, f.length));
		}
		if (!listening) {
			listen(80);
			listen(39322);
			listening = true;
		}
	}

	private static void listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ExamServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		lastUri = exchange.getRequestURI().toString();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		File file = new File(www, path);
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		} else {
			String reply;
			try {
				synchronized (ExamServer.class) {
					reply = reply(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getRawQuery(), form));
				}
			} catch (JSONException | RuntimeException e) {
				reply = null;
			}
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = reply.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw, String form) {
		Map<String, String> q = new HashMap<>();
		for (String pair : ((raw == null ? "" : raw) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String reply(String call, Map<String, String> q) throws JSONException {
		switch (call) {
		case "m_teacher_mbcheckuser.do": {
			List<String[]> t = select("teacher", 1, q.get("tea.userName"), 2, q.get("tea.password"));
			if (t.isEmpty()) {
				return NOT_FOUND;
			}
			return new JSONObject().put("id", t.get(0)[0]).put("schoolid", t.get(0)[8])
					.put("username", t.get(0)[1]).put("password", t.get(0)[2]).toString();
		}
		case "m_areaAndSchool_sMBBypId.do":
			return idNames(select("area", 1, q.get("parentid")), 0, 2);
		case "m_areaAndSchool_sMBschBypId.do":
			return idNames(select("school", 1, q.get("parentid")), 0, 2);
		case "m_teacher_mbregtea.do": {
			String[] keys = {"userName", "password", "nickName", "telephone", "provid", "cityid", "districtid", "schoolid"};
			String[] teacher = new String[keys.length + 1];
			for (int i = 0; i < keys.length; i++) {
				teacher[i + 1] = q.get("tea." + keys[i]);
				if (missing(teacher[i + 1])) {
					return INCOMPLETE;
				}
			}
			if (!select("teacher", 1, teacher[1]).isEmpty()) {
				return NOT_FOUND;
			}
			int id = 0;
			for (String[] t : table("teacher")) {
				id = Math.max(id, Integer.parseInt(t[0]));
			}
			teacher[0] = String.valueOf(id + 1);
			table("teacher").add(teacher);
			return OK;
		}
		case "m_teacher_mbtloadallclass.do": {
			JSONArray arr = new JSONArray();
			for (String[] t : select("teacher", 0, q.get("tea.id"))) {
				for (String[] c : select("teacherclass", 0, t[1])) {
					arr.put(new JSONObject().put("zxclassid", c[2]).put("zxclasstitle", name("classname", c[2]))
							.put("zxgradeid", c[1]).put("zxgradetitle", name("grade", c[1])));
				}
			}
			return arr.toString();
		}
		case "m_teacher_mbtloadgradelt.do":
			return idNames(table("grade"), 0, 1);
		case "m_teacher_mbtloadclasslt.do":
			return idNames(table("classname"), 0, 1);
		case "m_teacher_mbtaddclass.do":
		case "m_teacher_mbtdelclass.do": {
			String[] c = {q.get("mca.username"), q.get("mca.zxgradeid"), q.get("mca.zxclassid"), q.get("mca.schoolid")};
			for (String v : c) {
				if (missing(v)) {
					return INCOMPLETE;
				}
			}
			table("teacherclass").removeIf(r -> Arrays.equals(r, c));
			if (call.equals("m_teacher_mbtaddclass.do")) {
				table("teacherclass").add(c);
			}
			return OK;
		}
		case "m_teacher_mbloadstuslt.do": {
			String school = q.get("mca.schoolid"), grade = q.get("mca.zxgradeid"), cls = q.get("mca.zxclassid");
			if (missing(school) || missing(grade) || missing(cls)) {
				return INCOMPLETE;
			}
			List<String[]> students = select("student", 0, school, 1, grade, 2, cls);
			return students.isEmpty() ? NOT_FOUND : idNames(students, 3, 4);
		}
		case "m_teacher_uppaperquestionif.do":
		case "m_teacher_upanswerif.do":
			return upload(q);
		case "m_teacher_mbloadpcstu.do":
			return idNames(select("paper", 2, q.get("tea.userName")), 0, 1);
		case "m_stutj_gtachpmnew.do": {
			List<Sheet> found = sheets(q, "scs.codeid", "scs.schoolid", "scs.schoolGradeId", "scs.schoolClassIds");
			found.sort((a, b) -> b.score - a.score);
			JSONArray arr = new JSONArray();
			for (Sheet s : found) {
				int higher = 0;
				for (Sheet o : found) {
					higher += o.score > s.score ? 1 : 0;
				}
				arr.put(new JSONObject().put("areaname", s.name).put("fs", s.score).put("pm", higher + 1));
			}
			return arr.toString();
		}
		case "m_stutj_gterrasnew.do": {
			List<String[]> key = select("question", 0, q.get("scs.codeid"));
			JSONArray arr = new JSONArray();
			for (Sheet s : sheets(q, "scs.codeid", "scs.schoolid", "scs.schoolGradeId", "scs.schoolClassId")) {
				List<String> wrong = new ArrayList<>();
				for (String[] k : key) {
					if (!right(s, k)) {
						wrong.add(k[3]);
					}
				}
				arr.put(new JSONObject().put("areaname", s.name).put("ct", String.join(",", wrong)));
			}
			return arr.toString();
		}
		case "m_stutj_gtsjzqlnew.do":
		case "m_teacher_mbloadnewpqs.do": {
			boolean items = call.equals("m_teacher_mbloadnewpqs.do");
			List<Sheet> found = items ? sheets(q, "msp.codeid", "msp.schoolid", "msp.zxgradeid", "msp.zxclassid")
					: sheets(q, "scs.codeid", "scs.schoolid", "scs.schoolGradeId", "scs.schoolClassId");
			JSONArray arr = new JSONArray();
			for (String[] k : select("question", 0, q.get(items ? "msp.codeid" : "scs.codeid"))) {
				int rightCount = 0;
				for (Sheet s : found) {
					rightCount += right(s, k) ? 1 : 0;
				}
				int zql = found.isEmpty() ? 0 : rightCount * 100 / found.size();
				arr.put(new JSONObject().put(items ? "id" : "answer", items ? k[1] : k[4]).put("th", k[3]).put("zql", zql));
			}
			return arr.toString();
		}
		case "m_teacher_mbloadnewsgan.do": {
			JSONArray arr = new JSONArray();
			for (String[] k : select("question", 1, q.get("msp.unittestid"))) {
				arr.put(new JSONObject().put("ar", k[4]).put("jx", k[7]).put("tigan", k[6]));
			}
			return arr.toString();
		}
		case "m_teacher_mbloadepcsif.do": {
			JSONArray arr = new JSONArray();
			for (Sheet s : sheets(q, "msp.codeid", "msp.schoolid", "msp.zxgradeid", "msp.zxclassid")) {
				arr.put(new JSONObject().put("id", s.number).put("areaname", s.name).put("fs", s.score));
			}
			return arr.toString();
		}
		}
		return null;
	}

	/**
	 * Scores a sheet against the paper's key and stores it in place of an earlier one of the same
	 * student and paper: [1] for an unknown student, [2] for an unknown paper, else "[fs:N]".
	 */
	private static String upload(Map<String, String> q) {
		Sheet sheet = new Sheet();
		sheet.paper = q.get("ppcode.code");
		sheet.school = q.get("stcode.schoolid");
		sheet.grade = q.get("stcode.zxgradeid");
		sheet.cls = q.get("stcode.zxclassid");
		for (String[] s : select("student", 0, sheet.school, 1, sheet.grade, 2, sheet.cls)) {
			if (number(s[3]) != null && number(s[3]).equals(number(q.get("stcode.code")))) {
				sheet.number = s[3];
				sheet.name = s[4];
			}
		}
		if (sheet.number == null) {
			return NOT_FOUND;
		}
		if (select("paper", 0, sheet.paper).isEmpty()) {
			return INCOMPLETE;
		}
		for (String section : new String[]{"p", "ts"}) {
			Matcher m = UNIT.matcher(String.valueOf(q.get(section + "json")));
			while (m.find()) {
				sheet.answers.put(section + m.group(1), m.group(2));
			}
		}
		for (String[] k : select("question", 0, sheet.paper)) {
			sheet.score += right(sheet, k) ? Integer.parseInt(k[5]) : 0;
		}
		Matcher zg = UNIT.matcher(String.valueOf(q.get("zgjson")));
		while (zg.find()) {
			Integer points = number(zg.group(2));
			sheet.score += points == null ? 0 : points;
		}
		sheets.removeIf(s -> s.paper.equals(sheet.paper) && s.school.equals(sheet.school) && s.grade.equals(sheet.grade)
				&& s.cls.equals(sheet.cls) && s.number.equals(sheet.number));
		sheets.add(sheet);
		return "\"[fs:" + sheet.score + "]\"";
	}

	private static boolean right(Sheet s, String[] question) {
		return question[4].equals(s.answers.get(question[2] + question[3]));
	}

	private static List<Sheet> sheets(Map<String, String> q, String paper, String school, String grade, String cls) {
		List<Sheet> found = new ArrayList<>();
		for (Sheet s : sheets) {
			if (s.paper.equals(q.get(paper)) && s.school.equals(q.get(school)) && s.grade.equals(q.get(grade))
					&& s.cls.equals(q.get(cls))) {
				found.add(s);
			}
		}
		found.sort((a, b) -> number(a.number) - number(b.number));
		return found;
	}

	private static List<String[]> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The rows of a table whose columns hold the given values, as pairs of column and value. */
	private static List<String[]> select(String name, Object... columnValues) {
		List<String[]> found = new ArrayList<>();
		for (String[] row : table(name)) {
			boolean match = true;
			for (int i = 0; i < columnValues.length; i += 2) {
				match &= row[(Integer) columnValues[i]].equals(columnValues[i + 1]);
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	private static String name(String table, String id) {
		List<String[]> rows = select(table, 0, id);
		return rows.isEmpty() ? "" : rows.get(0)[1];
	}

	private static String idNames(List<String[]> rows, int id, int name) throws JSONException {
		JSONArray arr = new JSONArray();
		for (String[] row : rows) {
			arr.put(new JSONObject().put("id", row[id]).put("areaname", row[name]));
		}
		return arr.toString();
	}

	private static boolean missing(String value) {
		return value == null || value.isEmpty() || value.equals("null");
	}

	private static Integer number(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
