/*
 * Builds, once on create, a plain list screen of one exercise's history. Each row is the date of
 * the training a session belongs to, followed by that session's sets one per line, as
 * MeasureFormatter writes them.
 */
package ru.sollenix.gymapplib.statistic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

/**
 * Statistic of one exercise (extra "ex_id"): a line per logged session, newest first, with its date
 * and its sets.
 */
public class StatisticActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is 0, and the title stays unset when no exercise is found for
        // it.
        long exId = getIntent().getLongExtra("ex_id", 0);
        DBHelper dbHelper = DBHelper.getInstance(this);

        Exercise exercise = dbHelper.READ.getExerciseById(exId);
        if (exercise != null) {
            setTitle(exercise.getLocalisedName());
        }

        List<String> lines = new ArrayList<>();
        DateFormat dateFormat = DateFormat.getDateInstance();
        for (TrainingToExercise session : dbHelper.READ.getExerciseHistoryDesc(exId)) {
            // getCreateTime is used as milliseconds since the epoch, the unit Date takes, and is
            // formatted in the device's default date style.
            StringBuilder line = new StringBuilder(dateFormat.format(
                    new Date(dbHelper.READ.getTrainingById(session.getTrainingId()).getCreateTime())));
            for (TrainingExSet set : session.getTrainingSets()) {
                // Each set goes on its own line; the list item's text shows the newlines as line
                // breaks.
                line.append('\n').append(MeasureFormatter.valueFormat(set));
            }
            lines.add(line.toString());
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }
}
