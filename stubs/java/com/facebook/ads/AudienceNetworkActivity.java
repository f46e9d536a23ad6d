// Stand-in for Facebook Audience Network's ad screen (not served here): the same plain placeholder page as the Google ads stand-in's AdActivity.
package com.facebook.ads;

import com.google.android.gms.ads.AdActivity;

public class AudienceNetworkActivity extends AdActivity {
}
