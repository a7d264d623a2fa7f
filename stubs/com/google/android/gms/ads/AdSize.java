// Stand-in for com.google.android.gms.ads.AdSize (Play services ads): the banner size constant.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
