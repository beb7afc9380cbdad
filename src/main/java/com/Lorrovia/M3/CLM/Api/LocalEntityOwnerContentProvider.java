package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.EntityOwnerContentProvider;

/**
 * Local content provider based on {@link EntityOwnerContentProvider}.
 */
public class LocalEntityOwnerContentProvider extends EntityOwnerContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalEntityOwnerContentProvider.class.getName().toLowerCase();
    }
}
