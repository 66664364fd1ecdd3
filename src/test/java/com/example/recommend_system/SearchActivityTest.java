/*
 * Tests the search screen against the test server. It covers reaching the screen from the home
 * screen's search bar and a keyword whose matching places open their detail. It also covers
 * rotation while results are shown and an empty keyword that only warns.
 */
package com.example.recommend_system;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AgainstStubServer {

	/** Opens the search screen the way the home screen's search bar does. */
	private SearchActivity open() throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitForLoad();
		home.findViewById(R.id.searchBar).performClick();
		// Reuses the intent the search bar started, so the screen opens as it does in the app.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/**
	 * Does not wait: callers use waitForLoad when a request starts, or idle the looper when none
	 * does.
	 */
	private static void search(SearchActivity activity, String keyword) throws InterruptedException {
		((EditText) activity.findViewById(R.id.search_edit)).setText(keyword);
		activity.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void keywordShowsMatchingPlacesThatOpenTheirDetail() throws Exception {
		SearchActivity activity = open();
		search(activity, "湖");
		waitForLoad();
		assertEquals(asList("西湖", "九寨沟", "颐和园"), rows(activity, R.id.fragment_views_gridView, R.id.fragment_items_ll_tv));
		((GridView) activity.findViewById(R.id.fragment_views_gridView)).performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("颐和园", intent.getStringExtra("name"));
		assertEquals("12", intent.getStringExtra("id"));
	}

	@Test
	public void rotationKeepsTheResults() throws Exception {
		// Built without an intent, since the search screen reads none.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		search(controller.get(), "湖");
		waitForLoad();
		// The results must survive recreate, which rebuilds the activity and its result fragment.
		SearchActivity activity = controller.recreate().get();
		waitForLoad();
		assertEquals(asList("西湖", "九寨沟", "颐和园"), rows(activity, R.id.fragment_views_gridView, R.id.fragment_items_ll_tv));
	}

	@Test
	public void emptyKeywordOnlyWarns() throws Exception {
		SearchActivity activity = open();
		search(activity, "");
		// No request starts, so idling the looper is enough for the toast to show.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("搜索栏为空，请输入关键词", ShadowToast.getTextOfLatestToast());
		// No fragment was ever added, so search_frame stays empty.
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.search_frame));
	}
}
