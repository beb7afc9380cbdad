/*
 * Builds the start-menu grid from a StartMenu model. The model comes from the CLM cache under
 * start_menu when present, and otherwise is loaded through StartMenuHandler's cursor loader. Each
 * received menu is cached again as JSON, turned into NavigationMenuRow entries for filter and
 * calendar-filter groups, and set on the grid through a new adapter. Grid clicks go to the hosting
 * activity. Every onActivityCreated also starts two tasks that report the email service type and
 * the exchange item to one OutlookSettings object.
 */
package com.Lorrovia.M3.CLM.StartMenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.Lorrovia.M3.CLM.Office365.OutlookSettings;
import com.Lorrovia.M3.CLM.Office365.Tasks.EmailTypeTask;
import com.Lorrovia.M3.CLM.Office365.Tasks.ExchangeItemTask;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.BaseFragment;
import com.google.common.collect.Lists;
import com.google.gson.GsonBuilder;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.Filter;
import com.branerix.clm.common.model.MenuGroup;
import com.branerix.clm.common.model.StartMenu;

import java.util.List;

public class StartMenuFragment extends BaseFragment implements StartMenuHandler.OnReceivedStartMenuListener {

	/**
	 * Android needs a public no-argument constructor to recreate the fragment.
	 */
	public StartMenuFragment() {
		
	}
	
	/**
	 * These are the only group types fillMenuList turns into rows, compared ignoring case.
	 */
	private final static String START_MENU_TYPE_FILTER = "filter";
	private final static String START_MENU_TYPE_CALENDAR_FILTER = "calendarfilter";
	/**
	 * These icon names from menu data map, ignoring case, to drawables in iMenuImagesGrid. Any
	 * other name gets the generic icon.
	 */
	private static final String ICON_ACCOUNTS = "accounts";
	private static final String ICON_ACTIVITIES = "activities";
	private static final String ICON_CONTACTS = "contacts";
	private static final String ICON_OPPORTUNITIES = "opportunities";
	private static final String ICON_QUOTES = "quotes";
	private static final String ICON_GENERIC = "generic";

	private GridView mGrid;
	
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	private StartMenuHandler mHandler;
	private NavigationMenuRowAdapter mMenuRowAdapter;
	/**
	 * fillMenuList only appends to this list, and no code here clears it.
	 */
	private List<NavigationMenuRow> mMenu = Lists.newArrayList();

	/**
	 * The order must match the indices used in getMenuImageId, from 0 for accounts to 5 for
	 * generic.
	 */
	private Integer[] iMenuImagesGrid =
	{
			R.drawable.accounts,      //ICON_ACCOUNTS
			R.drawable.activities,    //ICON_ACTIVITIES
			R.drawable.contacts,      //ICON_CONTACTS
			R.drawable.opportunities, //ICON_OPPORTUNITIES
			R.drawable.quotes,        //ICON_QUOTES
			R.drawable.generic,       //ICON_GENERIC
	};

	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if( mLoaderHandler == null )
            {
            	// The helper is created once per fragment instance and bound to this fragment's
            	// LoaderManager.
            	mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
            }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // The layout is inflated only on the first call, and later calls reuse the base view.
            // The column count is set every time, so it follows the current configuration's
            // resources.
            if (getBaseView() == null) {
                    inflateView(inflater, R.layout.fragment_start_menu, container, false);

                    mGrid = (GridView) findViewById(R.id.startmenu_grid_menu);
               

                    try{
					// If the activity does not implement the listener, the cast fails, the trace
					// is printed, and the grid gets no click handling.
					mGrid.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
                    }
                    catch(ClassCastException e)
                    {
                    	e.printStackTrace();
                    }
            }

            int numCols = getResources().getInteger(R.integer.start_menu_grid_col_size);
            mGrid.setNumColumns(numCols);
            return getBaseView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // If neither the menu adapter nor the handler exists, the menu hasn't been loaded yet
            if( mMenuRowAdapter == null && mHandler == null )
            {
            	// A cached menu skips the loader entirely. It is parsed with Gson and handled as
            	// if just received, which also writes it back to the cache.
            	String startmenujsonstring = getCLM().getCache("start_menu");
                if( startmenujsonstring != null) {
                	StartMenu startmenu = new GsonBuilder().create().fromJson(startmenujsonstring, StartMenu.class);
                	onreceivedStartMenu( startmenu );                	
                } else {
                	// The handler delivers its result through onreceivedStartMenu, which then
                	// tears the loader down.
                	mHandler = new StartMenuHandler(getActivity());
                	mHandler.setOnReceivedStartMenuListener( this );
                	mLoaderHandler.initLoader(mHandler, null);
                }
            } else {
            	// Load the menu asynchronously
            	if( mHandler != null )
            	{
            		// This branch is reached when an earlier load has not delivered yet, since
            		// delivery nulls mHandler. The same handler is registered with the loader
            		// again.
            		mLoaderHandler.initLoader(mHandler, null);
            	}
            }
            
           // Both tasks report to this one settings object, and this code sets no order between
           // their results.
           OutlookSettings settings = new OutlookSettings(getActivity());
           
            // Check if the email service is Exchange or Outlook
           EmailTypeTask emailTypeTask = new EmailTypeTask(getActivity());
           emailTypeTask.setOnReceivedEmailTypeListener(settings);
           emailTypeTask.execute();
           
           // Get the exchange item
           ExchangeItemTask exchangeItemTask = new ExchangeItemTask(getActivity());
           exchangeItemTask.setOnReceivedExchangeItemListener(settings);
           exchangeItemTask.execute();
    }

    // Create start menu row based on the information on the StartMenu object and add it to the mMenu list
    private void fillMenuList(StartMenu pStartMenu) {
        List<MenuGroup> groupList = null;
        Filter filter = null;

        // A null menu adds no rows. displayMenu still runs afterwards and sets an adapter over the
        // current list.
        if( pStartMenu != null )
        {
                groupList = pStartMenu.getGroups();
        }
        else // It is null - that means no menu items will be added and just end the function
        {
                return;
        }

        for( MenuGroup group : groupList )
        {
                // A group of type "Filter" or "CALENDARFILTER" is kept, and any other type is
                // skipped. A kept group must have a filter, because its id and table fields are
                // read directly.
                if( group.getType().equalsIgnoreCase(START_MENU_TYPE_FILTER) || group.getType().equalsIgnoreCase(START_MENU_TYPE_CALENDAR_FILTER) )
                {
                        filter =  group.getFilter();

                        // Only the name is displayed by the adapter; the description is stored
                        // with the row.
                        NavigationMenuRow row = new NavigationMenuRow( group.getName()
                                ,group.getDescription()
                                ,getMenuImageId( group.getIcon() ), group.getFilter().getId(), filter.getMaintableid(), filter.getMaintablename(), group.getType());
                        mMenu.add(row);
                }
        }
 }



//Gets the menu image id from the drawable resolves the main image used for the navigation menu item
private int getMenuImageId(String pIconName)
{
	int nReturn = 0;
	// For example, "Contacts" gives iMenuImagesGrid[2], while "leads" or any unknown name gives
	// the generic drawable at index 5. A null name throws here.
	if(pIconName.equalsIgnoreCase(ICON_ACCOUNTS))
	{
		nReturn = iMenuImagesGrid[0];
	}
	else if(pIconName.equalsIgnoreCase(ICON_ACTIVITIES))
	{
		nReturn = iMenuImagesGrid[1];
	}
	else if(pIconName.equalsIgnoreCase(ICON_CONTACTS))
	{
		nReturn = iMenuImagesGrid[2];
	}	
	else if(pIconName.equalsIgnoreCase(ICON_OPPORTUNITIES))
	{
		nReturn = iMenuImagesGrid[3];
	}
	else if(pIconName.equalsIgnoreCase(ICON_QUOTES))
	{
		nReturn = iMenuImagesGrid[4];
	}
	else
	{
		nReturn = iMenuImagesGrid[5];
	}
	return nReturn;
}

public void displayMenu()
{
	// Each call builds a new adapter over the same mMenu list.
	mMenuRowAdapter = new NavigationMenuRowAdapter(getActivity(),mMenu);
	mGrid.setAdapter(mMenuRowAdapter);
}

	@Override
	public void onreceivedStartMenu(StartMenu pStartMenu) {

		// Cached the start menu
		getCLM().cache("start_menu", new GsonBuilder().create().toJson(pStartMenu));
		
		// Destroying the loader and clearing mHandler stops onActivityCreated from registering it
		// again.
		if( mHandler != null ) {
			mLoaderHandler.destroyLoader( mHandler );
			mHandler = null;
		}

		// Fill the menu list/rows in this fragment
		fillMenuList( pStartMenu );
		// Display the start menu
		displayMenu();
	}

}
