/*
 * Base for the Robolectric tests. Before each test it starts RecommendServer on a port the system
 * picks and writes that address into UsefulStringMethods.urlString, which the app reads for every
 * request. Tests drive activities and use waitUntil, waitForLoad and rows to wait for background
 * work and read list contents. After each test, the task pool and the main looper are drained
 * before the server stops.
 */
package com.example.recommend_system;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.recommend_system_custom.UsefulStringMethods;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.RecommendServer;

/** Points the app at a fresh server replacement from stubs/ on a free port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstStubServer {

	protected HttpServer server;
	protected String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so tests never clash over a fixed one.
		server = RecommendServer.start(0);
		// Tests also use base to build the image urls this server answers.
		base = "http://localhost:" + server.getAddress().getPort();
		UsefulStringMethods.urlString = base;
	}

	/** Lets the tasks a test leaves running finish in that test, not in the next one. */
	@After
	public void stopServer() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// All three must hold together: an empty queue alone misses a task still running, and an
		// idle pool misses a result still posted to the looper.
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop(0);
	}

	/** Runs the main looper until done holds, while background tasks finish. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Fails the test after 20 seconds of polling.
		long end = System.currentTimeMillis() + 20000;
		// Idles once before the first check, so results already posted are applied and a condition
		// already true returns without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the loading dialog that the last request showed is closed. */
	protected static void waitForLoad() throws InterruptedException {
		// Call only after a request has shown a dialog; if the latest one is already closed, this
		// returns at once.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The texts of the view with textId in each row of the list or grid with listId. */
	protected static List<String> rows(Activity activity, int listId, int textId) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		Adapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView with no convertView builds a fresh row for each position, so this works
			// whether or not the list has been laid out.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
