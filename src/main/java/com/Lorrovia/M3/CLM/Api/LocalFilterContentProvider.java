package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.FilterContentProvider;

/**
 * Local content provider based on {@link FilterContentProvider}.
 */
public class LocalFilterContentProvider extends FilterContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalFilterContentProvider.class.getName().toLowerCase();
    }
}
