package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.Office365ShareContentProvider;

import java.util.Locale;

/**
 * Local content provider based on {@link Office365ShareContentProvider}.
 */
public class LocalOffice365ShareContentProvider extends Office365ShareContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalOffice365ShareContentProvider.class.getName().toLowerCase(Locale.getDefault());
    }
}
