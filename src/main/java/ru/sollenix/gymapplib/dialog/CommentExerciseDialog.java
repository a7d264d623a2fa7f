/*
 * Shows a material dialog with one text field prefilled with an existing comment; on Edit it hands
 * the typed text to the listener under the key "comment".
 */
package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;

public class CommentExerciseDialog {

    private final String comment;
    private final MapPositiveNegativeClickListener mapPositiveNegativeClickListener;
    private final Context context;

    public CommentExerciseDialog(Context context, String comment, MapPositiveNegativeClickListener mapPositiveNegativeClickListener){
        this.comment = comment;
        this.mapPositiveNegativeClickListener = mapPositiveNegativeClickListener;
        this.context = context;
    }

    public void show(){
        // No negative callback is set, so Cancel simply closes the dialog through the builder's
        // default auto-dismiss, and the listener's negativeClick is never called here.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.comment)
                .customView(R.layout.edit_text_only, true)
                .positiveText(R.string.edit)
                .negativeText(R.string.cancel_1)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText textLabel = (EditText) dialog.getCustomView().findViewById(R.id.text_label);
                        Map<String, Object> map = new HashMap<>();
                        map.put("comment", textLabel.getText().toString());
                        mapPositiveNegativeClickListener.positiveClick(map);
                    }
                })
                .build();
        // The field is filled after build() and before show(), since the custom view only exists
        // once the dialog is built; a null comment leaves the field empty.
        EditText textLabel = (EditText) dialog.getCustomView().findViewById(R.id.text_label);
        textLabel.setText(comment);
        dialog.show();
    }
}
