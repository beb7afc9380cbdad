package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.LanguageContentProvider;

/**
 * Local content provider based on {@link LanguageContentProvider}.
 */
public class LocalStringContentProvider extends LanguageContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalStringContentProvider.class.getName().toLowerCase();
    }
}
