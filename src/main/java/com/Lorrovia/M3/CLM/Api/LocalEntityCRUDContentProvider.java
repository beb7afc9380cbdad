package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.EntityCrudContentProvider;

/**
 * Local content provider based on {@link EntityCrudContentProvider}.
 */
public class LocalEntityCRUDContentProvider extends EntityCrudContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalEntityCRUDContentProvider.class.getName().toLowerCase();
    }
}
