/*
 * Runs the home screen once under Robolectric against whatever server urlString names, with no
 * test server started, and prints the grid's place names. waitForLoad and rows are static, so this
 * class uses them without extending AgainstStubServer.
 */
package com.example.recommend_system;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, with Robolectric as its host: opens the home screen against the server at
 * UsefulStringMethods.urlString and prints the places of the first page. Not part of the tests;
 * the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExample {

	@Test
	public void start() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AgainstStubServer.waitForLoad();
		System.out.println("Home grid: "
				+ AgainstStubServer.rows(home, R.id.fragment_views_gridView, R.id.fragment_items_ll_tv));
	}
}
