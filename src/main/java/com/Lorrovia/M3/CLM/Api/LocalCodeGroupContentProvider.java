package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.CodeContentProvider;

/**
 * Local content provider based on {@link CodeContentProvider}.
 */
public class LocalCodeGroupContentProvider extends CodeContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalCodeGroupContentProvider.class.getName().toLowerCase();
    }
}
