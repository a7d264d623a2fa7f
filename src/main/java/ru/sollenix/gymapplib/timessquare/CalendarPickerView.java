package ru.sollenix.gymapplib.timessquare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import org.apache.commons.lang3.time.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The times-square calendar, where given days can have their own cell background.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    private final Map<Date, Integer> backgrounds = new HashMap<>();
    /** The background each cell view had before it was first given another one. */
    private final Map<CalendarCellView, Drawable> defaultBackgrounds = new WeakHashMap<>();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Days (any time of the day) and the drawable resource to paint their cells with; a null
     * resource leaves the day as it is.
     */
    public void setSpecificDateBackgrounds(Map<Date, Integer> dateBackgrounds) {
        backgrounds.clear();
        for (Map.Entry<Date, Integer> entry : dateBackgrounds.entrySet()) {
            if (entry.getValue() != null) {
                backgrounds.put(DateUtils.truncate(entry.getKey(), Calendar.DATE), entry.getValue());
            }
        }
        setDecorators(Collections.<CalendarCellDecorator>singletonList(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                if (!defaultBackgrounds.containsKey(cellView)) {
                    defaultBackgrounds.put(cellView, cellView.getBackground());
                }
                Integer background = backgrounds.get(DateUtils.truncate(date, Calendar.DATE));
                if (background != null) {
                    cellView.setBackgroundResource(background);
                } else {
                    cellView.setBackground(defaultBackgrounds.get(cellView));
                }
            }
        }));
    }
}
