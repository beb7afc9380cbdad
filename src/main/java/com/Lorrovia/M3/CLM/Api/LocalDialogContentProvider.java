package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.DialogContentProvider;

/**
 * Local content provider based on {@link DialogContentProvider}.
 */
public class LocalDialogContentProvider extends DialogContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalDialogContentProvider.class.getName().toLowerCase();
    }
}
