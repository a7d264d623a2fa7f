/*
 * Opens the store listing for one fixed app package through a MarketPage, first sending a
 * "go_pro_positive_click" statistic event.
 */
package ru.sollenix.gymapplib.market;

import android.content.Context;

import ru.sollenix.gymapplib.AndroidApplication;

public class GuideLiteMarketPage {

    private static final String APP_URI  = "market://details?id=ru.sollenix.gymguide";
    private static final String HTTP_URI = "http://play.google.com/store/apps/details?id=ru.sollenix.gymguide";

    private final MarketPage marketPage;

    public GuideLiteMarketPage() {
        this.marketPage = new MarketPage(APP_URI, HTTP_URI);
    }

    public void open(Context context) {
        // The statistic is sent before the page opens, so it is recorded even if opening then
        // fails.
        AndroidApplication.getInstance()
                .sendStatistic("user_actions", "go_pro_positive_click");
        this.marketPage.open(context);
    }
}
