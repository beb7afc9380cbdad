package com.Lorrovia.M3.CLM.Api;

import com.branerix.clm.common.provider.UsersAndTeamContentProvider;

/**
 * Local content provider based on {@link UsersAndTeamContentProvider}.
 */
public class LocalUsersSalesTeamContentProvider extends UsersAndTeamContentProvider {
    /**
     * Every subclass should override this method and specify the authority as reported in the AndroidManifest
     *
     * @return The authority String
     */
    @Override
    public String getAuthority() {
        return LocalUsersSalesTeamContentProvider.class.getName().toLowerCase();
    }
}
