/* Stand-in for the Google Mobile Ads SDK banner view (com.google.android.gms.ads.AdView), only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void resume() {
        // The stand-in banner does not refresh, so there is nothing to resume.
    }

    public void destroy() {
        removeAllViews();
    }
}
