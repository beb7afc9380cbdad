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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail screen's toolbar dialogs as the user drives them: tap a toolbar button, read and tap
 * the rows of a dialog's list, long-press a row for its context menu and confirm.
 */
public abstract class ToolbarDialogSupport extends DetailTestSupport {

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
				final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
				confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				frames(detail, 200);
				assertFalse("the delete's progress is still shown", ShadowDialog.getLatestDialog().isShowing());
				return;
			}
		}
		fail("no context menu item " + item);
	}

	/** The button of an alert dialog. */
	protected static Button button(Dialog dialog, int which) {
		return ((AlertDialog) dialog).getButton(which);
	}
}
