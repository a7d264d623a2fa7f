/*
 * Horizontal banner view whose content and visibility come from BannerManager. When the view is
 * constructed, init asks the manager whether to show. If so, it inflates info_banner into itself,
 * fills the icon, title and body wherever the manager supplies them, and wires two taps. Tapping
 * the body area sends the manager's click data to the listener; tapping the close icon sends the
 * close data and hides the banner. The listener must be set before the user taps, because both
 * taps call it directly.
 */
package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import ru.sollenix.gymapplib.R;

public class InfoBanner extends LinearLayout {
    public static final String CLICK_TYPE = "click_type";
    public static final String ACTION_TYPE = "action_type";
    private BannerManager bannerManager;
    private MapPositiveClickListener clickListener;

    public enum ClickTypeEnum {
        CLICK, CLOSE
    }

    public InfoBanner(Context context) {
        super(context);
        init();
    }

    public InfoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors run this once; otherwise the banner is GONE and nothing is inflated.
     */
    private void init() {
        bannerManager = new BannerManager(getContext());
        if (bannerManager.getIsVisible()) {
            setVisibility(VISIBLE);
            setOrientation(HORIZONTAL);
            setBackgroundColor(getResources().getColor(R.color.transparent_black));

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot true makes the inflated views children of this banner, so the
            // findViewById calls below find them.
            inflater.inflate(R.layout.info_banner, this, true);

            ImageView label_icon = (ImageView) findViewById(R.id.label_icon);
            TextView title = (TextView) findViewById(R.id.title);
            TextView body = (TextView) findViewById(R.id.body);

            // A null from the manager leaves the layout's own icon, title or body in place.
            Integer iconRes = bannerManager.getIcon();
            if (iconRes != null) {
                label_icon.setImageResource(iconRes);
            }
            String title_res = bannerManager.getTitle();
            if (title_res != null) {
                title.setText(title_res);
            }
            String body_res = bannerManager.getBody();
            if (body_res != null) {
                body.setText(body_res);
            }

            View click_area = findViewById(R.id.click_area);
            // The click data is read from the manager at tap time, not when the banner is built.
            click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = bannerManager.getClickData();
                    clickListener.positiveClick(map);
                }
            });

            View close_icon = findViewById(R.id.close_icon);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = bannerManager.getCloseData();
                    clickListener.positiveClick(map);
                    // Only the close icon hides the banner; tapping the body leaves it visible.
                    setVisibility(GONE);
                }
            });
        } else {
            setVisibility(GONE);
        }


    }
    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveClickListener getClickListener() {
        return clickListener;
    }

}
