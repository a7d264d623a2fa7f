/*
 * Shows the shop's delivery terms. onCreateView inflates the delivery layout without attaching it
 * to the container and puts a fixed Russian-language text into its TextView.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.sollenix.gymapplib.R;

public class DeliveryFragment extends Fragment {

    /**
     * Hard-coded instead of read from resources, so the text does not follow the device locale.
     * Paragraphs are separated by double newlines.
     */
    private String text = "Уважаемые покупатели!\n" +
            "\n" +
            "Наш интернет магазин с радостью осуществит доставку выбранного вами товара курьером до удобного вам места. \n" +
            "\n" +
            "При заказе на сумму до 5000 рублей - доставка в пределах МКАД - 300 рублей.\n" +
            "\n" +
            "При заказе на сумму свыше 5000 рублей - доставка в пределах МКАД бесплатно.\n" +
            "\n" +
            "Доставка за МКАД обговаривается индивидуально.\n" +
            "\n" +
            "Так же мы можем отправить посылку в регионы РФ почтой либо транспортной компанией за ваш счет. Стомость доставки почтой расчитывается индивидуально.";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cart_delivery, container, false);
        ((TextView) v.findViewById(R.id.tv_delivery)).setText(text);
        return v;
    }
}
