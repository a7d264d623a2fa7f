/*
 * Confirms one of three deletions: a single training set, all sets of one training-to-exercise
 * link, or a whole training. The chosen object is handed to a MapPositiveNegativeClickListener
 * inside a map. Each show method records the type, title resource, message and target object in
 * fields, then shows the fragment, and the positive button builds the map from those fields
 * according to the type. The fragment is retained across configuration changes. A saved-state flag
 * makes onDestroy show a fresh copy with the same target when the dialog is torn down before
 * either button is pressed.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.history.interfaces.common.CallbackListener;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class RemoveTrainingSetFragmentDialog extends DialogFragment implements DialogHolder {

    /**
     * The type decides both which target field is read and which key the target is stored under in
     * the result map.
     */
    public enum DialogType {REMOVE_TR_SET, REMOVE_TR_SET_LIST, REMOVE_TRAINING}

    private DialogType type;

    private int title;
    private String message;
    private TrainingExSet tr_set;
    private TrainingToExercise tte;
    private Training tr;
    private MapPositiveNegativeClickListener clickListener;
    /**
     * True only when onCreateDialog received a saved bundle, because onSaveInstanceState writes
     * true to the bundle, not to this field; button clicks reset it to false so onDestroy does not
     * show the dialog again.
     */
    private boolean isRotated = false;

    public static RemoveTrainingSetFragmentDialog newInstance(MapPositiveNegativeClickListener listener) {
        RemoveTrainingSetFragmentDialog f = new RemoveTrainingSetFragmentDialog();
        f.setClickListener(listener);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the type, the targets and the listener in memory across
        // recreation, none of which are written to the bundle.
        setRetainInstance(true);
        // Recreated after the process was killed: what it removes is gone, so it is not shown again.
        if (type == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Only the title, message and rotation flag come from the bundle; the type and target
        // objects depend on the retained instance.
        if (savedInstanceState != null) {
            title = savedInstanceState.getInt("title");
            message = savedInstanceState.getString("message");
            isRotated = savedInstanceState.getBoolean("isRotated", false);
        }
        return new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The keys differ by type: "trainingSet" for one set, "TrainingToExercise"
                        // for a set list, and "Training" for a whole training, and the listener
                        // reads "type" to know which key to look up.
                        map.put("type", type);
                        switch (type) {
                            case REMOVE_TR_SET:
                                map.put("trainingSet", tr_set);
                                break;
                            case REMOVE_TR_SET_LIST:
                                map.put("TrainingToExercise", tte);
                                break;
                            case REMOVE_TRAINING:
                                map.put("Training", tr);
                                break;
                        }
                        clickListener.positiveClick(map);
                        isRotated = false;
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clickListener.negativeClick();
                        isRotated = false;
                        dialog.cancel();
                    }
                })
                .autoDismiss(false)
                .build();
    }


    /**
     * The message embeds this one set as formatted by MeasureFormatter.valueFormat.
     */
    public void showRemoveTrSet(FragmentManager manager, Context context, TrainingExSet tr_set) {
        this.type = DialogType.REMOVE_TR_SET;
        this.title = R.string.delete_set;
        this.tr_set = tr_set;
        this.message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete_the_set, MeasureFormatter.valueFormat(tr_set));
        this.show(manager, "remove_tr_set");
    }

    public void showRemoveTrSetList(FragmentManager manager, Context context, Long tte_id) {
        showRemoveTrSetList(manager, context, tte_id, null);
    }

    /**
     * The link is read from the database by id first; if it no longer exists, a toast replaces the
     * dialog and the optional listener is called so the caller can carry on.
     */
    public void showRemoveTrSetList(FragmentManager manager, Context context, Long tte_id, @Nullable CallbackListener listener) {
        this.type = DialogType.REMOVE_TR_SET_LIST;
        this.title = R.string.delete_all_sets;
        TrainingToExercise trainingToExercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExercisesById(tte_id);
        if (trainingToExercise != null) {
            List<TrainingExSet> list = trainingToExercise.getTrainingSets();
            this.tte = trainingToExercise;
            message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete_all_sets, getStringWellformed(list));
            this.show(manager, "remove_tr_set_list");
        } else {
            Toast.makeText(context, R.string.training_set_already_deleted, Toast.LENGTH_SHORT).show();
            if (listener != null) listener.callback();
        }
    }

    /**
     * The training is read by id and stored as the target, and the message is fixed text with no
     * details of that training.
     */
    public void showRemoveTraining(FragmentManager manager, Context context, Long tr_id) {
        this.type = DialogType.REMOVE_TRAINING;
        this.title = R.string.remove_whole_training;
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        Training training = dbHelper.READ.getTrainingById(tr_id);
        this.tr = training;
        message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete_whole_training_with_all_input);
        this.show(manager, "remove_training");
    }

    /**
     * Puts ", " before every element that is not the same object as the first, so sets formatted
     * as "a", "b" and "c" give "a, b, c", and an empty list gives an empty string.
     */
    private String getStringWellformed(List<TrainingExSet> list) {
        String result = "";
        for (TrainingExSet set : list) {
            if (set != list.get(0)) result += ", ";
            result += MeasureFormatter.valueFormat(set);
        }
        return result;
    }


    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveNegativeClickListener getClickListener() {
        return clickListener;
    }


    /**
     * A NullPointerException raised while dismissing is logged here instead of reaching the
     * caller.
     */
    @Override
    public void hide() {

        try {
            this.dismissAllowingStateLoss();
        } catch (NullPointerException e) {
            Log.e(".RemoveTrainigSetFragmentDialog", "transactionManager is null",new IllegalArgumentException());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the flag is still set when the dialog is destroyed, a new instance with the same
        // listener is shown for the same target, and the set-list and training cases reload their
        // targets by id through the show methods.
        if (!isDetached() && isRotated) {
            RemoveTrainingSetFragmentDialog removeTrainingSetFragmentDialog = newInstance(clickListener);
            FragmentManager fm = (getActivity()).getSupportFragmentManager();
            if (fm != null)
                switch (type) {
                    case REMOVE_TR_SET:
                        removeTrainingSetFragmentDialog.showRemoveTrSet(fm, getContext(), tr_set);
                        break;
                    case REMOVE_TR_SET_LIST:
                        removeTrainingSetFragmentDialog.showRemoveTrSetList(fm, getContext(), tte.getId());
                        break;
                    case REMOVE_TRAINING:
                        removeTrainingSetFragmentDialog.showRemoveTraining(fm, getContext(), tr.getId());
                        break;
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("title", title);
        outState.putString("message", message);
        // Always true, so any dialog rebuilt from this bundle counts as interrupted until one of
        // its buttons is pressed.
        outState.putBoolean("isRotated", true);

    }
}
