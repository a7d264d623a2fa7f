/*
 * Shows a dialog for naming and describing a new training day, and hands both texts to the
 * listener under the keys "name" and "description" once the name passes validation. The soft
 * keyboard is forced open when the dialog appears and hidden again when it is dismissed.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;

public class CreateProgramDayDialog {

    private final Context context;
    private final MapPositiveClickListener mapPositiveClickListener;

    public CreateProgramDayDialog(Context context, MapPositiveClickListener mapPositiveClickListener){
        this.context = context;
        this.mapPositiveClickListener = mapPositiveClickListener;
    }

    public void show(){
        // A new validator is made for each shown dialog; the name rule is attached after build,
        // because the custom view exists only then, and validate() checks it on every Create tap.
        final AwesomeValidation mAwesomeValidation =
                new AwesomeValidation(ValidationStyle.UNDERLABEL);
        mAwesomeValidation.setContext(context);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.create_training_day)
                .customView(R.layout.training_day_dialog, false)
                .positiveText(R.string.create)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(mAwesomeValidation.validate()) {
                            EditText editName = (EditText)dialog.getCustomView().findViewById(R.id.edit_name);
                            EditText editDescription = (EditText)dialog.getCustomView().findViewById(R.id.edit_description);
                            Editable name = editName.getText();
                            Editable description = editDescription.getText();
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", name.toString());
                            map.put("description", description.toString());
                            mapPositiveClickListener.positiveClick(map);
                            dialog.dismiss();
                        }
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Hides the keyboard using the activity's decor view token; with a context
                        // that is not an Activity, the hide call is skipped.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (context instanceof Activity) {
                            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the keyboard without a focused field asking for it, so
                        // the dismiss listener has to close it explicitly.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                })
                .build();
        EditText editName = (EditText)dialog.getCustomView().findViewById(R.id.edit_name);
        // The regex .+ needs at least one character, so an empty name fails with the
        // cannot-be-empty message; the description has no rule and may stay empty.
        mAwesomeValidation.addValidation(editName, ".+", context.getResources().getString(R.string.value_cannot_be_empty));
        dialog.show();
    }
}
