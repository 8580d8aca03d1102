/*
 * Logs the seed user in through LoginScreen, opens MainActivity from the intent the login started,
 * and waits until the profile has loaded. It then goes through every activity the package manager
 * lists. For each one it uses either a bare intent or the intent started by that screen's
 * registered Start, which runs from the login activity. It takes the activity through setup, a
 * short wait and full teardown. Failures are collected instead of thrown, so one broken screen
 * does not hide the others, and a single assertion at the end reports them all.
 */
package cn.daldevik.latte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import cn.daldevik.latte.activity.EventNewLivePlayActivity;
import cn.daldevik.latte.activity.EventPlayActivity;
import cn.daldevik.latte.activity.EventWebActivity;
import cn.daldevik.latte.activity.HucmEventDetailsActivity;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.NewPasswordActivity;
import cn.daldevik.latte.activity.PassWordChangeActivity;
import cn.daldevik.latte.activity.RegisterTwoActivity;
import cn.daldevik.latte.activity.cart.MyOrderDetailActivity;
import cn.daldevik.latte.activity.cart.PaymentActivity;
import cn.daldevik.latte.activity.myhomepage.CityActivity;
import cn.daldevik.latte.activity.myhomepage.InfoUpdateActivity;
import cn.daldevik.latte.activity.myhomepage.MyCenterActivity;
import cn.daldevik.latte.activity.myhomepage.OthersCenterActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundMaskedDetailActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundTeacherSingActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundWebActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundWebGroupActivity;
import cn.daldevik.latte.activity.mysubject.newopencl.LivePlayActivity;
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.PlayRecordActivity;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.activity.myupload.VideoLocalActivity;
import cn.daldevik.latte.activity.myupload.pic.PhotoActivity;
import cn.daldevik.latte.activity.myupload.pic.TestPicActivity;
import cn.daldevik.latte.activity.myupload.record.RecordActivity;
import cn.daldevik.latte.activity.myupload.record.UploadVideo1Activity;
import cn.daldevik.latte.activity.myupload.record.UploadVideoMaskerActivity;
import cn.daldevik.latte.activity.register_login.ForgottenPassword2;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.activity.register_login.RegisterActivity2;
import cn.daldevik.latte.activity.search.SearchCoursesActivity;
import cn.daldevik.latte.activity.search.SearchUsersActivity;
import cn.daldevik.latte.activity.search.SearchVideoActivity;
import cn.daldevik.latte.entity.Cart;
import cn.daldevik.latte.entity.MusicPaperChapters;
import cn.daldevik.latte.entity.MusicPaperFiles;
import cn.daldevik.latte.entity.MyOrder;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.entity.Province;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperDetailActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperSearchActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperSearchActivity1;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperShowActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperTopSearchActivity;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.activity.ChatHistoryActivity;
import cn.daldevik.latte.im.activity.JoinRoomActivity;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every activity in the manifest opens for the seed user 10001, started the way the app starts it
 * (its launch method, or the extras its callers give, with seed data), and shows what the backend
 * answers without a missing view or resource.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

	/**
	 * A screen's launch recipe: it runs the app's own launch code on a context, and the test then
	 * reads back the intent that was started.
	 */
	interface Start {
		void from(Context c) throws Exception;
	}

	/**
	 * Keyed by the fully qualified class name so that it matches ActivityInfo.name from the
	 * manifest.
	 */
	private final Map<String, Start> starts = new HashMap<String, Start>();

	private void on(Class<?> screen, Start start) {
		// Registering the same screen a second time replaces the first recipe.
		starts.put(screen.getName(), start);
	}

	@Test
	public void everyActivityOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The login activity is kept as the context every Start launches from.
		LoginActivity login = LoginScreen.logIn("10001", "123456");
		// The login answer arrives asynchronously, so this polls for up to 30 seconds until an
		// activity has been started; that intent then opens MainActivity.
		Wait.until("the seed user's login", 30000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// my_id becomes non-null once the main screen has stored the profile, so later screens
		// open with the profile in place.
		Wait.until("the main screen's profile", 10000, () -> ((FTApplication) app).my_id != null);

		// Course objects are fetched from the backend, so the play screens get the same kind of
		// data their callers pass.
		final OpenCl live = (OpenCl) load("/app/cm/mycourse/loadlivecourse.do?id=401", OpenCl.class);
		final OpenCl recorded = (OpenCl) load("/app/cm/mycourse/loadvideocourse.do?id=501", OpenCl.class);
		final String video = "http://vod.service.example/cvc/video/801.mp4";
		final String page = "http://www.lessons.example/ct/m/k12/index_1.html";
		// The chat screens get a JID built from the user name, not the raw id.
		on(ChatActivity.class, c -> c.startActivity(new Intent(c, ChatActivity.class)
				.putExtra("to", StringUtil.getJidByName("10002")).putExtra("nickName", "王小红")));
		on(ChatHistoryActivity.class, c -> c.startActivity(new Intent(c, ChatHistoryActivity.class)
				.putExtra("to", StringUtil.getJidByName("10002"))));
		on(JoinRoomActivity.class, c -> {
			// Creates a new IM account and joins a room named with a nanoTime suffix, so each run
			// uses a new room name; the room is set as the current one before the screen opens.
			LoginConfig member = ImAccounts.newAccount("r");
			ContacterManager.setMuc(ContacterManager.joinRoom(member.getUsername(), "", "room" + System.nanoTime(),
					ImAccounts.login(member)));
			c.startActivity(new Intent(c, JoinRoomActivity.class));
		});
		on(PaymentActivity.class, c -> {
			List<Cart> carts = new ArrayList<Cart>();
			// Gives the payment screen the user's real cart items; getList yields plain objects,
			// so each one is cast to Cart.
			for (Object cart : new JsonUtil(SignedIn.get("/app/po/shoppingcard/search.do")).getList("items", Cart.class)) {
				carts.add((Cart) cart);
			}
			PaymentActivity.launch(c, carts);
		});
		on(MyOrderDetailActivity.class, c -> {
			// The order is built locally with only these fields set; it is not fetched from the
			// backend.
			MyOrder order = new MyOrder();
			order.setId("1");
			order.setTransactionStatus("PD");
			order.setCreatedDate("2024-03-02 10:15");
			order.setCoursesCount("2");
			order.setTotal("359.00");
			MyOrderDetailActivity.launch(c, order);
		});
		on(PhotoActivity.class, c -> c.startActivity(new Intent(c, PhotoActivity.class).putExtra("ID", 0)
				.putExtra("index", "0")));
		on(TestPicActivity.class, c -> c.startActivity(new Intent(c, TestPicActivity.class).putExtra("index", "0")
				.putExtra("title", "第一乐章")));
		on(EventNewLivePlayActivity.class, c -> EventNewLivePlayActivity.launch(c, video));
		on(EventPlayActivity.class, c -> c.startActivity(new Intent(c, EventPlayActivity.class)
				.putExtra("competitionOpusId", 901).putExtra("opusCategory", "SO").putExtra("eventId", "1")));
		on(EventWebActivity.class, c -> EventWebActivity.launcher(c, "1", page, "少儿器乐大赛"));
		on(HucmEventDetailsActivity.class, c -> HucmEventDetailsActivity.louncher(c, "1001", "7"));
		on(NewPasswordActivity.class, c -> NewPasswordActivity.launch(c, "13800000001", "123456"));
		on(PassWordChangeActivity.class, c -> PassWordChangeActivity.launch(c, "13800000001", "123456"));
		on(RegisterTwoActivity.class, c -> RegisterTwoActivity.launch(c, "13800000099", "123456"));
		on(CityActivity.class, c -> {
			// Uses the first province in the backend's list.
			CityActivity.launch(c, (Province) new JsonUtil()
					.getArrayList(SignedIn.get("/app/gd/provincecityinfo/search.do"), Province.class).get(0));
		});
		on(InfoUpdateActivity.class, c -> InfoUpdateActivity.launch(c,
				(UserInfo) load("/app/ci/userinfo/load.do?id=10001", UserInfo.class)));
		on(MyCenterActivity.class, c -> MyCenterActivity.launch(c, "10001"));
		on(OthersCenterActivity.class, c -> OthersCenterActivity.launch(c, "20001"));
		on(FoundDetailPlayActivity.class, c -> FoundDetailPlayActivity.launch(c, "701"));
		on(FoundMaskedDetailActivity.class, c -> FoundMaskedDetailActivity.launch(c, "801"));
		on(FoundTeacherSingActivity.class, c -> FoundTeacherSingActivity.launch(c, "1"));
		on(FoundWebActivity.class, c -> FoundWebActivity.launch(c, page, "少儿器乐大赛"));
		on(FoundWebGroupActivity.class, c -> FoundWebGroupActivity.launch(c, page, "少儿器乐大赛"));
		on(LivePlayActivity.class, c -> LivePlayActivity.launch(c, live, 0, "40111", "第一讲 音符与节拍"));
		on(OneDetailNoBuyActivity.class, c -> OneDetailNoBuyActivity.launch(c, "301"));
		on(OpDetailNoBuyActivity.class, c -> OpDetailNoBuyActivity.launch(c, "401"));
		on(PlayRecordActivity.class, c -> PlayRecordActivity.launch(c, recorded, 0, 0, false, true));
		on(ReDetailNoBuyActivity.class, c -> ReDetailNoBuyActivity.launch(c, "501"));
		on(MyUploadActivity.class, c -> MyUploadActivity.launch(c, "CVVO", "1"));
		on(VideoLocalActivity.class, c -> c.startActivity(new Intent(c, VideoLocalActivity.class)
				.putExtra("voice_type", "CVVO").putExtra("voice_name", "1")));
		on(RecordActivity.class, c -> c.startActivity(new Intent(c, RecordActivity.class)
				.putExtra("voice_type", "CVVO").putExtra("voice_name", "1")));
		on(UploadVideo1Activity.class, c -> c.startActivity(new Intent(c, UploadVideo1Activity.class)
				.putExtra("localvideoUrl", "/sdcard/DCIM/v.mp4").putExtra("picUrl", "/sdcard/DCIM/v.jpg")));
		on(UploadVideoMaskerActivity.class, c -> c.startActivity(new Intent(c, UploadVideoMaskerActivity.class)
				.putExtra("localvideoUrl", "/sdcard/DCIM/v.mp4").putExtra("picUrl", "/sdcard/DCIM/v.jpg")
				.putExtra("voice_name", "1")));
		on(ForgottenPassword2.class, c -> c.startActivity(new Intent(c, ForgottenPassword2.class)
				.putExtra("phone", "13800000001")));
		on(RegisterActivity2.class, c -> c.startActivity(new Intent(c, RegisterActivity2.class)
				.putExtra("phone", "13800000099")));
		on(SearchCoursesActivity.class, c -> SearchCoursesActivity.launch(c, "钢琴"));
		on(SearchUsersActivity.class, c -> SearchUsersActivity.launch(c, "小"));
		on(SearchVideoActivity.class, c -> SearchVideoActivity.launch(c, "月光"));
		on(MusicPaperDetailActivity.class, c -> MusicPaperDetailActivity.launch(c, "601"));
		on(MusicPaperSearchActivity.class, c -> MusicPaperSearchActivity.launch(c, "钢琴"));
		on(MusicPaperSearchActivity1.class, c -> MusicPaperSearchActivity1.launch(c, "致爱丽丝"));
		on(MusicPaperTopSearchActivity.class, c -> MusicPaperTopSearchActivity.launch(c, "钢琴"));
		on(MusicPaperShowActivity.class, c -> {
			// Builds a chapter with a single file; the same chapter is passed both as the one to
			// show and as the whole list, at index "0".
			MusicPaperFiles file = new MusicPaperFiles();
			file.setId("60111");
			file.setOpernFileName("致爱丽丝1.jpg");
			file.setOpernFileCode("mp60111.jpg");
			MusicPaperChapters chapter = new MusicPaperChapters();
			chapter.setId("6011");
			chapter.setOpernId("601");
			chapter.setScoreName("第一乐章");
			chapter.setFiles(new ArrayList<MusicPaperFiles>(Collections.singletonList(file)));
			MusicPaperShowActivity.luanch(c, chapter, "0", new ArrayList<MusicPaperChapters>(Arrays.asList(chapter)));
		});

		// Gets one line per failing screen.
		StringBuilder failures = new StringBuilder();
		// Covers whatever activities the manifest declares, so a newly declared activity is tested
		// without changing this test.
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.equals(LoginActivity.class.getName())) {
				continue; // opened above for the login; a second one would log the saved account in again beside it
			}
			try {
				// Cleared first so that getNextStartedActivity returns only what this screen's
				// Start launched, not an intent left over from before.
				shadowOf(app).clearNextStartedActivities();
				// A bare explicit intent is used for screens that have no registered Start.
				Intent intent = new Intent().setClassName(app, info.name);
				if (starts.containsKey(info.name)) {
					starts.get(info.name).from(login);
					// Replaces the bare intent with the one the app's launch code started; this is
					// null if the Start started nothing.
					intent = shadowOf(app).getNextStartedActivity();
				}
				ActivityController<? extends Activity> screen = Robolectric
						.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				// Lets queued work run for a short time before teardown, so errors in handling the
				// backend's answers show up under this screen.
				Wait.idleFor(600);
				// Full teardown, so code in pause, stop and destroy runs as well.
				screen.pause().stop().destroy();
			} catch (Throwable e) {
				Throwable cause = e;
				// Follows the chain to the innermost cause, which usually names the actual failure
				// behind wrapper exceptions.
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failures.append(info.name).append(": ").append(e).append(cause != e ? ", caused by " + cause : "");
				// Adds only the first stack frame from the app's own package, which points at app
				// code instead of framework frames.
				for (StackTraceElement at : e.getStackTrace()) {
					if (at.getClassName().startsWith("cn.daldevik")) {
						failures.append(" at ").append(at);
						break;
					}
				}
				failures.append('\n');
			}
		}
		// Fails once, with every collected line in the message.
		assertTrue(failures.toString(), failures.length() == 0);
	}

	/** A backend answer read in the app's session (its cookies), as the app's screens read it. */

	private static Object load(String path, Class<?> type) throws Exception {
		// Parses the top-level JSON object of the answer into the given type; callers cast the
		// result to that type.
		JsonUtil util = new JsonUtil(SignedIn.get(path));
		return util.getObject(util.getJsonObject(), null, type);
	}
}
