package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.TableDescriptionContentProvider;

/**
 * Local content provider based on {@link TableDescriptionContentProvider}.
 */
public class LocalTableDescriptionContentProvider extends TableDescriptionContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalTableDescriptionContentProvider.class.getName().toLowerCase();
    }
}
