// Part of the backend replacement (stubs/server): user videos ("mt") with labels, comments and
// likes; challenge entries ("cvc") with comments and flowers, and the teachers' pieces; contests
// with their entries and votes, and the university contest's competitors.
package stub.backend;

import static stub.backend.Backend.*;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers in-memory handlers, through Backend.on, for user videos, challenge entries, their
 * comments, likes and flowers, contest entries with one vote a day up to voteLimit in all, and
 * competitor votes; handlers read request parameters, look rows up in Backend tables, change them
 * in place and mostly answer with maps from kv or result. video and listed also serve the search
 * in Papers, and a video stays hidden while its row carries _uploading. servedAs tags an upload
 * opened by Papers.newUpload with the file name to serve; chunk keeps numbered pieces in a TreeMap
 * on that upload row, and complete, called by Papers at uploadSuccess.do, joins pieces 0..n into
 * Backend.files and clears _uploading on the video or entry. comments builds the four comment
 * routes for either table, giving a reply the replied-to comment's item and author.
 */
final class Media {

	static void register() {
		on("/app/mt/videoopus/search.do", r -> {
			Map<String, Object> me = r.meOrNull();
			String owner = !empty(r.p("id")) ? r.p("id") : me == null ? null : str(me.get("id"));
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> v : table("videos")) {
				if ((owner == null || owner.equals(v.get("createdBy"))) && listed(v)) {
					rows.add(0, video(v));
				}
			}
			return page(r, rows);
		});
		on("/app/mt/videoopus/load.do", r -> {
			Map<String, Object> v = find("videos", "id", r.p("id"));
			if (v == null) {
				return kv();
			}
			v.put("visits", String.valueOf(Long.parseLong(str(v.get("visits"))) + 1));
			return video(v);
		});
		on("/app/mt/videoopus/recommend.do", r -> {
			List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : table("videos")) {
				if (!v.get("id").equals(r.p("id")) && listed(v)) {
					others.add(video(v));
				}
			}
			others.sort((a, b) -> Integer.parseInt(str(b.get("praiseCount"))) - Integer.parseInt(str(a.get("praiseCount"))));
			return new ArrayList<Object>(others.subList(0, Math.min(4, others.size())));
		});
		on("/app/mt/videoopus/add.do", r -> {
			String me = r.myId();
			if (empty(r.p("videoTitle"))) {
				return new Resp(400, "text/plain", "no title".getBytes());
			}
			List<String> labels = new ArrayList<String>();
			for (String k : r.params.keySet()) {
				if (k.matches("labels\\[\\d+\\]\\.id")) {
					labels.add(r.p(k));
				}
			}
			Map<String, Object> v = insert("videos", "videoTitle", r.p("videoTitle"), "videoImg", r.p("videoImg"),
					"createdBy", me, "createdDate", now(), "visits", "0", "labels", labels, "_uploading", "Y");
			v.put("videoCode", "MTV_" + v.get("id") + ".mp4");
			return kv("uploadValidate", servedAs(Papers.newUpload("MTV", str(v.get("id")), r.p("videoFile"), me), str(v.get("videoCode"))));
		});
		on("/app/mt/videolabel/search.do", r -> pubAll(table("videoLabels")));
		comments("/app/mt/videocomment/", "videoComments", "id", "id", "delete.do");
		on("/app/mt/videopraise/haspraise.do", r -> result(count("videoPraises", "userId", r.myId(), "videoId", r.p("id")) > 0 ? "Y" : "N"));
		on("/app/mt/videopraise/add.do", r -> {
			String me = r.myId();
			if (find("videos", "id", r.p("id")) == null || count("videoPraises", "userId", me, "videoId", r.p("id")) > 0) {
				return result("N");
			}
			table("videoPraises").add(kv("userId", me, "videoId", r.p("id")));
			return result("Y");
		});
		on("/app/mt/videopraise/remove.do", r -> result(
				table("videoPraises").removeAll(where("videoPraises", "userId", r.myId(), "videoId", r.p("id"))) ? "Y" : "N"));

		on("/app/ct/cvc/cvcopus/load.do", r -> {
			Map<String, Object> o = find("cvcOpus", "id", r.p("id"));
			if (o == null) {
				return kv();
			}
			o.put("visits", String.valueOf(Long.parseLong(str(o.get("visits"))) + 1));
			Map<String, Object> me = r.meOrNull();
			String myId = me == null ? "" : str(me.get("id"));
			Map<String, Object> m = pub(o);
			Map<String, Object> u = find("users", "id", o.get("createdBy"));
			m.put("userName", u.get("userName"));
			m.put("userIcon", u.get("icon"));
			m.put("flowers", String.valueOf(count("cvcFlowers", "opusId", o.get("id"))));
			m.put("hasFlowers", String.valueOf(count("cvcFlowers", "opusId", o.get("id"), "userId", myId) > 0));
			m.put("focusStatus", count("follows", "userId", myId, "focusId", o.get("createdBy")) > 0 ? "1" : "0");
			return m;
		});
		on("/app/ct/cvc/cvcopus/add.do", r -> {
			String me = r.myId();
			if (empty(r.p("opusTitle"))) {
				return new Resp(400, "text/plain", "no title".getBytes());
			}
			Map<String, Object> o = insert("cvcOpus", "opusTitle", r.p("opusTitle"), "opusCover",
					"http://static.service.example/cvc/image/" + r.p("opusCover"), "createdBy", me, "createdDate", now(),
					"visits", "0", "currentTerm", "true", "_uploading", "Y");
			o.put("opusCode", "http://vod.service.example/cvc/video/CVVO_" + o.get("id") + ".mp4");
			return kv("object", servedAs(Papers.newUpload("CVVO", str(o.get("id")), r.p("opusFile"), me), "CVVO_" + o.get("id") + ".mp4"));
		});
		comments("/app/ct/cvc/cvcopuscomment/", "cvcComments", "opusId", "commentId", "remove.do");
		on("/app/ct/cvc/cvcopusflowers/add.do", r -> {
			String me = r.myId();
			Map<String, Object> o = find("cvcOpus", "id", r.p("opusId"));
			if (o == null || count("cvcFlowers", "opusId", r.p("opusId"), "userId", me) > 0) {
				return result("N", "msg", "已送过花了");
			}
			if (!"true".equals(o.get("currentTerm"))) {
				return result("N", "msg", "本期已结束");
			}
			table("cvcFlowers").add(kv("opusId", r.p("opusId"), "userId", me));
			return result("Y");
		});
		on("/app/ct/cvc/cvcmusiccomment/loadbytermid.do", r -> {
			Map<String, Object> t = find("teacherSings", "termId", r.p("termId"));
			return t == null ? kv() : pub(t);
		});
		on("/app/ct/cvc/cvcmusiccomment/loadrecommend.do", r -> pubAll(table("teacherSingCourses")));

		on("/app/ct/competitioninfo/searchex01.do", r -> page(r, pubAll(table("competitions"))));
		on("/app/ct/opus/load.do", r -> {
			Map<String, Object> o = find("opus", "id", r.p("id"));
			if (o == null) {
				return kv();
			}
			o.put("visits", String.valueOf(Long.parseLong(str(o.get("visits"))) + 1));
			Map<String, Object> m = pub(o);
			m.put("votes", String.valueOf(count("votes", "opusId", o.get("id"))));
			return m;
		});
		// The app asks hasvote.do with no entry (before it loads one): one vote a day, voteLimit votes in all.
		on("/app/ct/vote/hasvote.do", r -> {
			String me = r.myId();
			return result(count("votes", "userId", me, "day", day()) > 0 ? "1"
					: count("votes", "userId", me) >= Integer.parseInt(str(db.get("voteLimit"))) ? "-1" : "0");
		});
		on("/app/ct/vote/addvote.do", r -> {
			String me = r.myId();
			Map<String, Object> o = find("opus", "id", r.p("id"));
			if (o == null || !"OL".equals(o.get("voteFlag"))) {
				return result("N", "msg", "投票未开放");
			}
			if (count("votes", "userId", me, "day", day()) > 0) {
				return result("N", "msg", "您今天已经投过票了");
			}
			if (count("votes", "userId", me) >= Integer.parseInt(str(db.get("voteLimit")))) {
				return result("N", "msg", "您的投票次数已用完");
			}
			table("votes").add(kv("userId", me, "opusId", o.get("id"), "day", day()));
			return result("Y", "msg", "投票成功");
		});
		on("/app/ct/hzycompetitor/load.do", r -> {
			Map<String, Object> c = find("competitors", "id", r.p("id"));
			if (c == null) {
				return kv();
			}
			Map<String, Object> me = r.meOrNull();
			Map<String, Object> m = pub(c);
			m.put("votes", String.valueOf(count("competitorVotes", "competitorId", c.get("id"))));
			m.put("hasVote", me != null && count("competitorVotes", "competitorId", c.get("id"), "userId", me.get("id")) > 0 ? "Y" : "N");
			m.put("competitorOpus", Json.write(c.get("competitorOpus")));
			return m;
		});
		on("/app/ct/hzyvoterecords/addvote.do", r -> {
			String me = r.myId();
			Map<String, Object> c = find("competitors", "id", r.p("id"));
			if (c == null || "N".equals(c.get("voteFlag"))) {
				return result("N", "msg", "投票已结束");
			}
			if (count("competitorVotes", "competitorId", c.get("id"), "userId", me) > 0) {
				return result("N", "msg", "您已投过票");
			}
			table("competitorVotes").add(kv("competitorId", c.get("id"), "userId", me));
			return result("Y", "msg", "投票成功");
		});
	}

	/** A video as the app reads it (VideoMtEntity). */
	static Map<String, Object> video(Map<String, Object> v) {
		Map<String, Object> m = pub(v);
		m.remove("labels");
		Map<String, Object> u = find("users", "id", v.get("createdBy"));
		m.put("userName", u.get("userName"));
		m.put("userIcon", u.get("icon"));
		m.put("praiseCount", String.valueOf(count("videoPraises", "videoId", v.get("id"))));
		m.put("commentCount", String.valueOf(count("videoComments", "_item", v.get("id"))));
		return m;
	}

	/** search/add/adddetail/delete of the comments on videos or on challenge entries. */
	private static void comments(String base, String table, String itemParam, String replyParam, String delete) {
		on(base + "search.do", r -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> c : where(table, "_item", r.p(itemParam))) {
				Map<String, Object> m = pub(c);
				Map<String, Object> u = find("users", "id", c.get("commentatorId"));
				m.put("commentator", u.get("userName"));
				m.put("commentatorIcon", u.get("icon"));
				Map<String, Object> to = find("users", "id", c.get("_replyTo"));
				m.put("replyCommentator", to == null ? "" : to.get("userName"));
				rows.add(0, m);
			}
			return page(r, rows);
		});
		on(base + "add.do", r -> {
			String me = r.myId();
			if (empty(r.p("content"))) {
				return result("N", "msg", "评论内容不能为空");
			}
			insert(table, "_item", r.p(itemParam), "content", r.p("content"), "commentatorId", me, "createdDate", now());
			return result("Y");
		});
		on(base + "adddetail.do", r -> {
			String me = r.myId();
			Map<String, Object> c = find(table, "id", r.p(replyParam));
			if (c == null || empty(r.p("content"))) {
				return result("N", "msg", "回复失败");
			}
			insert(table, "_item", c.get("_item"), "content", r.p("content"), "commentatorId", me, "createdDate", now(),
					"_replyTo", c.get("commentatorId"));
			return result("Y");
		});
		on(base + delete, r -> {
			String me = r.myId();
			Map<String, Object> c = find(table, "id", r.p("id"));
			if (c == null || !me.equals(c.get("commentatorId"))) {
				return result("N", "msg", "只能删除自己的评论");
			}
			table(table).remove(c);
			return result("Y");
		});
	}

	private static String day() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A video is listed once its upload has ended (uploadSuccess.do). */
	static boolean listed(Map<String, Object> v) {
		return v.get("_uploading") == null;
	}

	/** The upload's pieces are joined, when it ends, into the file served under this name. */
	private static Map<String, Object> servedAs(Map<String, Object> upload, String name) {
		where("uploads", "uuid", upload.get("uuid")).get(0).put("_serveAs", name);
		return upload;
	}

	/**
	 * One piece of a video's upload (uploadm3u8.do), kept by its number: the digits its file name
	 * ("<relativeId><n>.3gp") has after the video's id, so that a piece sent again replaces itself.
	 */
	static Object chunk(Req r) {
		List<Map<String, Object>> found = where("uploads", "uuid", r.p("uuid"), "relativeId", r.p("relativeId"));
		Object[] f = r.parts.get("fileData");
		Matcher n = f == null || found.isEmpty() ? null
				: Pattern.compile(Pattern.quote(r.p("relativeId")) + "(\\d+)\\.\\w+").matcher(String.valueOf(f[0]));
		if (n == null || !n.matches() || "S".equals(found.get(0).get("_state"))) {
			return result("N");
		}
		Map<String, Object> u = found.get(0);
		@SuppressWarnings("unchecked")
		TreeMap<Integer, byte[]> pieces = (TreeMap<Integer, byte[]>) u.computeIfAbsent("_pieces", k -> new TreeMap<Integer, byte[]>());
		pieces.put(Integer.valueOf(n.group(1)), (byte[]) f[1]);
		u.put("_parts", pieces.size());
		return result("Y");
	}

	/**
	 * At uploadSuccess.do: a video's pieces 0..n, none missing, become the file its address asks
	 * for, and the video is listed. False while a piece is missing; true for uploads without pieces.
	 */
	static boolean complete(Map<String, Object> u) {
		@SuppressWarnings("unchecked")
		TreeMap<Integer, byte[]> pieces = (TreeMap<Integer, byte[]>) u.get("_pieces");
		if (pieces == null) {
			return true;
		}
		if (pieces.lastKey() != pieces.size() - 1) {
			return false;
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] b : pieces.values()) {
			all.write(b, 0, b.length);
		}
		files.put(str(u.get("_serveAs")), all.toByteArray());
		Map<String, Object> v = find("MTV".equals(u.get("category")) ? "videos" : "cvcOpus", "id", u.get("relativeId"));
		if (v != null) {
			v.remove("_uploading");
		}
		return true;
	}
}
