package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.MenuContentProvider;

/**
 * Local content provider based on {@link MenuContentProvider}.
 */
public class LocalMenuContentProvider extends MenuContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalMenuContentProvider.class.getName().toLowerCase();
    }
}
