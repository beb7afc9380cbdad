/*
 * A fragment that answers the filter list's action bar events. When the bar is destroyed it clears
 * the list selection and the adapter's highlighted row. On delete it asks for confirmation in a
 * dialog. A positive answer takes the selected row, creates a progress dialog and runs a
 * FilterListItemDeleter against the table name stored under the MainTableName data key, passing on
 * the delete listener set earlier. onActivityCreated shows the progress dialog again while
 * mInProgress is set.
 */
package com.Lorrovia.M3.CLM.Listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;

import com.Lorrovia.M3.CLM.FilterList.FilterListItemDeleter;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.adapters.FilterListItemAdapter;
import com.Lorrovia.M3.CLM.utils.BaseFragment;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.m3.inforcontrols.listview.UIListview;

public class FilterListCabEventCatcher extends BaseFragment implements FilterListCABCallBack.OnFilterCABEventListener, DialogInterface.OnClickListener {
	private boolean												mInProgress;
	private FilterListItemDeleter								mDeleter;
	private ProgressDialog										mDialog;
	private FilterListItemDeleter.OnFilterListItemDeletedListener	mDeleteListener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(mInProgress) {
			mDialog.show();
		}
	}

	@Override
	public void onCreateCAB(ActionMode mode, Menu menu) {}

	@Override
	public void onDestroyCAB(ActionMode mode) {
		UIListview list = (UIListview) getActivity().findViewById(R.id.clm_filterlist_filter_items);
		list.clearSelectedIndexes();
		
		FilterListItemAdapter adapter = (FilterListItemAdapter) list.getAdapter();
		// Passing -1 as the selected position means no row stays highlighted after the adapter
		// refreshes.
		adapter.setItemSelected(-1);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteAction(UIListview list) {
		AlertDialog dialog = createConfirmationDialog();
		dialog.show();
	}

	private AlertDialog createConfirmationDialog() {
		CLM clm = CLM.getInstance(getActivity());
		// Each label is looked up by key through CLM. This fragment handles both buttons, so the
		// answer arrives in onClick.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog);
		builder.setTitle(clm.getString("WindowTitle_ConfirmDelete"))
			   .setMessage(clm.getString("MessageBox_ConfirmDelete"))
			   .setPositiveButton(clm.getString("yes_msg"), this)
			   .setNegativeButton(clm.getString("no_msg"), this);
		
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case AlertDialog.BUTTON_POSITIVE:
			UIListview list = (UIListview) getActivity().findViewById(R.id.clm_filterlist_filter_items);
			Log.d("TEst", "Selected Position: " + list.getSelectedItemPosition());
			// The row is read from the list's own selected index, which
			// FilterListLongPressedListener sets on a long press.
			FilterRow row = (FilterRow) list.getItemAtPosition(list.getSelectedIndex());
			
			mDialog = new ProgressDialog(getActivity());
			
			mDeleter = new FilterListItemDeleter(getActivity(), row, mDialog);
			// The delete listener is handed over before execute, so the deleter already has it
			// when it runs.
			mDeleter.setOnFilterListItemDeletedListener(mDeleteListener);
			// The argument is the main table name taken from this fragment's data under the
			// MainTableName key.
			mDeleter.execute(getData("MainTableName", String.class));
			
			dialog.dismiss();
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
		
	}
	
	public void setOnFilterListItemDeletedListener(FilterListItemDeleter.OnFilterListItemDeletedListener listener) {
		mDeleteListener = listener;
	}

}
