package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.ExtendedContentProvider;

/**
 * Local content provider based on {@link ExtendedContentProvider}.
 */
public class LocalExtendedContentProvider extends ExtendedContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalExtendedContentProvider.class.getName().toLowerCase();
    }
}
