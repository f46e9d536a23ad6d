// Stand-in for the Altamob SDK's ad listener (not served here): told when ads load, fail, are clicked or shown.
package com.mobi.sdk;

import java.util.List;

public interface ADListener {
    void onLoaded(List<AD> ads, String desc);

    void onError(ADError error, String desc);

    void onClick(AD ad, String desc);

    void onShowed(AD ad, String desc);
}
