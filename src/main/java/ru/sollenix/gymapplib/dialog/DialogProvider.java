/*
 * Static factories build the app's dialogs: a two-button confirmation, a one-line text prompt
 * wrapped in EditDialog, an about box and a multi-choice list of statistics. Each factory turns
 * button presses into calls on a small listener interface passed in, so callers never touch the
 * MaterialDialog or AlertDialog callbacks. The builders here are built or created, not shown, so
 * the caller decides when to call show(). The statistics list is the one dialog with state outside
 * itself: it reads and writes SharedPreferences.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.stat.StatisticEnum;
import ru.sollenix.gymapplib.utils.Validator;

public class DialogProvider {

    /**
     * Receives both button presses of createSimpleDialog; the listener must be non-null because
     * the callbacks call it without a check.
     */
    public interface SimpleDialogClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * onPositiveClick gets the raw typed text, and only after validation passes; onNegativeClick
     * only notifies, because autoDismiss is off and closing is left to the listener or the caller.
     */
    public interface InputTextDialogClickListener {
        void onPositiveClick(String text);

        void onNegativeClick();
    }

    /**
     * Called after createStatListDialog has committed the choice, so the listener can reload from
     * the preferences at once.
     */
    public interface OkClickListener {
        void onPositiveClick();
    }

    /**
     * A null msg becomes empty content, so the builder always gets a string; title and button
     * texts pass through as given.
     */
    public static MaterialDialog createSimpleDialog(Activity activity, String title, String msg,
                                                    String positive, String negative,
                                                    final SimpleDialogClickListener listener) {
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(msg != null ? msg : "")
                .positiveText(positive)
                .negativeText(negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onPositiveClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onNegativeClick();
                    }
                })
                .build();
    }

    /**
     * The text reaches the listener only when the validator accepts it (validators tell the user
     * why not); the dialog then closes.
     */
    public static EditDialog createInputTextDialog(final Activity activity, String title, String positive,
                                                   String negative, final Validator validator,
                                                   final InputTextDialogClickListener listener) {
        // The id lets Android save and restore the typed text along with the view hierarchy.
        final EditText input = new EditText(activity);
        input.setId(R.id.name_input);
        input.setSingleLine(true);
        // One line of plain text, with the keyboard capitalising the first letter of each
        // sentence.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // autoDismiss(false) keeps the dialog open after a button press, so rejected text stays in
        // place to be corrected; the positive callback dismisses by hand.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(input, false)
                .positiveText(positive)
                .negativeText(negative)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String text = input.getText().toString();
                        // A null validator accepts any text, including an empty string; a
                        // validator gets the activity so it can show its own message.
                        if (validator == null || validator.validate(activity, text)) {
                            listener.onPositiveClick(text);
                            // The listener runs while the dialog is still showing, and the dialog
                            // closes afterwards.
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onNegativeClick();
                    }
                })
                .build();
        return new EditDialog(dialog);
    }

    public static Dialog createAboutDialog(Activity activity, String version) {
        // With a version, about_summary is formatted with it; without one, the string is read
        // unformatted.
        String content = version != null
                ? activity.getString(R.string.about_summary, version)
                : activity.getString(R.string.about_summary);
        return new MaterialDialog.Builder(activity)
                .title(R.string.app_name)
                .content(content)
                .positiveText(R.string.ok)
                .build();
    }

    /**
     * Lets the user choose the statistics shown on the main page; the choice is kept in the
     * "CHOSEN_STATISTIC" preferences (one boolean per StatisticEnum name).
     */
    public static AlertDialog createStatListDialog(FragmentActivity activity, final OkClickListener listener) {
        // A private preferences file holds the choice; other screens read the same file and keys.
        final SharedPreferences sp = activity.getSharedPreferences("CHOSEN_STATISTIC", Context.MODE_PRIVATE);
        final StatisticEnum[] stats = StatisticEnum.values();
        final String[] titles = new String[stats.length];
        // Shared by the item listener, the OK handler and the show listener, this array mirrors
        // the ticks while the dialog is open; it is refilled from preferences on each show.
        final boolean[] checked = new boolean[stats.length];
        for (int i = 0; i < stats.length; i++) {
            titles[i] = activity.getString(stats[i].getTitleResId());
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_statistics)
                .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the array changes here; nothing is saved until OK is pressed.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sp.edit();
                        for (int i = 0; i < stats.length; i++) {
                            // Each statistic is stored under its enum name. For example, three
                            // statistics with only the second ticked write false, true and false.
                            editor.putBoolean(stats[i].name(), checked[i]);
                        }
                        // commit() writes synchronously, so the listener called next already reads
                        // the new values.
                        editor.commit();
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel_1, null)
                .create();
        // Cancel has no handler, so the array may keep unsaved ticks; this listener overwrites
        // them from preferences before the next showing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // each showing starts from the saved choice
                for (int i = 0; i < stats.length; i++) {
                    checked[i] = sp.getBoolean(stats[i].name(), false);
                    // setItemChecked updates the visible ticks, because changing the array alone
                    // would not redraw the list.
                    dialog.getListView().setItemChecked(i, checked[i]);
                }
            }
        });
        return dialog;
    }
}
