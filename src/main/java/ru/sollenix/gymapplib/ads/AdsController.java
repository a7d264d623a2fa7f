/*
 * Wraps Google Mobile Ads for two ad kinds: a banner AdView placed into a given LinearLayout, and
 * a full-screen interstitial that is rebuilt after each close and may be followed by opening a
 * video Uri. On the banner path, show or createView builds and loads the AdView, and its listener
 * moves it into the layout once loaded; onResume and onPause forward to that view, so createView
 * must have run first. On the interstitial path, showFullScreenAds calls init, which calls
 * upgradeAd to create and load an ad, and then attaches a listener that shows it on load. A static
 * instance and a static uri are shared across callers.
 */
package ru.sollenix.gymapplib.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.utils.Log;

public class AdsController {
    /**
     * Thirty seconds in milliseconds; compared against last to limit banner reloads.
     */
    private static final int REQUEST_TIMEOUT = 30000;
    private AdView adView;
    private long last;
    private Context context;

    /**
     * Static banner unit id, read from resources on the first createView and reused by every
     * instance after that.
     */
    public static String ADMOB_ID;

    private LinearLayout adLayout;
    private InterstitialAd interstitialAd;
    /**
     * The two-argument constructor always overwrites this; getAdsController fills it only while it
     * is empty.
     */
    private static AdsController adsController;

    public AdsController(Context activity, LinearLayout layout) {
        this.context = activity;
        this.adLayout = layout;
        adsController = this;
    }


    public AdsController(Context activity) {
        this.context = activity;
    }

    private static Uri uri = null;

    public static AdsController getAdsController(android.content.Context context, Uri uri1) {
        // The uri is replaced on every call, even when an existing instance is returned, so
        // showVideo uses the most recent caller's uri.
        uri = uri1;
        if (adsController == null) {
            adsController = new AdsController(context);
        }
        return adsController;
    }

    private void upgradeAd() {
        // Each call builds a fresh interstitial and drops the previous one; the unit id depends on
        // the guide or app build.
        interstitialAd = new InterstitialAd(context);
        if (AndroidApplication.getInstance().isGymGuide()) {
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        } else {
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        }
        // Attached with show=false; showFullScreenAds replaces this listener with a showing one
        // right after init.
        setupFullScreenAd(interstitialAd, false);
        interstitialAd.loadAd(buildAdRequest());
    }


    private AdRequest buildAdRequest() {
        // The same request builder serves both the banner and the interstitial.
        return new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
    }

    public void onResume() {
        adView.resume();
    }

    public void onPause() {
        adView.pause();
    }

    public void createView() {
        if (ADMOB_ID == null) {
            ADMOB_ID = context.getString(R.string.ads_id);
        }

        adView = new AdView(context);
        adView.setAdUnitId(ADMOB_ID);
        adView.setBackgroundColor(context.getResources().getColor(R.color.gray));
        adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = buildAdRequest();
        adView.loadAd(adRequest);
        // The listener is set after loadAd; on load it clears adLayout and inserts the banner, so
        // adLayout must come from the two-argument constructor.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
        });

    }

    private void setupFullScreenAd(final InterstitialAd interstitialAd, final boolean show) {
        interstitialAd.setAdListener(new AdListener() {
            private boolean handled;

            @Override
            public void onAdLoaded() {
                if (show) {
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdLeftApplication() {
                // When the user leaves the app through the ad, a new interstitial is prepared, and
                // with show=true the stored video uri is opened.
                if (handled) {
                    return;
                }
                handled = true;
                upgradeAd();
                if (show) {
                    showVideo();
                }
            }

            @Override
            public void onAdClosed() {
                // Failures during reload are logged rather than thrown, so a close callback cannot
                // crash the caller.
                if (handled) {
                    return;
                }
                handled = true;
                try {
                    upgradeAd();
                    if (show) {
                        showVideo();
                    }
                } catch (Throwable t) {
                    Log.e("Workaround", t.getMessage(), t);
                }
            }
        });
    }

    public void showVideo() {
            if(isYouTubeInstalled()) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                if (uri.toString().contains("watch")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    String idVideo = uri.toString().substring(uri.toString().lastIndexOf("/v/") + 3);
                    String youtubeUrl = "https://m.youtube.com/watch?v=" + idVideo;
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl)));
                }
            }
    }
    protected boolean isYouTubeInstalled(){
        // A non-null launch intent for that package is taken to mean the app is installed.
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }
    public void showFullScreenAds() {
        try {
            init();
            setupFullScreenAd(interstitialAd, true);
        } catch (Exception e) {
            Log.e("ADS_PROBLEM", e.getMessage(), e);
        }
    }

    private void init() {
        // Backdates last by the timeout so the next time check treats a reload as due.
        last = System.currentTimeMillis() - REQUEST_TIMEOUT;
        upgradeAd();
    }

    public void show(boolean show) {
        try {
            // Each call builds a new AdView and starts a load before the visibility change is
            // applied.
            createView();
            if (adView != null) {
                adView.setVisibility(show ? View.VISIBLE : View.GONE);
                // While shown, reloads at most once per timeout window and adds the view to the
                // layout at once, without waiting for onAdLoaded.
                if (show && System.currentTimeMillis() - last > REQUEST_TIMEOUT) {
                    last = System.currentTimeMillis();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                }
            }
        } catch (Exception e) {
            Log.e("ADS_PROBLEM", e.getMessage(), e);
        }
    }

}
