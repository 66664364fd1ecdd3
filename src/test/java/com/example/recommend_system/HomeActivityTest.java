/*
 * Tests the home screen against the test server: the first page of famous places, the three
 * category tabs and their colours, and the pager over pages 1 to 5. It also covers rotation,
 * opening a place's detail and a server that is down. Every click goes through click, which waits
 * for the loading dialog to close before the grid is read.
 */
package com.example.recommend_system;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AgainstStubServer {

	/**
	 * Page 1 of the first tab, in the order the server returns it.
	 */
	private static final List<String> FAMOUS_PAGE_1 = asList("故宫", "长城", "西湖", "黄山", "兵马俑", "九寨沟");

	private HomeActivity open() throws InterruptedException {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitForLoad();
		return activity;
	}

	private static void click(HomeActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		waitForLoad();
	}

	private static List<String> names(HomeActivity activity) {
		return rows(activity, R.id.fragment_views_gridView, R.id.fragment_items_ll_tv);
	}

	private static int background(HomeActivity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static int textColor(HomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void opensOnPageOneOfFamousPlaces() throws Exception {
		HomeActivity activity = open();
		// The loading dialog was shown, and closed once the page arrived.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(FAMOUS_PAGE_1, names(activity));
		// The selected first tab has a green background and white text.
		assertEquals(activity.getResources().getColor(R.color.weixin_title1), background(activity, R.id.linearLayout2_ll1));
		assertEquals(activity.getResources().getColor(R.color.white), textColor(activity, R.id.linearLayout2_ll1_tv));
	}

	@Test
	public void tabsSwapColoursAndRestartAtPageOneOfTheirCategory() throws Exception {
		HomeActivity activity = open();
		int green = activity.getResources().getColor(R.color.weixin_title1);
		int white = activity.getResources().getColor(R.color.white);
		click(activity, R.id.linearLayout2_ll2);
		assertEquals(asList("张家界", "鼓浪屿", "丽江古城"), names(activity));
		assertEquals(green, background(activity, R.id.linearLayout2_ll2));
		assertEquals(white, background(activity, R.id.linearLayout2_ll1));
		assertEquals(white, textColor(activity, R.id.linearLayout2_ll2_tv));
		click(activity, R.id.linearLayout2_ll3);
		assertEquals(asList("颐和园", "天坛", "香山公园"), names(activity));
		assertEquals(green, background(activity, R.id.linearLayout2_ll3));
		assertEquals(white, background(activity, R.id.linearLayout2_ll2));
		// First tab, forward to page 2, then the first tab again: a tab click must restart at page
		// 1 and leave Next usable.
		click(activity, R.id.linearLayout2_ll1);
		click(activity, R.id.id_nextBtn);
		click(activity, R.id.linearLayout2_ll1);
		assertEquals(FAMOUS_PAGE_1, names(activity));
		assertTrue(activity.findViewById(R.id.id_nextBtn).isClickable());
	}

	@Test
	public void pagerGoesFromOneToFiveAndBack() throws Exception {
		HomeActivity activity = open();
		Button pre = (Button) activity.findViewById(R.id.id_preBtn);
		Button next = (Button) activity.findViewById(R.id.id_nextBtn);
		int grey = activity.getResources().getColor(R.color.grey);
		int black = activity.getResources().getColor(R.color.black);

		// Previous on page 1 loads nothing.
		Dialog before = ShadowDialog.getLatestDialog();
		// click waits on the latest dialog, the already closed one from opening, so it returns at
		// once.
		click(activity, R.id.id_preBtn);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(FAMOUS_PAGE_1, names(activity));

		click(activity, R.id.id_nextBtn);
		assertEquals(asList("布达拉宫", "桂林山水"), names(activity));
		// Leaving page 1 turns Previous black again.
		assertEquals(black, pre.getCurrentTextColor());
		click(activity, R.id.id_nextBtn);
		click(activity, R.id.id_nextBtn);
		// Page 4 still allows Next.
		assertTrue(next.isClickable());
		click(activity, R.id.id_nextBtn);
		// Page 5 is the last: Next is greyed and stops taking clicks.
		assertFalse(next.isClickable());
		assertEquals(grey, next.getCurrentTextColor());
		// Page 5 has no places, so the empty-data toast shows as well.
		assertEquals(asList(), names(activity));
		assertEquals("请求数据为空", ShadowToast.getTextOfLatestToast());

		// One step back from page 5 makes Next usable again.
		click(activity, R.id.id_preBtn);
		assertTrue(next.isClickable());
		assertEquals(black, next.getCurrentTextColor());
		click(activity, R.id.id_preBtn);
		click(activity, R.id.id_preBtn);
		assertEquals(asList("布达拉宫", "桂林山水"), names(activity));
		click(activity, R.id.id_preBtn);
		// Back on page 1, Previous is greyed and stops taking clicks.
		assertFalse(pre.isClickable());
		assertEquals(grey, pre.getCurrentTextColor());
		assertEquals(FAMOUS_PAGE_1, names(activity));
	}

	@Test
	public void rotationKeepsTheGrid() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		waitForLoad();
		// recreate destroys and rebuilds the activity; the grid must show page 1 again.
		HomeActivity activity = controller.recreate().get();
		waitForLoad();
		assertEquals(FAMOUS_PAGE_1, names(activity));
	}

	@Test
	public void tappingAPlaceOpensItsDetail() throws Exception {
		HomeActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.fragment_views_gridView);
		// Position 1 is the second place, whose id is "2".
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("id"));
		assertEquals("4.9", intent.getStringExtra("score"));
		assertEquals(base + "/images/2.png", intent.getStringExtra("url"));
		assertTrue(intent.getStringExtra("info").startsWith("蜿蜒万里"));

		// The intent from the tap must be enough for the detail screen to show the place's name.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("长城", ((TextView) detail.findViewById(R.id.place_name)).getText().toString());
	}

	@Test
	public void serverDownShowsToastAndEmptyGrid() throws Exception {
		// Stopped before open, so the first request fails; the loading dialog still closes, which
		// lets waitForLoad return.
		server.stop(0);
		HomeActivity activity = open();
		assertEquals(asList(), names(activity));
		assertEquals("请求数据为空", ShadowToast.getTextOfLatestToast());
	}
}
