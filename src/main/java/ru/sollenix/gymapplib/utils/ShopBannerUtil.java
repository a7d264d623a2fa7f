/*
 * Decides, on each main-screen setup, whether the shop banner or an ad block fills the space.
 * initShopBanner picks a branch from the locale and app flavour, wires the banner's click handlers
 * and asks shouldShowBanner, which keeps a call counter and an on/off flag in the default shared
 * preferences. closeBannerEvent clears that flag, so later calls stop counting. Ads go through
 * showAdvertisement, which never builds a controller for the pro version.
 */
package ru.sollenix.gymapplib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.shop.catalog.ShopActivity;

/**
 * Shows the shop banner or ads on the main screen.
 */
public class ShopBannerUtil {
    /**
     * Preference key of the running count, bumped only while the banner flag is on.
     */
    private static final String SHOP_BANNER_COUNTER = "shop_banner_counter";
    /**
     * Preference key of the banner on/off flag; reads default to false when the key is absent.
     */
    private static final String SHOULD_SHOW_BANNER = "should_show_banner";

    /**
     * Counts calls while the banner is enabled and reports whether the banner
     * should show (on every 20th call).
     */
    public static boolean shouldShowBanner() {
        boolean result = false;
        Context context = AndroidApplication.getAppContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean shouldShowBanner = sharedPreferences.getBoolean(SHOULD_SHOW_BANNER, false);
        if (shouldShowBanner) {
            // Counting starts from 0 when the key is unset; e.g. a stored 19 becomes 20 and 20 %
            // 20 == 0 returns true, while the next call stores 21 and returns false.
            int counter = sharedPreferences.getInt(SHOP_BANNER_COUNTER, 0) + 1;
            sharedPreferences.edit().putInt(SHOP_BANNER_COUNTER, counter).apply();
            boolean needShowBanner = counter % 20 == 0;
            if (needShowBanner) {
                sharedPreferences.edit().putBoolean(SHOULD_SHOW_BANNER, true).apply();
            }
            result = needShowBanner;
        }
        return result;
    }

    /**
     * When shop banner close should save shop banner status to
     * preferences.
     */
    public static void closeBannerEvent() {
        Context context = AndroidApplication.getAppContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(SHOULD_SHOW_BANNER, false).apply();
    }

    /**
     * Init shop banner on main screen or show ads.
     * @param activity - host activity.
     * @param adsLayout - ads layout.
     */
    public static AdsController initShopBanner(final Activity activity, final LinearLayout adsLayout) {
        AdsController adsController;
        String lang = LocaleUtils.getCurrentLang(activity);
        final ViewGroup shopBannerLayout = (ViewGroup) activity.findViewById(R.id.shop_banner_layout);
        // Non-Russian locales and the gym-guide build never see the banner; they get ads unless
        // the app is pro.
        if (!lang.equals("ru") || AndroidApplication.getInstance().isGymGuide()) {
            shopBannerLayout.setVisibility(View.GONE);
            adsController = showAdvertisement(activity, adsLayout, true);
        } else if (AndroidApplication.getInstance().isProVersion()) {
            shopBannerLayout.setVisibility(View.GONE);
            adsController = null;
        } else {
            shopBannerLayout.findViewById(R.id.shop_banner_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing turns the flag off for future setups, hides the banner and fills the
                    // space with ads instead.
                    AndroidApplication.getInstance().sendStatistic("shop_enter", "banner_shop_close_click");
                    closeBannerEvent();
                    shopBannerLayout.setVisibility(View.GONE);
                    showAdvertisement(activity, adsLayout, true);
                }
            });

            shopBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidApplication.getInstance().sendStatistic("shop_enter", "banner_shop_click");
                    Intent shopIntent = new Intent(activity, ShopActivity.class);
                    activity.startActivity(shopIntent);
                }
            });

            // Each setup that reaches this branch advances the counter once, so while the flag is
            // on the banner appears on every 20th such setup.
            boolean shouldShowBanner = ShopBannerUtil.shouldShowBanner();
            shopBannerLayout.setVisibility(shouldShowBanner ? View.VISIBLE : View.GONE);
            // Banner and ads never show together: ads are requested only when the banner stays
            // hidden, so this returns null whenever the banner shows.
            adsController = showAdvertisement(activity, adsLayout, !shouldShowBanner);
        }
        return adsController;
    }

    /**
     * Returns a controller that is already showing, or null when show is false or the app is pro.
     */
    private static AdsController showAdvertisement(Activity activity, LinearLayout adsLayout, boolean show){
        AdsController adsController = null;
        if (show && !AndroidApplication.getInstance().isProVersion()) {
            adsController = new AdsController(activity, adsLayout);
            adsController.show(true);
        }
        return adsController;
    }
}
