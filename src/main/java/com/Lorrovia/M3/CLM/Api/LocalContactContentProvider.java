package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.ContactContentProvider;

/**
 * Local content provider based on {@link ContactContentProvider}.
 */
public class LocalContactContentProvider extends ContactContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalContactContentProvider.class.getName().toLowerCase();
    }
}
