/*
 * Listener for EmailTypeTask and ExchangeItemTask that stores each result in the CLM cache under
 * the keys Office365Utils reads back.
 */
package com.Lorrovia.M3.CLM.Office365;

import android.content.Context;

import com.Lorrovia.M3.CLM.Office365.Tasks.EmailTypeTask;
import com.Lorrovia.M3.CLM.Office365.Tasks.ExchangeItemTask;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.google.gson.GsonBuilder;
import com.branerix.clm.common.model.ExchangeItemsMapping;

public class OutlookSettings implements EmailTypeTask.OnReceivedEmailTypeListener, ExchangeItemTask.OnReceivedExchangeItemListener {
	
	private Context mContext;
	
	public OutlookSettings(Context context) {
		
		mContext = context;
		
	}

	@Override
	public void OnReceivedExchangeItem(ExchangeItemsMapping result) {
		CLM clm = CLM.getInstance(mContext);
		if (result == null) {
			// ExchangeItemTask reports null when its fetch or parse fails before a mapping is
			// built.
			clm.cache(Office365Utils.EXCHANGE_ITEM_KEY, null);
		} else {
			// Stored as Gson JSON, so getExchangeItemsMappingFromCache can parse it back into the
			// same class.
			clm.cache(Office365Utils.EXCHANGE_ITEM_KEY, 
					new GsonBuilder().create().toJson(result));
		}
	}
	
	@Override
	public void OnReceivedEmailType(Integer result) {
		CLM clm = CLM.getInstance(mContext);
		// Stored as a decimal string, which getEmailApplicationFromCache turns back with
		// Integer.parseInt. EmailTypeTask reports 0 on failure.
		clm.cache(Office365Utils.EMAIL_TYPE_KEY, Integer.toString(result));
	}

}
