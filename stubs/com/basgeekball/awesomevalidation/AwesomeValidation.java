// Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation (AwesomeValidation): checks EditTexts
// against regular expressions. validate() checks every field; in UNDERLABEL style a failing field gets
// a red text line with its message right under it (set as the field's error when the parent is not a
// LinearLayout), and a passing field loses it. It returns whether all fields passed.
package com.basgeekball.awesomevalidation;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final ValidationStyle style;
    private Context context;
    private final List<EditText> fields = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<EditText, TextView> labels = new HashMap<>();

    public AwesomeValidation(ValidationStyle style) {
        this.style = style;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addValidation(EditText editText, String regex, String errorMessage) {
        fields.add(editText);
        patterns.add(Pattern.compile(regex));
        messages.add(errorMessage);
    }

    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < fields.size(); i++) {
            EditText field = fields.get(i);
            boolean ok = patterns.get(i).matcher(field.getText().toString()).matches();
            showError(field, ok ? null : messages.get(i));
            valid &= ok;
        }
        return valid;
    }

    private void showError(EditText field, String message) {
        TextView label = labels.get(field);
        ViewGroup parent = field.getParent() instanceof ViewGroup ? (ViewGroup) field.getParent() : null;
        if (style != ValidationStyle.UNDERLABEL || !(parent instanceof LinearLayout)) {
            field.setError(message);
            return;
        }
        if (message == null) {
            if (label != null) {
                parent.removeView(label);
                labels.remove(field);
            }
            return;
        }
        if (label == null) {
            label = new TextView(context != null ? context : field.getContext());
            label.setTextColor(Color.RED);
            parent.addView(label, parent.indexOfChild(field) + 1);
            labels.put(field, label);
        }
        label.setText(message);
    }
}
