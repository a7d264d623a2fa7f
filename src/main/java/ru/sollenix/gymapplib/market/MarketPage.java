/*
 * Opens a store page by firing an ACTION_VIEW intent on the market URI and, if anything is thrown,
 * logging it and retrying with the web URI.
 */
package ru.sollenix.gymapplib.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MarketPage {

    private final String marketAppUri;
    private final String marketPageUri;

    public MarketPage(String marketAppUri, String marketPageUri) {
        this.marketAppUri = marketAppUri;
        this.marketPageUri = marketPageUri;
    }

    /**
     * Only the first attempt is guarded: if starting the web-URI intent also throws, that
     * exception reaches the caller.
     */
    public void open(Context context) {
        try {
            // ActivityNotFoundException from startActivity is what sends control to the catch
            // block when nothing handles the market scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketAppUri));
            context.startActivity(intent);
        } catch (Throwable t) {
            // No market app available: fall back to the web page
            Log.e("LOG_TAG", t.getMessage());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketPageUri));
            context.startActivity(intent);
        }
    }
}
