package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Detail.EntityDetailViewFragment;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.StartMenu.StartMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's way to a record: a start-menu tile opens its list, a tapped row opens the detail
 * screen from the intent the list started; plus what the tests read back from the screens and
 * from the stand-in's request log.
 */
public abstract class DetailTestSupport extends AppTestSupport {

	/** Taps the start-menu tile with this label and opens the list it started. */
	protected ActivityController<FilterListItemsActivity> openList(ActivityController<StartMenuActivity> menu, String tile) {
		final GridView grid = findView(menu.get().getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < grid.getChildCount(); i++) {
			final TextView label = findView(grid.getChildAt(i), TextView.class);
			if (label != null && tile.contentEquals(label.getText())) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				final Intent next = shadowOf(menu.get()).getNextStartedActivity();
				assertNotNull("tile opened nothing", next);
				final ActivityController<FilterListItemsActivity> list =
						Robolectric.buildActivity(FilterListItemsActivity.class, next).setup();
				settle();
				return list;
			}
		}
		fail("no tile " + tile);
		return null;
	}

	/** The list view of a list screen. */
	protected static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.clm_filterlist_filter_items);
	}

	/** The titles of the list's rows, in their order. */
	protected static List<String> rowTitles(Activity list) {
		return rowTitles(listView(list));
	}

	/** The titles of a list view's record rows, in their order. */
	protected static List<String> rowTitles(ListView lv) {
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			if (!(lv.getItemAtPosition(i) instanceof FilterRow))
				continue;
			final View row = lv.getAdapter().getView(i, null, lv);
			titles.add(((TextView) row.findViewById(R.id.filterlist_title)).getText().toString());
		}
		return titles;
	}

	/** Taps the row with this title and opens the detail screen the list started. */
	protected ActivityController<EntityDetailActivity> openRow(ActivityController<FilterListItemsActivity> list, String title) {
		final int position = rowTitles(list.get()).indexOf(title);
		if (position < 0)
			fail("no row " + title + " in " + rowTitles(list.get()));
		final ListView lv = listView(list.get());
		lv.setSelection(position);
		layout(list.get());
		final View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
		return startedDetail(list);
	}

	/**
	 * Builds the detail screen from the intent the list started last and lets it load; the list
	 * goes to the background as under Android.
	 */
	protected ActivityController<EntityDetailActivity> startedDetail(ActivityController<FilterListItemsActivity> list) {
		final Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertNotNull("the list opened nothing", next);
		list.pause();
		final ActivityController<EntityDetailActivity> detail = Robolectric.buildActivity(EntityDetailActivity.class, next).setup();
		list.stop();
		settle();
		return detail;
	}

	/**
	 * Hands the detail screen's result back to the list that started it and brings the list to the
	 * front again, as Android does when the detail screen finishes.
	 */
	protected void returnResult(ActivityController<FilterListItemsActivity> list, ActivityController<EntityDetailActivity> detail) {
		detail.pause();
		shadowOf(list.get()).receiveResult(detail.get().getIntent(), shadowOf(detail.get()).getResultCode(),
				shadowOf(detail.get()).getResultIntent());
		list.restart().resume();
		detail.stop().destroy();
		settle();
		idleAllLoopers();
		layout(list.get());
	}

	/** Drains every looper: the list's search filter publishes from its own thread. */
	protected void idleAllLoopers() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
				shadowOf(looper).idle();
		}
		settle();
	}

	/** The detail screen's form page. */
	protected static EntityDetailViewFragment form(EntityDetailActivity detail) {
		for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof EntityDetailViewFragment)
				return (EntityDetailViewFragment) f;
		}
		fail("no form page");
		return null;
	}

	/** The form's control of a "Table.Column" field. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T field(EntityDetailActivity detail, String name) {
		final View view = form(detail).getFieldControlsMap().get(name);
		assertNotNull("no field " + name, view);
		return (T) view;
	}

	/** Runs frames for the given time: the clock moves on and the window is laid out and drawn. */
	protected void frames(Activity activity, long millis) {
		final View decor = activity.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
		settle();
	}

	private static void layout(Activity activity) {
		final View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(Math.max(decor.getWidth(), 320), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Math.max(decor.getHeight(), 470), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
	}

	/** The requests the stand-in has logged whose path starts with the prefix. */
	protected List<Map<String, Object>> requests(String pathPrefix) {
		final List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> r : mServer.getStore().rows("RequestLog")) {
			if (String.valueOf(r.get("Path")).startsWith(pathPrefix))
				list.add(r);
		}
		return list;
	}

	/** The first view of the class in the tree, or null. */
	protected static <T extends View> T findView(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				final T found = findView(group.getChildAt(i), cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
