/*
 * Supplies the start-menu grid with one view per NavigationMenuRow, showing the item name and its
 * icon. Each row view is inflated once and then recycled with a MenuHolder kept in its tag, so
 * findViewById runs only for new rows. The list is kept by reference, and count and items are read
 * from it on each call.
 */
package com.Lorrovia.M3.CLM.StartMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

import java.util.List;

public class NavigationMenuRowAdapter extends BaseAdapter {
	
	private List<NavigationMenuRow> listNavigationMenuRow;
	private Context context;
	
	public NavigationMenuRowAdapter(Context c, List<NavigationMenuRow> listMenuRow) {
		context = c;
		listNavigationMenuRow = listMenuRow;
	}
	

	@Override
	public int getCount() {
		return listNavigationMenuRow.size();
	}

	@Override
	public Object getItem(int position) {
		return listNavigationMenuRow.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different row once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View pConvertView, ViewGroup pParent) {
		
		final MenuHolder holder;
		
		final NavigationMenuRow navigationMenu = listNavigationMenuRow.get(position);
		
		// A new row gets its holder attached as the tag here. Later reuse of that view reads the
		// same holder back instead of searching the view tree again.
		if( pConvertView == null ) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			
			pConvertView = inflater.inflate(R.layout.activity_navigation_item, pParent, false);
			
			holder = new MenuHolder(pConvertView);
			pConvertView.setTag(holder);
			
		} else {
			holder = (MenuHolder)pConvertView.getTag();
		}
		
		holder.populateFrom(navigationMenu, position);

		return pConvertView;
	}

	/**
	 * Caches the text and icon views of one row layout so that rebinding only sets values.
	 */
	private class MenuHolder {
		
		private TextView txtMenu = null;
		private ImageView btnMenuButton = null;
		
		MenuHolder(View row) {
			txtMenu = (TextView)row.findViewById(R.id.txtMenu);
			btnMenuButton  = (ImageView)row.findViewById(R.id.btnMenu);
		}
		void populateFrom(NavigationMenuRow menuRow, final int pPos) {
			txtMenu.setText(menuRow.getMenuItem());
			// The icon shows the image as its background, not its source, and carries the filter
			// group id as its tag.
			btnMenuButton.setTag(menuRow.getFilterGroupId());
			btnMenuButton.setBackgroundResource(menuRow.getMenuImageID());
		}
	}
	
	
}
