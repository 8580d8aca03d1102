// Part of the backend replacement (stubs/server): courses of the three kinds (one-to-one "O",
// live "L", recorded "R") with their lessons, comments and likes, what each user bought, the cart,
// orders, and the live rooms and streams. Payment is never completed here.
package stub.backend;

import static stub.backend.Backend.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Courses {

	static void register() {
		on("/app/cm/course/home.do", r -> kv("o2ocourses", list("O", null), "videocourses", list("R", null),
				"livecourses", list("L", null), "slider", table("adverts")));
		on("/app/cm/course/searcho2ocourse.do", r -> page(r, list("O", null)));
		on("/app/cm/course/searchlivecourse.do", r -> page(r, list("L", null)));
		on("/app/cm/course/searchvideocourse.do", r -> page(r, list("R", null)));
		on("/app/cm/course/searchsometeachercourse.do", r -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> c : where("courses", "lecturerId", r.p("userid"))) {
				rows.add(course(c));
			}
			return page(r, rows);
		});
		on("/app/cm/mycourse/searchmyo2ocourse.do", r -> page(r, list("O", r.myId())));
		on("/app/cm/mycourse/searchmylivecourse.do", r -> page(r, list("L", r.myId())));
		on("/app/cm/mycourse/searchmyvideocourse.do", r -> page(r, list("R", r.myId())));
		Route load = r -> {
			Map<String, Object> c = find("courses", "id", r.p("id"));
			return c == null ? kv() : course(c);
		};
		on("/app/cm/mycourse/loado2ocourse.do", load);
		on("/app/cm/mycourse/loadvideocourse.do", load);
		on("/app/cm/mycourse/loadlivecourse.do", load);
		Route lessons = r -> kv("items", pubAll(where("lessons", "courseId", r.p("id"))));
		on("/app/cm/mycourse/loadvideocourselesson.do", lessons);
		on("/app/cm/mycourse/loadlivecourselesson.do", lessons);
		on("/app/cm/mycourse/loadlivecourselivelesson.do",
				r -> kv("items", pubAll(where("liveLessons", "courseId", r.p("id")))));
		on("/app/im/immultichat/haschatroom.do", r -> {
			// The lecturer's room stands while the lesson is on (from liveFrom to liveTo).
			String[] p = String.valueOf(r.p("roomName")).split("_");
			Map<String, Object> c = p.length == 4 ? find("courses", "id", p[1]) : null;
			Map<String, Object> l = c != null && p[3].equals(c.get("lecturerId")) ? liveLesson(r.p("roomName")) : null;
			long now = System.currentTimeMillis();
			return result(l != null && Long.parseLong(str(l.get("liveFrom"))) <= now
					&& now <= Long.parseLong(str(l.get("liveTo"))) ? "Y" : "N");
		});
		on("/rs/livestreamroomstreamstate/search.do", r -> {
			Map<String, Object> l = liveLesson(r.p("channelId"));
			long now = System.currentTimeMillis();
			boolean on = l != null && Long.parseLong(str(l.get("liveFrom"))) <= now
					&& now <= Long.parseLong(str(l.get("liveTo")))
					&& str(find("courses", "id", l.get("courseId")).get("lecturerId")).equals(r.p("userId"));
			return kv("object", kv("state", on ? "1" : "0"));
		});
		on("/GetStreamPlayURLReq", r -> liveLesson(r.p("channelid")) == null ? kv("uuid", r.p("uuid"))
				: kv("uuid", r.p("uuid"), "channelid", r.p("channelid"), "playurl",
						"http://vod.service.example/live/index.m3u8"));

		on("/app/cm/course/validatebuystatus.do", r -> {
			String me = r.myId();
			return result(count("purchases", "userId", me, "courseId", r.p("courseId")) > 0 ? "2"
					: count("cart", "_userId", me, "courseId", r.p("courseId")) > 0 ? "1" : "0");
		});
		on("/app/cm/coursepraise/validate.do",
				r -> result(count("coursePraises", "userId", r.myId(), "courseId", r.p("courseId")) > 0 ? "Y" : "N"));
		on("/app/cm/coursepraise/add.do", r -> {
			String me = r.myId();
			if (find("courses", "id", r.p("courseId")) == null
					|| count("coursePraises", "userId", me, "courseId", r.p("courseId")) > 0) {
				return result("0");
			}
			table("coursePraises").add(kv("userId", me, "courseId", r.p("courseId"), "category", r.p("category")));
			return result("1");
		});
		on("/app/cm/coursepraise/remove.do", r -> {
			List<Map<String, Object>> rows = where("coursePraises", "userId", r.myId(), "courseId", r.p("courseId"));
			table("coursePraises").removeAll(rows);
			return result(rows.isEmpty() ? "0" : "1");
		});

		on("/app/sn/coursecomment/search.do", r -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> c : where("courseComments", "courseId", r.p("courseId"))) {
				Map<String, Object> m = pub(c);
				Map<String, Object> u = find("users", "id", c.get("_userId"));
				m.put("commentator", u.get("userName"));
				m.put("commentatorIcon", u.get("icon"));
				if (!m.containsKey("courseCommentDetails")) {
					m.put("courseCommentDetails", new ArrayList<Object>());
				}
				rows.add(0, m);
			}
			return page(r, rows);
		});
		on("/app/sn/coursecomment/validate.do", r -> {
			List<Map<String, Object>> mine = where("courseComments", "_userId", r.myId(), "courseId", r.p("courseId"));
			return mine.isEmpty() ? result("N", "object", "") : result("Y", "object", str(mine.get(0).get("grade")));
		});
		on("/app/sn/coursecomment/add.do", r -> {
			String me = r.myId();
			if (empty(r.p("content")) || find("courses", "id", r.p("courseId")) == null
					|| count("courseComments", "_userId", me, "courseId", r.p("courseId")) > 0) {
				return result("0");
			}
			insert("courseComments", "_userId", me, "courseId", r.p("courseId"), "courseCategory",
					r.p("courseCategory"), "content", r.p("content"), "grade", empty(r.p("grade")) ? "" : r.p("grade"),
					"createdDate", today(), "courseCommentDetails", new ArrayList<Object>());
			return result("1");
		});

		on("/app/po/shoppingcard/search.do", r -> {
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> row : where("cart", "_userId", r.myId())) {
				Map<String, Object> c = find("courses", "id", row.get("courseId"));
				int amount = Integer.parseInt(str(row.get("amount")));
				items.add(kv("id", row.get("id"), "courseId", c.get("id"), "cpId", c.get("cpId"), "cpName",
						c.get("cpName"), "courseName", c.get("courseName"), "courseIcon", c.get("courseIcon"),
						"courseCategory", c.get("courseCategory"), "price", c.get("price"), "amount",
						String.valueOf(amount)));
			}
			return kv("items", items);
		});
		on("/app/po/shoppingcard/add.do", r -> {
			String me = r.myId();
			Map<String, Object> c = find("courses", "id", r.p("courseId"));
			if (c == null) {
				return result("N", "msg", "课程不存在");
			}
			if (count("purchases", "userId", me, "courseId", c.get("id")) > 0
					|| count("cart", "_userId", me, "courseId", c.get("id")) > 0) {
				return result("N", "msg", "已购买或已在购物车中");
			}
			insert("cart", "_userId", me, "courseId", c.get("id"), "amount", String.valueOf(r.intParam("amount", 1)));
			return result("Y");
		});
		on("/app/po/shoppingcard/remove.do", r -> {
			List<String> ids = new ArrayList<String>(r.all("ids"));
			ids.addAll(r.all("id"));
			int n = 0;
			for (String id : ids) {
				n += table("cart").removeAll(where("cart", "_userId", r.myId(), "id", id)) ? 1 : 0;
			}
			return result(n > 0 && n == ids.size() ? "Y" : "N");
		});
		on("/app/po/courseorder/search.do", r -> {
			// Newest first: MyOrderActivity reads only the first page.
			List<Object> orders = pubAll(where("orders", "_userId", r.myId()));
			Collections.reverse(orders);
			return page(r, orders);
		});
		on("/app/po/courseorder/load.do", r -> {
			List<Map<String, Object>> o = where("orders", "_userId", r.myId(), "id", r.p("id"));
			if (o.isEmpty()) {
				return kv();
			}
			// The order with its courses as "items" (MyOrderDetailActivity lists them).
			List<Object> items = new ArrayList<Object>();
			for (String id : str(o.get(0).get("courseIds")).split(",")) {
				Map<String, Object> c = find("courses", "id", id);
				if (c != null) {
					items.add(course(c));
				}
			}
			Map<String, Object> m = pub(o.get(0));
			m.put("items", items);
			return m;
		});
		on("/app/po/courseorder/toorderbyonecourse.do", r -> {
			String me = r.myId();
			Map<String, Object> c = find("courses", "id", r.p("courseId"));
			if (c == null || count("purchases", "userId", me, "courseId", c.get("id")) > 0) {
				return result("N", "msg", c == null ? "课程不存在" : "已购买");
			}
			Map<String, Object> o = insert("orders", "_userId", me, "transactionStatus", "PP", "createdDate", today(),
					"coursesCount", "1", "total", str(c.get("price")), "courseIds", c.get("id"));
			return result("Y", "object", pub(o));
		});
		// A trade for the items sent: each of "ids" is one of the user's cart rows (checkout) or a
		// course ("buy now"), bought "amounts" times. It becomes an unpaid order (PP) and the cart rows
		// it takes leave the cart; a course counts as bought only once its order is paid, which no
		// payment service here ever does.
		on("/app/ac/payment/trade.do", r -> {
			String me = r.myId();
			List<String> ids = r.all("ids");
			List<String> amounts = r.all("amounts");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			List<String> courseIds = new ArrayList<String>();
			double total = 0;
			for (int i = 0; i < ids.size(); i++) {
				List<Map<String, Object>> row = where("cart", "_userId", me, "id", ids.get(i));
				Map<String, Object> c = find("courses", "id", row.isEmpty() ? ids.get(i) : row.get(0).get("courseId"));
				if (c == null || count("purchases", "userId", me, "courseId", c.get("id")) > 0) {
					return result("N", "msg", c == null ? "课程不存在" : "已购买");
				}
				rows.addAll(row);
				courseIds.add(str(c.get("id")));
				total += Double.parseDouble(str(c.get("price"))) * Integer.parseInt(amounts.get(i));
			}
			if (courseIds.isEmpty()) {
				return result("N", "msg", "没有要支付的课程");
			}
			table("cart").removeAll(rows);
			Map<String, Object> o = insert("orders", "_userId", me, "transactionStatus", "PP", "createdDate", today(),
					"coursesCount", String.valueOf(courseIds.size()), "total", String.format("%.2f", total), "courseIds",
					String.join(",", courseIds));
			return result("Y", "tradeId", str(o.get("id")));
		});
	}

	/** The courses of one kind, all of them or those the user bought. */
	private static List<Object> list(String category, String buyer) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : where("courses", "courseCategory", category)) {
			if (buyer == null || count("purchases", "userId", buyer, "courseId", c.get("id")) > 0) {
				out.add(course(c));
			}
		}
		return out;
	}

	/** A course as the app reads it (OpenCl, OneToOne, SearchCourse, CollectCoursed …). */
	static Map<String, Object> course(Map<String, Object> c) {
		Map<String, Object> m = pub(c);
		m.put("courseId", str(c.get("id")));
		Map<String, Object> lecturer = find("users", "id", c.get("lecturerId"));
		m.put("lecturerName", lecturer == null ? "" : lecturer.get("userName"));
		double sum = 0;
		int n = 0;
		for (Map<String, Object> cm : where("courseComments", "courseId", c.get("id"))) {
			if (!empty(str(cm.get("grade")))) {
				sum += Double.parseDouble(str(cm.get("grade")));
				n++;
			}
		}
		m.put("avgGrade", String.format("%.1f", n == 0 ? 0 : sum / n));
		m.put("gradeTimes", String.valueOf(n));
		m.put("purchaseQty", String.valueOf(count("purchases", "courseId", c.get("id"))));
		m.put("lessonCount", String.valueOf(count("lessons", "courseId", c.get("id"))
				+ count("liveLessons", "courseId", c.get("id"))));
		return m;
	}

	/** The live lesson of a channel "l_<courseId>_<lessonId>…". */
	private static Map<String, Object> liveLesson(String channel) {
		String[] p = String.valueOf(channel).split("_");
		List<Map<String, Object>> l = p.length < 3 ? null : where("liveLessons", "courseId", p[1], "id", p[2]);
		return l == null || l.isEmpty() ? null : l.get(0);
	}
}
