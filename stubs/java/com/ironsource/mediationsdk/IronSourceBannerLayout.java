/* Stand-in for the IronSource mediation SDK (com.ironsource), only the members this project calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    final EBannerSize size;
    BannerListener listener;

    IronSourceBannerLayout(Activity activity, EBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
