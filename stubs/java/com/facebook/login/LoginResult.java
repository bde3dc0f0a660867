/* Stand-in for the Facebook SDK's LoginResult (a sign-in service, not rebuilt): the token and the permissions
   granted and declined by a login. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;
    private final Set<String> declinedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions, Set<String> declinedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
        this.declinedPermissions = declinedPermissions;
    }
}
