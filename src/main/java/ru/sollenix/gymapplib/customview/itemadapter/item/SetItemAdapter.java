/*
 * Builds the list rows for the sets of one exercise within a training, one row per TrainingExSet.
 * Each row shows the set number and one or two values, formatted by the exercise's measure types,
 * which are read from the database on every getView call. Numeric values are edited inline through
 * input filters and text watchers that save to the database on every change. Temporal values open
 * a duration picker instead. The delete button and addSet both change the set list owned by tte,
 * which is also the adapter's backing list, and then call notifyDataSetChanged so all rows are
 * redrawn and renumbered.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.DurationPickerDialog;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.utils.Log;

public class SetItemAdapter extends ArrayAdapter<TrainingExSet> {

    /**
     * Used to build the duration picker dialogs from inside row listeners.
     */
    private Context context;
    private LayoutInflater vi;
    private final DBHelper dbHelper;

    /**
     * Owns the set list; it is the same list handed to the superclass, so adding or removing
     * through tte changes what the adapter shows.
     */
    private TrainingToExercise tte;

    public SetItemAdapter(Context context, TrainingToExercise tte) {
        // ArrayAdapter works directly on the list it is given, which is why later edits to tte's
        // list show up after notifyDataSetChanged.
        super(context, 0, tte.getTrainingSets());
        this.context = context;
        this.tte = tte;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final TrainingExSet item = getItem(position);
        // Index 0 of this list drives the first value and index 1, when present, drives the
        // second, so the exercise must have at least one measure.
        final List<Measure> measures = dbHelper.READ.getMeasuresInExercise(tte.getExerciseId());
        // With a null item the method returns convertView as it came in, and that view may itself
        // be null.
        if (item != null) {
            // Every call inflates a new row, so the filters, watchers and listeners below are
            // attached to a fresh view each time and never stack up on a reused one.
            v = vi.inflate(R.layout.set_item_row, null);
            TextView set_num = (TextView) v.findViewById(R.id.set_num);
            final EditText value1 = (EditText) v.findViewById(R.id.first_value);
            final EditText value2 = (EditText) v.findViewById(R.id.second_value);
            ImageButton deleteBtn = (ImageButton) v.findViewById(R.id.delete_btn);
            // Exercises with a single measure show only the first field.
            if (measures.size() == 1) {
                value2.setVisibility(View.GONE);
            }
            // 1-based set number taken from the item's index in the list, e.g. the third set shows
            // 3; after a delete the redraw renumbers the remaining rows.
            set_num.setText(String.valueOf(SetItemAdapter.this.getPosition(item) + 1));
            // Temporal values are stored in milliseconds and shown as m:ss, with whole hours
            // dropped by the modulo; e.g. 125000 ms gives 2:05, and 3725000 ms also gives 2:05.
            if (measures.get(0).getType() == MeasureType.Temporal) {
                int millis = item.getValue1().intValue();
                String ms = String.format(Locale.getDefault(), "%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
                );
                value1.setText(ms);
            } else {
                value1.setText(ResultStringFormatter.formatDouble(item.getValue1()));
            }
            if (measures.size() > 1) {
                if (measures.get(1).getType() == MeasureType.Temporal) {
                    int millis = item.getValue2().intValue();
                    String ms = String.format(Locale.getDefault(), "%d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
                    );
                    value2.setText(ms);
                } else {
                    // The numeric second value is shown truncated to an int, e.g. 12.7 displays as
                    // 12.
                    value2.setText(String.valueOf(item.getValue2().intValue()));
                }
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes from the database, then from the shared list, and then redraws so
                    // the remaining sets renumber.
                    dbHelper.WRITE.deleteTrainingExSet(item);
                    tte.getTrainingSets().remove(item);
                    notifyDataSetChanged();
                }
            });
            // Only a Numeric first measure is edited inline; any other type turns the field into a
            // tap target that opens the duration picker.
            if (measures.get(0).getType() == MeasureType.Numeric) {
                InputFilter filter = new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only the inserted fragment is examined: if it contains a number, the
                        // first one found replaces the fragment in formatted form, and returning
                        // null keeps the typed text unchanged.
                        String result = null;
                        ArrayList<Double> results = ResultStringFormatter.filterStringContainingDouble(source.toString(), Locale.ENGLISH);
                        if (results != null && !results.isEmpty()) {
                            Double value = results.get(0);
                            result = ResultStringFormatter.formatDouble(value);
                        }
                        return result;
                    }
                };
                value1.setFilters(new InputFilter[]{filter});
                value1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Blank text is skipped, so clearing the field saves nothing; otherwise
                        // the first number found in the whole text becomes value1 and is written
                        // to the database on every edit.
                        if (!value1.getText().toString().trim().isEmpty()) {
                            ArrayList<Double> results = ResultStringFormatter.filterStringContainingDouble(s.toString(), Locale.ENGLISH);
                            if (results != null && !results.isEmpty()) {
                                Double value = results.get(0);
                                item.setValue1(value);
                                dbHelper.WRITE.updateTrainingExSet(item);
                            }
                        }
                    }
                });
            } else {
                // Disables typing and focus so a tap reaches the click listener instead of
                // starting a text edit.
                value1.setInputType(InputType.TYPE_NULL);
                value1.setFocusable(false);
                value1.setCursorVisible(false);
                value1.setKeyListener(null);
                value1.setOnClickListener(new View.OnClickListener() {
                    // These picker start values are computed once, when the row is built; a save
                    // redraws the list and builds a new row, so the values shown stay current.
                    int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(item.getValue1().intValue()) % TimeUnit.HOURS.toMinutes(1));
                    int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(item.getValue1().intValue()) % TimeUnit.MINUTES.toSeconds(1));

                    @Override
                    public void onClick(View v) {
                        DurationPickerDialog dpd = new DurationPickerDialog(context, 3,
                                new TimePickerDialog.OnTimeSetListener() {
                                    // Converts the picked minutes and seconds to milliseconds,
                                    // e.g. 2 and 5 give 125000, then saves and redraws so the row
                                    // shows the new m:ss.
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // the duration picker reports minutes as hourOfDay and seconds as minute
                                        item.setValue1(0D + TimeUnit.MINUTES.toMillis(hourOfDay) + TimeUnit.SECONDS.toMillis(minute));
                                        dbHelper.WRITE.updateTrainingExSet(item);
                                        notifyDataSetChanged();
                                    }
                                }, minutes, seconds);
                        dpd.show();
                    }
                });
            }
            // The second field is edited inline only when a second, Numeric measure exists; in
            // every other case, single-measure exercises included, it gets the picker setup, even
            // while it is hidden.
            if (measures.size() > 1 && measures.get(1).getType() == MeasureType.Numeric) {
                InputFilter filter = new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        double value;
                        try {
                            // Builds the text as it would read after the edit by splicing the new
                            // fragment into the current text at the edited range, e.g. current 9
                            // plus a typed 5 gives 95.
                            StringBuilder result = new StringBuilder(dest);
                            result.replace(dstart, dend, source.subSequence(start, end).toString());
                            final String resultStr = result.toString();
                            value = Double.parseDouble(resultStr);
                            // Rejects values below zero or above the measure's max, which is
                            // truncated to an int; with a max of 100, the value 100 passes and
                            // 1000 does not.
                            if (
                                    measures.get(1).getType() == MeasureType.Numeric &&
                                            (value > measures.get(1).getMax().intValue() || value < 0)
                                    ) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            Log.d("exc", e.toString());
                            // Returning an empty string throws away the inserted text. A deletion
                            // already has an empty source, so emptying the field still works even
                            // though parsing the empty result fails.
                            source = "";
                        }
                        return source;
                    }
                };
                value2.setFilters(new InputFilter[]{filter});
                value2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!value2.getText().toString().trim().isEmpty()) {
                            // Truncates the value to an int string, e.g. 12.0 becomes 12.
                            // Rewriting the text fires this watcher again, but by then the text
                            // matches and it stops.
                            String optimized = String.valueOf((int) Double.parseDouble(s.toString()));
                            if (!value2.getText().toString().equals(optimized)) {
                                value2.setText(optimized);
                            }
                            // Saves the truncated value on every non-blank change.
                            item.setValue2(Double.parseDouble(optimized));
                            dbHelper.WRITE.updateTrainingExSet(item);
                        }
                    }
                });
            } else {
                value2.setInputType(InputType.TYPE_NULL);
                value2.setFocusable(false);
                value2.setCursorVisible(false);
                value2.setKeyListener(null);
                value2.setOnClickListener(new View.OnClickListener() {
                    // Same one-time capture as for the first field, read from value2.
                    int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(item.getValue2().intValue()) % TimeUnit.HOURS.toMinutes(1));
                    int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(item.getValue2().intValue()) % TimeUnit.MINUTES.toSeconds(1));

                    @Override
                    public void onClick(View v) {
                        DurationPickerDialog dpd = new DurationPickerDialog(context, 3,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // Same minutes-and-seconds-to-milliseconds conversion as
                                        // the first field, stored into value2.
                                        item.setValue2(0D + TimeUnit.MINUTES.toMillis(hourOfDay) + TimeUnit.SECONDS.toMillis(minute));
                                        dbHelper.WRITE.updateTrainingExSet(item);
                                        notifyDataSetChanged();
                                    }
                                }, minutes, seconds);
                        dpd.show();
                    }
                });
            }
        }
        return v;
    }

    /**
     * Appends to the shared list and redraws; nothing is written to the database here.
     */
    public void addSet(TrainingExSet set) {
        tte.getTrainingSets().add(set);
        notifyDataSetChanged();
    }
}
