// Part of the backend replacement (stubs/server): music scores with chapters, categories and
// likes; the search over users, courses, videos and scores; and the upload server ("ds"), which
// keeps uploaded files in memory and serves them back under their names.
package stub.backend;

import static stub.backend.Backend.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers in-memory handlers, through Backend.on, for music scores with their likes and
 * categories, the keyword search over users, courses, listed videos and scores, and the ds upload
 * server. Files posted to /ds/upload/upload.do are kept in Backend.files under a generated name.
 * Longer uploads start with newUpload, which adds a row with a random uuid, a part counter and
 * state U and returns it through pub; parts then arrive through uploading/upload.do or
 * uploadm3u8.do (Media.chunk), and state sets S, F or C, refusing S while no part arrived or
 * Media.complete finds a gap. addScore opens one upload per chapter file, named MP_ plus the score
 * id and two-digit chapter and file numbers.
 */
final class Papers {

	static void register() {
		on("/app/mp/musicpaper/search.do", r -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> p : table("musicPapers")) {
				if (scoreMatches(r.p("keyword"), p)
						&& (empty(r.p("opernCategory")) || r.p("opernCategory").equals(p.get("opernCategory")))) {
					rows.add(score(p, false));
				}
			}
			return page(r, rows);
		});
		on("/app/mp/musicpaper/searchmine.do", r -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> p : where("musicPapers", "_createdBy", r.myId())) {
				rows.add(0, score(p, false));
			}
			return page(r, rows);
		});
		on("/app/mp/musicpaper/load.do", r -> {
			Map<String, Object> p = find("musicPapers", "id", r.p("id"));
			return p == null ? kv() : score(p, true);
		});
		on("/app/mp/musicpaper/validate.do",
				r -> result(count("paperPraises", "userId", r.myId(), "opernId", r.p("opernId")) > 0 ? "Y" : "N"));
		on("/app/mp/musicpaperpraise/add.do", r -> {
			String me = r.myId();
			if (find("musicPapers", "id", r.p("id")) == null || count("paperPraises", "userId", me, "opernId", r.p("id")) > 0) {
				return result("N");
			}
			table("paperPraises").add(kv("userId", me, "opernId", r.p("id")));
			return result("Y");
		});
		on("/app/mp/musicpaperpraise/remove.do", r -> result(
				table("paperPraises").removeAll(where("paperPraises", "userId", r.myId(), "opernId", r.p("id"))) ? "Y" : "N"));
		on("/app/gd/operncategory/search.do", r -> kv("items", pubAll(table("paperCategories"))));
		on("/app/mp/musicpaper/add.do", Papers::addScore);

		on("/app/app/common/search.do", r -> {
			String k = r.p("keyword");
			return kv("users", found(users(k)), "courses", found(courses(k)), "mtopus", found(videos(k)),
					"musicpapers", found(scores(k)));
		});
		on("/app/app/common/searchusers.do", r -> page(r, users(r.p("keyword"))));
		on("/app/app/common/searchcourses.do", r -> page(r, courses(r.p("keyword"))));
		on("/app/app/common/searchmtopus.do", r -> page(r, videos(r.p("keyword"))));

		on("/ds/ds/index/keepalived.do", r -> result(r.meOrNull() != null ? "Y" : "N"));
		on("/ds/upload/upload.do", r -> {
			Object[] f = r.parts.get("fileData");
			if (f == null) {
				return new Resp(400, "text/plain", "no fileData".getBytes());
			}
			String ext = String.valueOf(f[0]).matches(".*\\.\\w+") ? String.valueOf(f[0]).replaceAll(".*(\\.\\w+)", "$1") : ".jpg";
			String name = (empty(r.p("preFileName")) ? "F" : r.p("preFileName")) + "_" + (files.size() + 1) + ext;
			files.put(name, (byte[]) f[1]);
			return kv("outputFileName", name);
		});
		Route part = r -> {
			Map<String, Object> u = upload(r);
			Object[] f = r.parts.get("fileData");
			if (u == null || f == null) {
				return result("N");
			}
			u.put("_parts", ((Number) u.get("_parts")).intValue() + 1);
			files.put(u.get("_serveAs") != null ? str(u.get("_serveAs")) : u.get("uuid") + "_" + u.get("_parts"),
					(byte[]) f[1]);
			return result("Y");
		};
		on("/ds/ds/uploading/uploadm3u8.do", Media::chunk);
		on("/ds/ds/uploading/upload.do", part);
		on("/ds/ds/uploading/uploadSuccess.do", r -> state(r, "S"));
		on("/ds/ds/uploading/uploadfailed.do", r -> state(r, "F"));
		on("/ds/ds/uploading/cancelUpload.do", r -> state(r, "C"));
	}

	/** Opens an upload: what the app gets back as "uploadValidate" and sends with every part. */
	static Map<String, Object> newUpload(String category, String relativeId, String clientFilename, String me) {
		Map<String, Object> u = kv("category", category, "relativeId", relativeId, "uuid",
				UUID.randomUUID().toString().replace("-", ""), "clientFilename", clientFilename == null ? "" : clientFilename,
				"createdBy", me, "createdDate", now());
		table("uploads").add(u);
		u.put("_parts", 0);
		u.put("_state", "U");
		return pub(u);
	}

	private static Map<String, Object> upload(Req r) {
		List<Map<String, Object>> u = where("uploads", "uuid", r.p("uuid"), "relativeId", r.p("relativeId"));
		return u.isEmpty() ? null : u.get(0);
	}

	private static Object state(Req r, String state) {
		Map<String, Object> u = upload(r);
		if (u == null || "S".equals(state) && (((Number) u.get("_parts")).intValue() == 0 || !Media.complete(u))) {
			return result("N");
		}
		u.put("_state", state);
		return result("Y");
	}

	/** A score as the app reads it (Musicscore; with its chapters for the detail page). */
	private static Map<String, Object> score(Map<String, Object> p, boolean chapters) {
		Map<String, Object> m = pub(p);
		if (!chapters) {
			m.remove("musicPaperChapters");
		}
		m.put("praiseCount", String.valueOf(count("paperPraises", "opernId", p.get("id"))));
		return m;
	}

	private static Object addScore(Req r) {
		String me = r.myId();
		if (empty(r.p("opernName"))) {
			return new Resp(400, "text/plain", "no opernName".getBytes());
		}
		Map<String, Object> p = insert("musicPapers", "opernName", r.p("opernName"), "composer", r.p("composer"),
				"opernCategory", r.p("opernCategory"), "_createdBy", me);
		List<Object> chapters = new ArrayList<Object>();
		List<Object> answer = new ArrayList<Object>();
		for (int i = 0; r.p("musicPaperChapters[" + i + "].scoreName") != null; i++) {
			String c = "musicPaperChapters[" + i + "]";
			List<Object> files = new ArrayList<Object>();
			List<Object> answerFiles = new ArrayList<Object>();
			for (int j = 0; r.p(c + ".musicPaperFiles[" + j + "].opernFileName") != null; j++) {
				String f = c + ".musicPaperFiles[" + j + "]";
				String id = String.format("%s%02d%02d", p.get("id"), i + 1, j + 1);
				Map<String, Object> file = kv("id", id, "seialNumber", r.p(f + ".seialNumber"), "opernFileName",
						r.p(f + ".opernFileName"), "opernFileCode", "MP_" + id + ".jpg");
				files.add(file);
				Map<String, Object> upload = newUpload("MP", id, r.p(f + ".uploadValidate.clientFilename"), me);
				where("uploads", "uuid", upload.get("uuid")).get(0).put("_serveAs", file.get("opernFileCode"));
				Map<String, Object> a = kv("id", id);
				a.put("uploadValidate", upload);
				answerFiles.add(a);
			}
			chapters.add(kv("id", p.get("id") + "" + (i + 1), "opernId", p.get("id"), "scoreName", r.p(c + ".scoreName"),
					"musicPaperFiles", files));
			answer.add(kv("id", p.get("id") + "" + (i + 1), "musicPaperFiles", answerFiles));
		}
		p.put("musicPaperChapters", chapters);
		return kv("id", p.get("id"), "musicPaperChapters", answer);
	}

	private static Map<String, Object> found(List<Object> rows) {
		return kv("data", new ArrayList<Object>(rows.subList(0, Math.min(10, rows.size()))), "total",
				String.valueOf(rows.size()));
	}

	private static List<Object> users(String k) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : table("users")) {
			if (!empty(k) && matches(k, u.get("userName"))) {
				out.add(Accounts.user(u));
			}
		}
		return out;
	}

	private static List<Object> courses(String k) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : table("courses")) {
			Map<String, Object> m = Courses.course(c);
			if (!empty(k) && matches(k, m.get("courseName"), m.get("lecturerName"))) {
				out.add(m);
			}
		}
		return out;
	}

	private static List<Object> videos(String k) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> v : table("videos")) {
			if (!empty(k) && matches(k, v.get("videoTitle")) && Media.listed(v)) {
				out.add(Media.video(v));
			}
		}
		return out;
	}

	private static List<Object> scores(String k) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> p : table("musicPapers")) {
			if (!empty(k) && scoreMatches(k, p)) {
				out.add(score(p, false));
			}
		}
		return out;
	}

	/** The one rule of both score searches: the keyword in the name, the composer or the category. */
	private static boolean scoreMatches(String keyword, Map<String, Object> p) {
		return matches(keyword, p.get("opernName"), p.get("composer"), p.get("opernCategory"));
	}
}
