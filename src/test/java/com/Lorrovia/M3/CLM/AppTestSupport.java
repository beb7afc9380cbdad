package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Controls.ProgressButton;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity;
import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;
import com.Lorrovia.M3.CLM.utils.CLM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import crmserver.CrmServer;

/**
 * Runs the app in Robolectric against the CRM server stand-in, started on a free loopback port
 * for each test. Background work of the app (AsyncTasks, loaders) runs on one paused executor,
 * which {@link #settle()} drains together with the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {

	/** Seed login with all rights (stubs/crm-server/seed). */
	public static final String USER = "anna";
	public static final String PASSWORD = "anna123";

	protected CrmServer mServer;
	protected PausedExecutorService mExecutor;

	/** Whether the server stand-in starts with the Office 365 settings. */
	protected boolean office365() {
		return false;
	}

	@Before
	public void startServer() throws Exception {
		resetSingletons();
		mExecutor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
		mServer = CrmServer.start(freePort(), office365());
	}

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop();
		mExecutor.shutdownNow();
	}

	/** The app's singletons keep static state across tests of one sandbox. */
	private static void resetSingletons() throws Exception {
		setStatic(AppSettings.class, "sInstance");
		setStatic(CurrentContext.class, "sInstance");
		setStatic(CLM.class, "mClm");
	}

	private static void setStatic(Class<?> cls, String field) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs queued background tasks and main-looper messages until nothing is left, or 20 s pass. */
	protected void settle() {
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int ran = mExecutor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (ran == 0 && shadowOf(Looper.getMainLooper()).isIdle() && mExecutor.runAll() == 0)
				return;
		}
	}

	/** Opens LoginActivity with a VIEW link carrying the endpoint, as a user's link does. */
	protected ActivityController<LoginActivity> openLoginWithLink(String link) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
		final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		settle();
		return login;
	}

	/** Saves the stand-in's endpoint through the link dialog and returns the login screen. */
	protected ActivityController<LoginActivity> saveEndpoint() {
		final ActivityController<LoginActivity> login =
				openLoginWithLink("http://clm.link/settings?EndPoint=" + Uri.encode(mServer.getEndpoint()));
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(mServer.getEndpoint(), AppSettings.getInstance(login.get()).getHost());
		return login;
	}

	/** Types the credentials and taps the login button. */
	protected void typeAndLogin(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_edittext_username)).setText(user);
		((EditText) login.findViewById(R.id.login_edittext_password)).setText(password);
		final ProgressButton button = (ProgressButton) login.findViewById(R.id.login_progressbutton_ok);
		assertTrue("login button disabled", button.isEnabled());
		button.performButtonClick();
		settle();
	}

	/** Logs in as the given seed user and returns the start menu the app opened. */
	protected ActivityController<StartMenuActivity> loginAs(String user, String password) {
		final ActivityController<LoginActivity> login = saveEndpoint();
		typeAndLogin(login.get(), user, password);
		final Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertNotNull("login did not open the start menu", next);
		final ActivityController<StartMenuActivity> menu = Robolectric.buildActivity(StartMenuActivity.class, next).setup();
		settle();
		return menu;
	}

	/** Writes a PNG of the view's window under target/screens/. */
	public static File screenshot(View root, String name) throws IOException {
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The primary keys of the rows the list shows, in order (its two footers left out). */
	protected static List<String> shownKeys(ListView list) {
		final List<String> keys = new ArrayList<>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			keys.add(((FilterRow) list.getItemAtPosition(i)).getPrimaryKey());
		return keys;
	}

	/** Drags a finger over the view from one point to another and lets go, then lets any fling run out. */
	protected static void drag(View view, int x, int fromY, int toY) {
		final long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Pulls the list screen's content down until the refresh spinner takes it, and lets the reload run. */
	protected void pullToRefresh(Activity screen) throws Exception {
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.clm_filterlist_swiperefreshlayout);
		drag(swipe, swipe.getWidth() / 2, swipe.getHeight() / 5, swipe.getHeight());
		assertTrue("the pull was not taken", swipe.isRefreshing());
		// On a device the next drawn frames end the spinner's move into place, and the layout then
		// calls its refresh listener; Robolectric draws no frames, so this ends that animation.
		final Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++) {
			if (swipe.getChildAt(i).getId() != R.id.clm_filterlist_filter_items)
				animationEnd.invoke(swipe.getChildAt(i));
		}
		settle();
	}

	/** Long-presses the row of the record, taps Delete in its context menu and returns the confirmation. */
	protected AlertDialog pressDelete(ListView list, String key) {
		final int position = shownKeys(list).indexOf(key);
		assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
		settle();
		final AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		final ListView items = menu.getListView();
		final ListAdapter adapter = items.getAdapter();
		int delete = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("Delete".equals(((MenuItem) adapter.getItem(i)).getTitle().toString()))
				delete = i;
		}
		assertTrue("no Delete in the context menu", delete >= 0);
		items.performItemClick(items.getChildAt(delete), delete, adapter.getItemId(delete));
		settle();
		final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm != menu && confirm.isShowing() && !menu.isShowing());
		assertEquals("Do you want to delete this record?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		return confirm;
	}
}
