/*
 * Tests the place detail screen against the test server. It covers the comment list and its like
 * icons, the info and score tabs, posting comments, rotation, the title bar and the picture
 * download and cache. The place id a test opens picks what the server returns: "1" has two
 * comments and "3" has none. open waits for the first load, so each test starts with the comments
 * already listed.
 */
package com.example.recommend_system;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends AgainstStubServer {

	/** Opens the detail of a place with the extras that a tap on the home grid gives. */
	private DetailActivity open(String id) throws InterruptedException {
		// The extras match those that HomeActivityTest expects a grid tap to send.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("id", id).putExtra("name", "故宫").putExtra("url", base + "/images/" + id + ".png")
				.putExtra("info", "皇家宫殿").putExtra("score", "4.8");
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Waits for the comment request started while the activity is set up.
		waitForLoad();
		return activity;
	}

	private static String frameText(DetailActivity activity) {
		// The support library wraps the fragment's TextView in a frame of its own.
		ViewGroup wrapper = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.detail_frame).getView();
		return ((TextView) wrapper.getChildAt(0)).getText().toString();
	}

	private static int likeIcon(DetailActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.detail_listview);
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.comment_grid_item_iv);
		// Icons are compared by the drawable resource their background was made from.
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	private static void comment(DetailActivity activity, String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.id_commentEdit)).setText(text);
		activity.findViewById(R.id.id_commentBtn).performClick();
		waitForLoad();
	}

	@Test
	public void listsTheCommentsOfThePlace() throws Exception {
		DetailActivity activity = open("1");
		// The first text column holds commenter names and the second their comments; row 0 is
		// liked and row 1 is not.
		assertEquals(asList("游客小王", "背包客"), rows(activity, R.id.detail_listview, R.id.comment_grid_item_tv1));
		assertEquals("宫殿太壮观了，建议预留一整天。", rows(activity, R.id.detail_listview, R.id.comment_grid_item_tv2).get(0));
		assertEquals(R.drawable.like, likeIcon(activity, 0));
		assertEquals(R.drawable.unlike, likeIcon(activity, 1));
	}

	@Test
	public void tabsShowInfoOrScore() throws Exception {
		DetailActivity activity = open("1");
		assertEquals("皇家宫殿", frameText(activity));
		activity.findViewById(R.id.detail_ll2).performClick();
		// Fragment transactions commit on the main looper, so it must be idled before the frame is
		// read.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("4.8", frameText(activity));
		// The selected tab is green and the other one white.
		int green = activity.getResources().getColor(R.color.weixin_title1);
		assertEquals(green, ((ColorDrawable) activity.findViewById(R.id.detail_ll2).getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.white),
				((ColorDrawable) activity.findViewById(R.id.detail_ll1).getBackground()).getColor());
		activity.findViewById(R.id.detail_ll1).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("皇家宫殿", frameText(activity));
		assertEquals(green, ((ColorDrawable) activity.findViewById(R.id.detail_ll1).getBackground()).getColor());
	}

	@Test
	public void firstCommentOnAPlaceShowsInTheList() throws Exception {
		DetailActivity activity = open("3");
		// Place "3" has no comments, so the first load ends in the empty-data toast and an empty
		// list.
		assertEquals("请求数据为空", ShadowToast.getTextOfLatestToast());
		assertEquals(asList(), rows(activity, R.id.detail_listview, R.id.comment_grid_item_tv2));
		// The "&" and spaces would break the form body unless encoded, so getting the text back
		// whole shows the round trip keeps them.
		comment(activity, "湖光山色 & 美食");
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// The box is cleared as soon as the post succeeds, while the reload that follows is still
		// running, hence waitUntil.
		assertEquals("", ((EditText) activity.findViewById(R.id.id_commentEdit)).getText().toString());
		waitUntil(() -> rows(activity, R.id.detail_listview, R.id.comment_grid_item_tv2).size() == 1);
		assertEquals("湖光山色 & 美食", rows(activity, R.id.detail_listview, R.id.comment_grid_item_tv2).get(0));
		// No nickname is saved, so the app sends the text "null".
		assertEquals("null", rows(activity, R.id.detail_listview, R.id.comment_grid_item_tv1).get(0));
	}

	@Test
	public void reloadAfterACommentChangesTheListOnlyOnTheMainThread() throws Exception {
		DetailActivity activity = open("1");
		ListView list = (ListView) activity.findViewById(R.id.detail_listview);
		List<Runnable> background = new ArrayList<Runnable>();
		// Background work is collected instead of run, so the test decides when each step happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		((EditText) activity.findViewById(R.id.id_commentEdit)).setText("好");
		activity.findViewById(R.id.id_commentBtn).performClick();
		// Runs the comment post; idling then delivers its result, which queues the reload as the
		// next task.
		background.remove(0).run();
		shadowOf(activity.getMainLooper()).idle();
		// The reload has read the comments but its result has not reached the main thread yet.
		background.remove(0).run();
		// With the reload's result not yet delivered, the adapter must still match the count the
		// list last saw.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		shadowOf(activity.getMainLooper()).idle();
		// Two original comments plus the new one.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void rotationKeepsTheDetail() throws Exception {
		// No name or score extras, so the screen must cope without them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("id", "1").putExtra("url", base + "/images/1.png").putExtra("info", "皇家宫殿");
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		waitForLoad();
		// recreate destroys and rebuilds the activity; the info text and both comments must be
		// back afterwards.
		DetailActivity activity = controller.recreate().get();
		waitForLoad();
		assertEquals("皇家宫殿", frameText(activity));
		assertEquals(2, ((ListView) activity.findViewById(R.id.detail_listview)).getAdapter().getCount());
	}

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		DetailActivity activity = open("1");
		Dialog loading = ShadowDialog.getLatestDialog();
		comment(activity, "");
		assertEquals("输入栏为空，请输入您的评论", ShadowToast.getTextOfLatestToast());
		// The same dialog still being the latest shows that no loading dialog, and so no request,
		// was started.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedCommentKeepsTheTextAndWarns() throws Exception {
		// The test expects a comment on place "99" to be refused.
		DetailActivity activity = open("99");
		comment(activity, "好");
		assertEquals("发表出错，请重试", ShadowToast.getTextOfLatestToast());
		// A failed post leaves the typed text for another try.
		assertEquals("好", ((EditText) activity.findViewById(R.id.id_commentEdit)).getText().toString());
	}

	@Test
	public void titleBarLeavesTheDetail() throws Exception {
		DetailActivity activity = open("1");
		activity.findViewById(R.id.id_activity_gzhb_detail_title_rl1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureIsDownloadedShownAndCached() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("id", "2").putExtra("url", base + "/images/2.png");
		// create() instead of setup, so the loading image is checked before the download can
		// finish.
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).create().get();
		ImageView image = (ImageView) activity.findViewById(R.id.detail_image);
		assertEquals(R.drawable.load_failed, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Waits until a decoded bitmap, not the loading resource, is in the view.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.load_failed);
		// The picture is halved until it fits the fetcher's size bound, which here leaves a width
		// of 160.
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Exactly one file, because the temp file is gone after the rename.
		assertEquals(1, new File(activity.getCacheDir(), "thumbs_high_travelDetail").list().length);

		// With the server stopped, the second screen can only get the picture from the memory
		// cache shared per folder. It must also be set at once inside loadImage, since nothing is
		// awaited before the check.
		server.stop(0);
		DetailActivity again = Robolectric.buildActivity(DetailActivity.class, intent).create().get();
		ImageView cached = (ImageView) again.findViewById(R.id.detail_image);
		assertEquals(160, ((BitmapDrawable) cached.getDrawable()).getBitmap().getWidth());
	}
}
