/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdLoader), only the members this project calls.
 * Behaves like a network with fill for one custom template: loadAd answers on the main looper with an ad holding
 * the assets "MainImage" (a Drawable), "Caption" (the first "app_android_package" targeting value, else "") and
 * "clicklink" (the store page of that package, else ""), calls the template listener, then AdListener.onAdLoaded().
 * With MobileAds.noFill it answers onAdFailedToLoad(3). performClick goes to the custom click listener when one was
 * given, else the ad "leaves the application" (AdListener.onAdLeftApplication). */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Builder b;

    private AdLoader(Builder b) {
        this.b = b;
    }

    public void loadAd(PublisherAdRequest request) {
        main.post(() -> {
            if (MobileAds.noFill || b.adUnitId == null || b.templateId == null) {
                if (b.adListener != null) {
                    b.adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                }
                return;
            }
            List<String> pkgs = request.getCustomTargeting().get("app_android_package");
            String caption = pkgs == null || pkgs.isEmpty() ? "" : pkgs.get(0);
            Template ad = new Template(caption);
            if (b.templateListener != null) {
                b.templateListener.onCustomTemplateAdLoaded(ad);
            }
            if (b.adListener != null) {
                b.adListener.onAdLoaded();
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;
        private NativeCustomTemplateAd.OnCustomClickListener clickListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.templateListener = listener;
            this.clickListener = clickListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private final class Template implements NativeCustomTemplateAd {
        private final Map<String, CharSequence> texts = new LinkedHashMap<>();
        private final Drawable mainImage = new ColorDrawable(Color.DKGRAY);

        Template(String caption) {
            texts.put("Caption", caption);
            texts.put("clicklink", caption.isEmpty() ? "" : "https://play.google.com/store/apps/details?id=" + caption);
        }

        @Override
        public CharSequence getText(String assetName) {
            return texts.get(assetName);
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            if (!"MainImage".equals(assetName)) {
                return null;
            }
            return new NativeAd.Image() {
                @Override
                public Drawable getDrawable() {
                    return mainImage;
                }
            };
        }

        @Override
        public List<String> getAvailableAssetNames() {
            List<String> names = new ArrayList<>(texts.keySet());
            names.add(0, "MainImage");
            return names;
        }

        @Override
        public void recordImpression() {
            // The stand-in network keeps no impression count.
        }

        @Override
        public void performClick(String assetName) {
            main.post(() -> {
                if (b.clickListener != null) {
                    b.clickListener.onCustomClick(this, assetName);
                } else if (b.adListener != null) {
                    b.adListener.onAdLeftApplication();
                }
            });
        }
    }
}
