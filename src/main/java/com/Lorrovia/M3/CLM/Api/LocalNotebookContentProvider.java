package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.NotebookContentProvider;

/**
 * Local content provider based on {@link NotebookContentProvider}.
 */
public class LocalNotebookContentProvider extends NotebookContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalNotebookContentProvider.class.getName().toLowerCase();
    }
}
