/*
 * Tests two home page fragments in a bare host activity. FragmentMyhomePage is given a UserInfo in
 * its arguments, and its email and sex texts are checked. FragmentMyhomeMedia is shown with no
 * arguments, and the test checks the row count of its list and the name on one row. Both fragments
 * are attached through show before their views are read.
 */
package cn.daldevik.latte.activity.myhomepage;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page parts FragmentMyhomePage and FragmentMyhomeMedia show what they are given. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMyhomePageTest {

	@Test
	public void thePageShowsTheGivenUsersEmailAndSexAndTheMediaPartItsRows() {
		UserInfo info = new UserInfo();
		info.setEmail("xiaohong@mail.example");
		info.setSex("F");
		Bundle args = new Bundle();
		// The page reads the user from its arguments under the TO_USERINFO key, so the UserInfo
		// goes in as a Serializable.
		args.putSerializable(FragmentMyhomePage.TO_USERINFO, info);
		FragmentMyhomePage page = new FragmentMyhomePage();
		page.setArguments(args);
		show(page);
		assertEquals("xiaohong@mail.example", text(page.getView(), R.id.tv_youxiang));
		// The stored sex code "F" is shown as the word "女", not as the code.
		assertEquals("女", text(page.getView(), R.id.tv_six));

		FragmentMyhomeMedia media = new FragmentMyhomeMedia();
		show(media);
		ListView rows = (ListView) media.getView().findViewById(R.id.lv_infomedia);
		// The media part builds its ten rows without any arguments or server call, so the count is
		// read at once.
		assertEquals(10, rows.getAdapter().getCount());
		// Builds row 3 from the adapter with no recycled view and reads its name text.
		assertEquals("孤岛3", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.tv_name))
				.getText().toString());
	}

	/**
	 * Each fragment gets its own freshly set-up FragmentActivity. Because commitNow adds the
	 * fragment synchronously, getView returns the fragment's view as soon as show returns.
	 */
	private static void show(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
	}
}
