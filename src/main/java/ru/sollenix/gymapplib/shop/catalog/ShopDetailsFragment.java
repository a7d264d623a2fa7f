/*
 * Keeps the deprecated fragment's public shape but does nothing. Both the factory and onCreateView
 * return null, and the setters and bindItem ignore their arguments, so no item is shown and no
 * callback is kept.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

@Deprecated
public class ShopDetailsFragment extends Fragment {

    /**
     * Returns null instead of a fragment, so callers must not use the result.
     */
    public static ShopDetailsFragment newInstance(final ShopItem shopItem, final CartManager.CallbackExplicit callback) {
        return null;
    }

    public ShopDetailsFragment() {
    }

    public void setCallback(final CartManager.CallbackExplicit callback) {
    }

    public void setShopItem(final ShopItem shopItem) {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return null;
    }

    void bindItem(ShopItem shopItem) {
    }

}
