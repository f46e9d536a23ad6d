// Stand-in for Google Play services' Drive (not served here): the Drive API over an app folder kept on local storage.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
    /** API */
    public static final Api f = new Api();
    /** SCOPE_APPFOLDER */
    public static final Scope c = new Scope("https://www.googleapis.com/auth/drive.appdata");
    /** DriveApi */
    public static final DriveApi h = new DriveApi();
}
