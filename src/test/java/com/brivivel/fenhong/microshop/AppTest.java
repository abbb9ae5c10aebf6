/*
 * Base class for the app's Robolectric tests. Each test gets a freshly started ShopServer. The
 * app's HTTP traffic reaches that server through the JVM proxy properties. Every activity created
 * during the test is recorded so that its window can be removed at the end. Tests drive screens
 * with start, follow and the click and type helpers. They wait for background work with settle and
 * waitFor, which poll the xUtils worker pools and run the main looper until replies have been
 * delivered. Teardown settles before it stops the server, so late replies land in the test that
 * caused them.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.View.LoadingActivity;
import com.brivivel.fenhong.microshop.View.LoginActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ShopServer;

/** Runs the app under Robolectric against a fresh shop API stand-in per test, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Replaced in every set-up. It is static so that the static helpers and the subclasses'
	 * lambdas reach the current test's server.
	 */
	protected static ShopServer server;
	/**
	 * Every activity created in the current test. The lifecycle callback registered in freshState
	 * fills it, and stopServer reads it.
	 */
	private static final List<Activity> screens = new ArrayList<Activity>();

	/** Each test starts on the seed data, with no animation left running by an earlier test (it keeps nineoldandroids from starting new frames). */
	@Before
	public void freshState() {
		ValueAnimator.clearAllAnimations();
		screens.clear();
		// The callback records each activity at creation, including the ones built by start and
		// follow, so teardown can reach their windows.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { screens.add(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// Port 0 is passed and the proxy port is read back from server.port(), so no fixed port is
		// assumed.
		server = ShopServer.start(0);
		// Connections that honour the standard http proxy properties go to this server, whatever
		// host their URLs name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Lets the requests under way report here, then stops the stand-in: a reply run after the test would run in the next test's set-up. */
	@After
	public void stopServer() {
		// Replies still under way run now, while the server is still up to answer.
		settle();
		server.stop();
		ShopServer.resetVersion();
		// Settles a second time for anything that stopping the server set off.
		settle();
		// Timers the screens started (the 60 s SMS-code countdown) go on ticking; with the windows gone their
		// view updates lay nothing out in the next test.
		for (Activity a : screens) {
			// peekDecorView gives null for a window that never built its decor, so no decor is
			// created here just to be removed.
			View decor = a.getWindow().peekDecorView();
			// removeViewImmediate detaches the decor now, not on a later looper pass.
			if (decor != null && decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
		}
	}

	/** Waits until the requests and picture loads under way have finished and their replies have run on the main looper. */
	protected static void settle() {
		// The wait is capped at 5 s of wall time. If the count never settles, the method returns
		// without failing.
		long end = System.currentTimeMillis() + 5000;
		long done = -1;
		while (System.currentTimeMillis() < end) {
			idle();
			long http = finished(HttpUtils.class), pictures = finished(BitmapUtils.class);
			// A pool reporting -1 makes the whole sum -1, so the loop goes on. Otherwise the total
			// of finished tasks is compared with the previous round's total.
			long now = http < 0 || pictures < 0 ? -1 : http + pictures;
			if (now >= 0 && now == done) break; // nothing under way, twice in a row with nothing new done
			// Example: rounds giving -1, then 7, then 7 stop on the third. The repeated 7 shows
			// that nothing started and finished in between.
			done = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs anything posted after the final check.
		idle();
	}

	/** The tasks the class's worker pool has finished, or -1 while one is queued or running. */
	private static long finished(Class<?> owner) {
		try {
			// Reads the class's static EXECUTOR field by reflection.
			Field f = owner.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
			long completed = pool.getCompletedTaskCount();
			// getTaskCount counts queued, running and finished tasks, so it equals the finished
			// count only when none is waiting or running. ThreadPoolExecutor gives both counts as
			// approximations.
			return pool.getTaskCount() == completed ? completed : -1;
		} catch (ReflectiveOperationException | ClassCastException e) {
			// A class without a readable pool counts as idle with nothing done, so it never holds
			// settle up.
			return 0;
		}
	}

	/** Runs what is due on the main looper, then waits for replies to arrive until the condition holds. */
	protected static void waitFor(BooleanSupplier done) {
		// 10 s of wall time. The condition is still checked once more before the timeout assertion
		// fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the tasks due now, without moving the looper's clock.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		// Moves the main looper's clock forward, running postDelayed tasks and timers that fall
		// due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Swipes the list's row to the left, then taps the right end of the row, where the swipe menu's item sits. */
	protected static void swipeAndTapMenu(ListView lv, int position) {
		idle();
		// getChildAt indexes only the rows on screen, hence the offset by the first visible
		// position.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// Example: a row with right 480, top 100 and height 60 gives x 475, y 130. The swipe then
		// moves to 375, and the tap lands back at 475.
		float x = row.getRight() - 5, y = row.getTop() + row.getHeight() / 2f;
		float[][] touches = { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - 100 }, { MotionEvent.ACTION_UP, x - 100 },
				{ MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_UP, x } };
		for (float[] t : touches) {
			// Down time and event time are both 0, and meta state 0.
			MotionEvent e = MotionEvent.obtain(0, 0, (int) t[0], t[1], y, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** Starts an activity as the app does, with the "VAL" extra when val is not null. */
	protected static <T extends Activity> T start(Class<T> cls, String val) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (val != null) intent.putExtra("VAL", val);
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// laid out and interactive.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** Starts the activity that the given one started last. */
	protected static Activity follow(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent from the queue, so each started intent can be
		// followed only once. hasStarted uses peek for the same reason.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		// The class name must match exactly, so a subclass of the expected screen fails.
		assertTrue("started " + next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * setText fires the field's text watchers once, with the whole text.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here.
		assertTrue(v.performClick());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// Only the latest toast is read. An earlier toast with the same text also satisfies a
		// later check.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view of the screen that shows this label. */
	protected static void clickText(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull("no view showing " + label, v);
		assertTrue(v.performClick());
		idle();
	}

	protected static View find(View v, String label) {
		// Depth-first search that returns the first view, in child order, whose text equals the
		// label exactly.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** From the app's start: the launcher, then the login screen, logged in as a seeded member; returns the main screen. */
	protected static MainActivity login(String phone, String pwd) {
		LoadingActivity loading = start(LoadingActivity.class, null);
		// Runs the launcher's delayed tasks due within 3.5 s of looper time, which must include
		// its opening of the login screen.
		idleFor(3500);
		LoginActivity login = (LoginActivity) follow(loading, LoginActivity.class);
		type(login, R.id.edaccount, phone);
		type(login, R.id.edpwd, pwd);
		click(login, R.id.btn_login);
		final Activity l = login;
		// The login reply arrives on a worker thread, so this polls rather than checking once.
		waitFor(() -> hasStarted(l, MainActivity.class));
		return (MainActivity) follow(login, MainActivity.class);
	}

	protected static boolean hasStarted(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).peekNextStartedActivity();
		if (next == null) return false;
		// An implicit intent (a picker, a browser) has no component: it is not the screen looked for.
		if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return true;
		// Intents that do not match are dropped. Example: a queue of an implicit picker intent
		// then MainActivity. The first call pops the picker, and the recursive call finds
		// MainActivity and leaves it queued for follow.
		shadowOf(a).getNextStartedActivity();
		return hasStarted(a, cls);
	}
}
