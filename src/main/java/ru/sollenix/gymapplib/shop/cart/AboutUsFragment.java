/*
 * Shows a fixed block of contact and store text in the about tab of CartActivity, reusing the
 * delivery tab's layout and its single text view.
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

public class AboutUsFragment extends Fragment {
    /**
     * Hard-coded in the class rather than taken from string resources, so it does not change with
     * the device locale.
     */
    private String text = "Присоединяйтесь к нашей группе В Контакте:\n" +
            "http://shop.example/page\n\n" +
            "Сделать заказ и уточнить необходимую информацию можно по телефону, или любым удобным вам способом:\n\n" +
            "+7(900) 000-00-01 Иван.\n\n" +
            "+7(900) 000-00-02 Мария \n\n" +
            "http://manager.example  Менеджер \"Вконтакте\".\n\n" +
            "order@shop.example Наш Email.\n\n \n\n" +
            "Мы в Ростове-на-Дону:\n\n" +
            "Example Store\n\n" +
            "Ждем Вас по адресу, Примерная 1\n\n" +
            "каждый день, с 10:00 до 22:00.\n\n" +
            "Тел: +7 (900) 000-00-03\n\n" +
            "WhatsApp: +7(900) 000-00-04";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the delivery layout; its tv_delivery view holds this text. The inflated view is
        // not attached to the container, which is left to the ViewPager.
        View v = inflater.inflate(R.layout.fragment_cart_delivery,container,false);
        TextView textView = (TextView) v.findViewById(R.id.tv_delivery);
        textView.setText(text);
        return v;
    }
}
