package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail screen's toolbar dialogs as the user drives them: tap a toolbar button, read and tap
 * the rows of a dialog's list, long-press a row for its context menu and confirm. The content
 * provider's answers come back on the query handler's looper, as under Android.
 */
@Config(shadows = ToolbarDialogSupport.ShadowQueryHandlerOnItsLooper.class)
public abstract class ToolbarDialogSupport extends DetailTestSupport {

	/** The server's time to answer a delete. */
	protected static final long ANSWER_MILLIS = 2500;

	/** Taps the toolbar button with this id and returns the dialog fragment it showed under the tag. */
	@SuppressWarnings("unchecked")
	protected <T extends DialogFragment> T tapToolbar(Activity detail, int id, String tag) {
		final View button = detail.findViewById(id);
		assertTrue("toolbar button not shown", button != null && button.isShown());
		button.performClick();
		frames(detail, 200);
		final T dialog = (T) detail.getFragmentManager().findFragmentByTag(tag);
		assertNotNull("the toolbar opened no " + tag, dialog);
		return dialog;
	}

	/** The texts of a list's rows, in their order. */
	protected static List<String> rows(ListView list) {
		final List<String> texts = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			texts.add(findView(list.getAdapter().getView(i, null, list), TextView.class).getText().toString());
		return texts;
	}

	/** The on-screen row of the list showing this text, scrolled into view and laid out. */
	protected View row(Activity detail, ListView list, String text) {
		final int position = rows(list).indexOf(text);
		if (position < 0)
			fail("no row " + text + " in " + rows(list));
		list.setSelection(position);
		frames(detail, 100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row showing this text. */
	protected void tapRow(Activity detail, ListView list, String text) {
		final View row = row(detail, list, text);
		final int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		frames(detail, 100);
	}

	/** Long-presses the row showing this text, picks the context menu's item and confirms with Yes. */
	protected void deleteRow(Activity detail, ListView list, String text, String item) {
		row(detail, list, text).performLongClick();
		frames(detail, 100);
		final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				shadowOf(menu).clickOnItem(i);
				frames(detail, 100);
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// the confirmation closes and its scroll bars fade; the memory is collected before the server answers
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				final Dialog progress = ShadowDialog.getLatestDialog();
				ShadowDialog.reset(); // Robolectric keeps every shown dialog
				System.gc();
				frames(detail, ANSWER_MILLIS);
				assertFalse("the delete's progress is still shown", progress.isShowing());
				return;
			}
		}
		fail("no context menu item " + item);
	}

	/** The button of an alert dialog. */
	protected static Button button(Dialog dialog, int which) {
		return ((AlertDialog) dialog).getButton(which);
	}

	/**
	 * Hands an insert to the query handler's own looper, and a delete after the server's time to
	 * answer, so that each completes there as under Android; Robolectric's shadow completes on the
	 * calling thread, and the Office 365 share task inserts from its background thread.
	 */
	@Implements(AsyncQueryHandler.class)
	public static class ShadowQueryHandlerOnItsLooper extends ShadowAsyncQueryHandler {

		@RealObject
		private AsyncQueryHandler mHandler;

		@Implementation
		@Override
		protected void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
			mHandler.post(() -> super.startInsert(token, cookie, uri, values));
		}

		@Implementation
		@Override
		protected void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
			mHandler.postDelayed(() -> super.startDelete(token, cookie, uri, selection, selectionArgs), ANSWER_MILLIS);
		}
	}
}
