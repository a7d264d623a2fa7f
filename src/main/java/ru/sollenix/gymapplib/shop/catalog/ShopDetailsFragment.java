/*
 * One page of ShopDetailsActivity: the item's photo, name, price, availability and description,
 * its flavor and an amount to choose, and a button that hands the choice to the callback.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

@Deprecated
public class ShopDetailsFragment extends Fragment {

    private static final String SHOP_ITEM = "shop_item";
    private static final int MAX_AMOUNT = 10;

    private ShopItem mShopItem;
    private CartManager.CallbackExplicit mCallback;
    private View mView;

    public static ShopDetailsFragment newInstance(final ShopItem shopItem, final CartManager.CallbackExplicit callback) {
        ShopDetailsFragment fragment = new ShopDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(SHOP_ITEM, shopItem);
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    public ShopDetailsFragment() {
    }

    public void setCallback(final CartManager.CallbackExplicit callback) {
        mCallback = callback;
    }

    public void setShopItem(final ShopItem shopItem) {
        mShopItem = shopItem;
        if (mView != null) {
            bindItem(shopItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_shop_details, container, false);
        if (mShopItem == null && getArguments() != null) {
            mShopItem = (ShopItem) getArguments().getSerializable(SHOP_ITEM);
        }
        // a page the pager restored has lost its callback: the hosting screen is the callback
        if (mCallback == null && getActivity() instanceof CartManager.CallbackExplicit) {
            mCallback = (CartManager.CallbackExplicit) getActivity();
        }
        bindItem(mShopItem);
        return mView;
    }

    void bindItem(final ShopItem shopItem) {
        ((TextView) mView.findViewById(R.id.tv_name)).setText(shopItem.getName());
        ((TextView) mView.findViewById(R.id.tv_price)).setText(shopItem.getPrice() + " " + getString(R.string.rub));
        ((TextView) mView.findViewById(R.id.tv_description)).setText(shopItem.getDescription());
        mView.findViewById(R.id.tv_not_available).setVisibility(shopItem.isAvailable() ? View.GONE : View.VISIBLE);
        // a photo that can't be loaded leaves the grey placeholder
        Glide.with(this).load(shopItem.getPhotoUrl()).into((ImageView) mView.findViewById(R.id.iv_photo));

        final Spinner flavor = (Spinner) mView.findViewById(R.id.spinner_flavor);
        List<String> flavors = shopItem.getFlavors();
        if (flavors == null || flavors.isEmpty()) {
            flavor.setVisibility(View.GONE);
        } else {
            flavor.setVisibility(View.VISIBLE);
            flavor.setAdapter(spinnerAdapter(flavors));
        }
        List<Integer> amounts = new ArrayList<>();
        for (int i = 1; i <= MAX_AMOUNT; i++) {
            amounts.add(i);
        }
        final Spinner amount = (Spinner) mView.findViewById(R.id.spinner_amount);
        amount.setAdapter(spinnerAdapter(amounts));

        View put = mView.findViewById(R.id.btn_add_to_cart);
        put.setEnabled(shopItem.isAvailable());
        put.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chosenFlavor = flavor.getVisibility() == View.VISIBLE ? (String) flavor.getSelectedItem() : "";
                mCallback.onItemPut(shopItem, (Integer) amount.getSelectedItem(), chosenFlavor);
            }
        });
    }

    private <T> ArrayAdapter<T> spinnerAdapter(List<T> values) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

}
