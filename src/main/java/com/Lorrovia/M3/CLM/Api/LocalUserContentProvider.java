package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.UserContentProvider;

/**
 * Local content provider based on {@link UserContentProvider}.
 */
public class LocalUserContentProvider extends UserContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalUserContentProvider.class.getName().toLowerCase();
    }
}
