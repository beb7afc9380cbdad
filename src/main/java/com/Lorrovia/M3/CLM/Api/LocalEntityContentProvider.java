package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.EntityContentProvider;

/**
 * Local content provider based on {@link EntityContentProvider}.
 */
public class LocalEntityContentProvider extends EntityContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalEntityContentProvider.class.getName().toLowerCase();
    }
}
