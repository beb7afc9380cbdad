package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.EntityShareContentProvider;

/**
 * Local content provider based on {@link EntityShareContentProvider}.
 */
public class LocalEntityShareContentProvider extends EntityShareContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalEntityShareContentProvider.class.getName().toLowerCase();
    }
}
