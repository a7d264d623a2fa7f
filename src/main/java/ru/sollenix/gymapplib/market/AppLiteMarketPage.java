/*
 * Opens the store listing for one fixed app package by handing its two URIs to a MarketPage.
 */
package ru.sollenix.gymapplib.market;

import android.content.Context;

public class AppLiteMarketPage {

    /**
     * Market URI tried first, with the web URI as the fallback.
     */
    private static final String APP_URI  = "market://details?id=ru.sollenix.gymapp";
    private static final String HTTP_URI = "http://play.google.com/store/apps/details?id=ru.sollenix.gymapp";

    private final MarketPage marketPage;

    public AppLiteMarketPage() {
        this.marketPage = new MarketPage(APP_URI, HTTP_URI);
    }

    public void open(Context context) {
        this.marketPage.open(context);
    }
}
