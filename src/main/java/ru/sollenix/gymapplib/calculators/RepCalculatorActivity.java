/*
 * Estimates how many repetitions can be done at a working weight from a one-rep maximum.
 * onPressCalculateButton reads two numeric fields, checks them and writes the estimate, or clears
 * the result whenever a check fails.
 */
package ru.sollenix.gymapplib.calculators;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.sollenix.gymapplib.R;

public class RepCalculatorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rep_calculator);
    }

    public void onPressCalculateButton(View view) {
        EditText etWeight = (EditText) findViewById(R.id.et_maxweight_weight);
        EditText etRepeat = (EditText) findViewById(R.id.et_maweight_repeat);
        TextView tvResult = (TextView) findViewById(R.id.tv_maxweight_result);

        // Each field must hold 1 to 6 characters, which keeps Integer.parseInt within int range
        // (at most 999999).
        if (!(etWeight.getText().length() != 0 && etWeight.getText().length() <= 6)) {
            tvResult.setText("");
            return;
        }
        if (!(etRepeat.getText().length() != 0 && etRepeat.getText().length() <= 6)) {
            tvResult.setText("");
            return;
        }

        int maxWeight = Integer.parseInt(etWeight.getText().toString());
        // Despite its id, the second field supplies the working weight used in the formula.
        int weight = Integer.parseInt(etRepeat.getText().toString());
        if (maxWeight <= 0) {
            tvResult.setText("");
            return;
        }
        if (weight <= 0) {
            tvResult.setText("");
            return;
        }

        // Solves max = weight·(1 + 0.033·reps) for reps and truncates toward zero; e.g. max 100
        // and weight 80 give 20 / 2.64 ≈ 7.58, shown as "~ 7", while a weight above the max gives
        // a negative count.
        int rep = (int) ((maxWeight - weight) / (weight * 0.033));
        tvResult.setText("~ " + rep);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
