/*
 * Stand-in for the MoPub SDK's banner view (not served by any registry here; ad services are not
 * rebuilt). It inflates from XML, takes the calls GoClean makes and shows no ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Empty banner: unlike MoPub's view, which requests ads for its ad unit ID, it only stores that ID
 * and never reads it.
 */
public class MoPubView extends FrameLayout {

    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad network is reached: the banner stays empty. */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
