package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.EntityPermissionContentProvider;

/**
 * Local content provider based on {@link EntityPermissionContentProvider}.
 */
public class LocalPermissionContentProvider extends EntityPermissionContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalPermissionContentProvider.class.getName().toLowerCase();
    }
}
