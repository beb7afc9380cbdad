package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.Office365NotebookContentProvider;

import java.util.Locale;

/**
 * Local content provider based on {@link Office365NotebookContentProvider}.
 */
public class LocalOffice365NotebookContentProvider extends Office365NotebookContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalOffice365NotebookContentProvider.class.getName().toLowerCase(Locale.getDefault());
    }
}
