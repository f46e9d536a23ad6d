// Stand-in for Google Play services' Plus (not served here): sign-in as the one local account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Plus {
    /** API */
    public static final Api c = new Api();
    /** SCOPE_PLUS_LOGIN */
    public static final Scope d = new Scope("https://www.googleapis.com/auth/plus.login");
    /** PeopleApi */
    public static final People f = new People();
    public static final Account AccountApi = new Account();
}
