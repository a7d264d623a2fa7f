/*
 * Shows the calculator list as card rows in a drag-and-drop list, backed by the shared DataParser
 * singleton's activeCalculators list. getView picks one of two card layouts from the item id,
 * builds a view holder once per inflated card, then rebinds labels, saved inputs and results on
 * every call. Stored parameters are kept in metric units and converted to pounds, feet and inches
 * for display when DataParser reports imperial mode; button handlers convert input back before
 * computing. Each card's options spinner starts on a blank entry and drives info, move, clear and
 * delete actions through the owning CalcMainFragment and DataParser. Drops reorder the model and
 * refresh the list.
 */
package ru.sollenix.guide;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ru.sollenix.guide.util.CustomSpinnerAdapter;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AndroidApplication;

/**
 * Also serves as the DragNDropAdapter for the list: it supplies the drag-handle view id and turns
 * a finished drop into a model reorder.
 */
public class CalcsListAdapter extends BaseAdapter implements DragNDropAdapter {

    private static final String TAG = "GG.CalcListA";
    private Typeface typefaceRobotoMedium;
    private CalcMainFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Labels for the per-card options spinner, shared by all cards; positions 0 to 3 match the
     * SPINNER_ACTION_* constants and position 4 is a blank label.
     */
    private ArrayList<String> options;
    private ArrayList<String> genderItems;
    private ArrayList<String> trainingsItems;
    private ArrayList<String> targetItems;

    /**
     * Index of the blank fifth entry in options; resting the spinner here shows no label, and
     * because 4 matches no action case any selection callback for it does nothing.
     */
    private static final int SPINNER_NO_SELECTION = 4;
    private static final int SPINNER_ACTION_INFO = 0;
    private static final int SPINNER_ACTION_MOVE = 1;
    private static final int SPINNER_ACTION_CLEAR = 2;
    private static final int SPINNER_ACTION_DELETE = 3;

    /**
     * Values returned by getItemViewType; they must stay in the range 0 to getViewTypeCount() - 1
     * so the list can sort recycled views by layout.
     */
    private static final int USUAL_CALC_CELL_TYPE = 0;
    private static final int CALORIES_CALC_CELL_TYPE = 1;

    /**
     * Builds the fixed spinner label lists once from string resources; the gender and goal labels
     * are upper-cased to match the upper-cased card titles.
     */
    public CalcsListAdapter(Context context, CalcMainFragment fragment, LayoutInflater inflater) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.inflater = inflater;
        options = new ArrayList<String>();
        options.add(context.getString(R.string.information));
        options.add(context.getString(R.string.move_1));
        options.add(context.getString(R.string.clear));
        options.add(context.getString(R.string.remove));
        // Blank label at index 4 that SPINNER_NO_SELECTION points at; removing it would make
        // setSelection(4) fall outside the adapter.
        options.add("");

        genderItems = new ArrayList<>();
        genderItems.add(context.getString(R.string.male).toUpperCase());
        genderItems.add(context.getString(R.string.female).toUpperCase());

        trainingsItems = new ArrayList<>();
        // Only the position chosen in this spinner is stored and sent to the calories calculation,
        // never the label text, so the order here must not change.
        trainingsItems.add("0");
        trainingsItems.add("1-3");
        trainingsItems.add("3-5");
        trainingsItems.add("6-7");

        targetItems = new ArrayList<>();
        targetItems.add(context.getString(R.string.loss).toUpperCase());
        targetItems.add(context.getString(R.string.gain).toUpperCase());
        targetItems.add(context.getString(R.string.save).toUpperCase());


        // Loaded once here and reused for every holder, rather than reading the font asset on each
        // inflate.
        typefaceRobotoMedium = createTypefaceRobotoMedium();
    }

    @Override
    public int getCount() {
        // Row count always follows the live activeCalculators list, so after any change to it
        // notifyDataSetChanged must be called for the list to match.
        return DataParser.getInstance(context).activeCalculators.size();
    }

    @Override
    public Calculator getItem(int position) {
        // Positions past the end yield null instead of an IndexOutOfBoundsException from the list.
        if (position >= getCount())
            return null;

        return DataParser.getInstance().activeCalculators.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the calculator's own id rather than the position, so ids follow the item when rows
        // are reordered; -1 marks an out-of-range position.
        return position >= getCount() ? -1 : getItem(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used: the standard two-field card and the calories card.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getCount())
            return -1;

        int viewType;
        // Only the calculator with id 4 gets the calories layout; every other id, for example 0 to
        // 3, gets the standard layout.
        switch ((int)getItemId(position)) {
            case 4:
                viewType = CALORIES_CALC_CELL_TYPE;
                break;
            default:
                viewType = USUAL_CALC_CELL_TYPE;
                break;
        }
        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position >= getCount())
            return null;

        // A recycled view is reused as is; because view types are reported, a recycled view
        // already has the layout and holder class that this position's type needs.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case USUAL_CALC_CELL_TYPE:
                    convertView = inflater.inflate(R.layout.calc_list_cell, parent, false);
                    createHolderForStandardCalc(convertView);
                    break;
                case CALORIES_CALC_CELL_TYPE:
                    convertView = inflater.inflate(R.layout.calc_list_calories_cell, parent, false);
                    createHolderForCaloriesCalc(convertView);
                    break;
            }
        }
        // Both layouts must have a CardView as their root, or this cast fails.
        CardView cardView = (CardView) convertView;
        int dips = 2;
        // Resets the elevation ceiling to 2 dp on each bind, undoing the 4 dp that the move action
        // sets on a card that is later recycled for another row.
        cardView.setMaxCardElevation(dipsToPixels(dips));

        // The holder was stored as the tag by the matching createHolderFor* method, so its runtime
        // class agrees with the view type checked below.
        CalcListBaseHolder holder = (CalcListBaseHolder) convertView.getTag();
        switch (getItemViewType(position)) {
            case USUAL_CALC_CELL_TYPE:
                configureStandardHolder((CalcListHolder)holder, position, (CardView)convertView);
                break;
            case CALORIES_CALC_CELL_TYPE:
                configureCaloriesHolder((CaloriesCalcListHolder)holder, position, (CardView)convertView);
                break;
        }
        // Same holder object as read above; the tag is set back unchanged.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Looks up every child view of a calories card once, applies fonts, labels and spinner
     * adapters that do not depend on the row, and stores the holder as the view's tag.
     */
    private void createHolderForCaloriesCalc(View convertView) {
        final CaloriesCalcListHolder holder = new CaloriesCalcListHolder();
        holder.containter = (CardView) convertView.findViewById(R.id.container);
        holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);
        holder.imageView = (ImageView) convertView.findViewById(R.id.calc_image_view);
        holder.textView = (TextView) convertView.findViewById(R.id.calc_text_view);
        holder.resultTextView = (TextView) convertView.findViewById(R.id.calc_value_text_view);
        holder.editingContainer = (LinearLayout) convertView.findViewById(R.id.editing_container);
        holder.calcButton = (Button) convertView.findViewById(R.id.calc_button);

        holder.ageTextView = (TextView) convertView.findViewById(R.id.age_text);
        holder.ageTextField = (EditText) convertView.findViewById(R.id.age_field);

        holder.weightTextView = (TextView) convertView.findViewById(R.id.weight_text);
        holder.weightEditText = (EditText) convertView.findViewById(R.id.weight_field);

        holder.heightTextView = (TextView) convertView.findViewById(R.id.height_text);
        holder.heightEditText = (EditText) convertView.findViewById(R.id.height_field);
        holder.heightEditText1 = (EditText) convertView.findViewById(R.id.height_field1);

        holder.genderTextView = (TextView) convertView.findViewById(R.id.gender_text);
        holder.genderSpinner = (Spinner) convertView.findViewById(R.id.gender_spinner);

        holder.trainingsPerWeekTextView = (TextView) convertView.findViewById(R.id.trainings_per_week_text);
        holder.trainingsPerWeekSpinner = (Spinner) convertView.findViewById(R.id.trainings_per_week_spinner);

        holder.weightGoalTextView = (TextView) convertView.findViewById(R.id.weight_goal_text);
        holder.weightGoalSpinner = (Spinner) convertView.findViewById(R.id.weight_goal_spinner);


        holder.textView.setTypeface(typefaceRobotoMedium);
        holder.resultTextView.setTypeface(typefaceRobotoMedium);
        holder.calcButton.setTypeface(typefaceRobotoMedium);

        holder.ageTextView.setTypeface(typefaceRobotoMedium);
        holder.ageTextField.setTypeface(typefaceRobotoMedium);

        holder.weightTextView.setTypeface(typefaceRobotoMedium);
        holder.weightEditText.setTypeface(typefaceRobotoMedium);

        holder.heightTextView.setTypeface(typefaceRobotoMedium);
        holder.heightEditText.setTypeface(typefaceRobotoMedium);
        holder.heightEditText1.setTypeface(typefaceRobotoMedium);

        holder.genderTextView.setTypeface(typefaceRobotoMedium);
        holder.trainingsPerWeekTextView.setTypeface(typefaceRobotoMedium);
        holder.weightGoalTextView.setTypeface(typefaceRobotoMedium);

        // Field labels are fixed for this layout, so they are set here at creation and not on each
        // bind.
        holder.ageTextView.setText(R.string.age);
        holder.weightTextView.setText(R.string.weight);
        holder.heightTextView.setText(R.string.height);
        holder.genderTextView.setText(R.string.gender);
        holder.trainingsPerWeekTextView.setText(R.string.workouts_per_week);
        holder.weightGoalTextView.setText(R.string.goal_weight);

        // The options adapter is attached once per calories card; configureCaloriesHolder only
        // replaces the listener.
        CustomSpinnerAdapter<String> dataAdapter = new CustomSpinnerAdapter<String>(context, R.layout.cell_options_menu, options);
        dataAdapter.setDropDownViewResource(R.layout.cell_options_menu);
        holder.spinner.setAdapter(dataAdapter);
        // Starts on the blank entry so no action label shows until the user opens the menu.
        holder.spinner.setSelection(SPINNER_NO_SELECTION);


        // Gender, workouts-per-week and goal spinners use the platform item layout for the closed
        // view and the app's options layout for the drop-down; each starts at position 0.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, genderItems);
        genderAdapter.setDropDownViewResource(R.layout.cell_options_menu);
        holder.genderSpinner.setAdapter(genderAdapter);
        holder.genderSpinner.setSelection(0);

        ArrayAdapter<String> trainingsAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, trainingsItems);
        trainingsAdapter.setDropDownViewResource(R.layout.cell_options_menu);
        holder.trainingsPerWeekSpinner.setAdapter(trainingsAdapter);
        holder.trainingsPerWeekSpinner.setSelection(0);

        ArrayAdapter<String> targetAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, targetItems);
        targetAdapter.setDropDownViewResource(R.layout.cell_options_menu);
        holder.weightGoalSpinner.setAdapter(targetAdapter);
        holder.weightGoalSpinner.setSelection(0);

        // Stored so that getView can read the holder back when this view is recycled.
        convertView.setTag(holder);

    }

    /**
     * Reads the font from the app's assets; called only from the constructor.
     */
    private Typeface createTypefaceRobotoMedium() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Binds the calories card for one position: hints, unit-dependent visibility, saved inputs
     * converted for display, the stored result, and fresh listeners that capture this position's
     * calculator.
     */
    private void configureCaloriesHolder(final CaloriesCalcListHolder holder, final int position, final CardView cardView) {
        final Calculator calculator = getItem(position);
        // Links the calculator to the holder bound to it now; recycling rebinds the holder on each
        // getView.
        calculator.holder = holder;

        // Tints the underline of the three numeric fields grey; the second inches field is not
        // tinted here.
        holder.ageTextField.getBackground().setColorFilter(
                context.getResources().getColor(R.color.edittext_gray), PorterDuff.Mode.SRC_ATOP);
        holder.weightEditText.getBackground().setColorFilter(
                context.getResources().getColor(R.color.edittext_gray), PorterDuff.Mode.SRC_ATOP);
        holder.heightEditText.getBackground().setColorFilter(
                context.getResources().getColor(R.color.edittext_gray), PorterDuff.Mode.SRC_ATOP);

        holder.imageView.setImageResource(calculator.drawable);

        // A new listener is set on every bind so a recycled card reports its current position to
        // the fragment, not the one it was first created for.
        holder.containter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(v, position);
            }
        });

        holder.textView.setText(calculator.title.toUpperCase());

        // Field numbers match stringIdForField's case 4: 0 is weight, 1 is height, 2 is the inches
        // part of height.
        holder.weightEditText.setHint(stringIdForField(0, (int) calculator.id, DataParser.getInstance().isMetric()));
        holder.heightEditText.setHint(stringIdForField(1, (int) calculator.id, DataParser.getInstance().isMetric()));
        holder.heightEditText1.setHint(stringIdForField(2, (int) calculator.id, DataParser.getInstance().isMetric()));

        // The extra inches field is only needed when height is entered as feet plus inches.
        if (DataParser.getInstance().isMetric())
            holder.heightEditText1.setVisibility(View.GONE);
        else
            holder.heightEditText1.setVisibility(View.VISIBLE);

        // A stored age of 0 is taken as no saved input; then only the three spinners are reset to
        // their first entry.
        if (DataParser.getInstance().getParamValue(0, (int) calculator.id) != 0) {
            float fstParam;
            float scndParam;
            if (DataParser.getInstance().isMetric()) {
                fstParam = DataParser.getInstance().getParamValue(1, (int) calculator.id);
                scndParam = DataParser.getInstance().getParamValue(2, (int) calculator.id);
            } else {
                // Stored weight is in kilograms and height in centimetres, so they are converted
                // to pounds and feet for display; 80 kg becomes 176.37 lb.
                fstParam = (float) (DataParser.getInstance().getParamValue(1, (int) calculator.id) * 2.20462);
                scndParam = (float) (DataParser.getInstance().getParamValue(2, (int) calculator.id) / 30.48);
            }

            holder.ageTextField.setText(
                    String.valueOf((int)DataParser.getInstance().getParamValue(0, (int) calculator.id)));
            holder.weightEditText.setText(String.format("%.2f", fstParam));
            // Whole feet go in the first height field; for 180 cm, scndParam is about 5.905, so
            // this shows 5.
            holder.heightEditText.setText(String.valueOf((int)scndParam));
            // The fractional feet times 12 gives inches, truncated: 0.905 × 12 = 10.86, shown as
            // 10.
            holder.heightEditText1.setText(String.format("%d", (int)((scndParam - (int)scndParam) * 12)));

            // Parameters 3 to 5 hold the chosen positions of the gender, workouts and goal
            // spinners, stored as floats and cast back to indexes.
            holder.genderSpinner.setSelection((int) DataParser.getInstance().getParamValue(3, (int) calculator.id));
            holder.trainingsPerWeekSpinner.setSelection((int) DataParser.getInstance().getParamValue(4, (int) calculator.id));
            holder.weightGoalSpinner.setSelection((int) DataParser.getInstance().getParamValue(5, (int) calculator.id));
        } else {
            holder.genderSpinner.setSelection(0);
            holder.trainingsPerWeekSpinner.setSelection(0);
            holder.weightGoalSpinner.setSelection(0);
        }

        // Shows the result label followed by the last saved calories result from DataParser.
        holder.resultTextView.setText(calculator.resultName
                + DataParser.getInstance().getSavedResultForCaloriesCalc());

        // isOpen decides whether the input area is expanded; it is read on every bind so recycling
        // keeps each row's own state.
        holder.editingContainer.setVisibility(calculator.isOpen ? View.VISIBLE : View.GONE);

        holder.calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks age, height, weight and then inches in that order, marking only the first
                // empty field with an error and skipping the calculation.
                if (holder.ageTextField.getText().toString().length() == 0)
                    holder.ageTextField.setError(context.getString(R.string.no_value));
                else if (holder.heightEditText.getText().toString().length() == 0)
                    holder.heightEditText.setError(context.getString(R.string.no_value));
                else if (holder.weightEditText.getText().toString().length() == 0)
                    holder.weightEditText.setError(context.getString(R.string.no_value));
                else if (!DataParser.getInstance().isMetric() && holder.heightEditText1.getText().toString().length() == 0)
                    holder.heightEditText1.setError(context.getString(R.string.no_value));
                else {
                    int fstParam;
                    float scndParam;
                    if (DataParser.getInstance().isMetric()) {
                        // In metric mode height is used as whole centimetres: any decimal part is
                        // dropped before parsing, so "180.7" becomes 180.
                        String first = holder.heightEditText.getText().toString();
                        if (first.contains("."))
                            first = first.substring(0, first.indexOf("."));
                        fstParam = Integer.valueOf(first);

                        // Commas are turned into dots so input typed with a decimal comma parses
                        // with Float.valueOf.
                        scndParam = Float.valueOf(
                                holder.weightEditText.getText().toString().replace(",", "."));
                    } else {
                        // Feet and inches are both turned into centimetres and summed: 5 ft 10 in
                        // gives 152.4 + 25.4 = 177.8, truncated to 177 below.
                        double cm = Float.valueOf(holder.heightEditText.getText().toString()) * 30.48;
                        double mm = Float.valueOf(holder.heightEditText1.getText().toString()) * 2.54;
                        int rawFirstParam = (int)(cm + mm);
                        fstParam = rawFirstParam;
                        // Pounds are converted to kilograms and truncated to whole kilograms: 150
                        // lb × 0.453592 = 68.04, kept as 68.
                        scndParam = (int)(Float.valueOf(holder.weightEditText.getText().toString().replace(",", ".")) * 0.453592);
                    }

                    String ageString = holder.ageTextField.getText().toString();
                    if (ageString.contains("."))
                        ageString = ageString.substring(0, ageString.indexOf("."));
                    // Age is used as a whole number; text after a dot is dropped first, so "30.5"
                    // becomes 30.
                    int age = Integer.valueOf(ageString);

                    // The result is computed from age, whole kilograms, whole centimetres and the
                    // three spinner positions, and is shown after the result label.
                    holder.resultTextView.setText(calculator.resultName
                            + DataParser.getInstance().getResultForCaloriesCalc(
                            age,
                            (int)scndParam,
                            fstParam,
                            holder.genderSpinner.getSelectedItemPosition(),
                            holder.trainingsPerWeekSpinner.getSelectedItemPosition(),
                            holder.weightGoalSpinner.getSelectedItemPosition()));
                }
            }
        });

        // Copy of the bound position captured by the options listener for the move action.
        final int thePosition = position;
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner index picks the action; the blank index 4 matches no case and falls
                // to default.
                switch (i) {
                    case SPINNER_ACTION_INFO:
                        fragment.showInfoDialog(calculator.title, calculator.description);
                        break;
                    case SPINNER_ACTION_MOVE:
                        // Raises the card to 4 dp, and on API 21 and later also sets the view
                        // elevation, before the fragment starts dragging this row.
                        cardView.setMaxCardElevation(dipsToPixels(4));
                        cardView.setCardElevation(dipsToPixels(4));
                        if(Build.VERSION.SDK_INT >= 21)
                            cardView.setElevation(20f);
                        fragment.enableDraggingForPosition(thePosition);
                        break;
                    case SPINNER_ACTION_CLEAR:
                        // Clear wipes the stored result, the text fields and the spinners, and
                        // shows only the result label.
                        DataParser.getInstance().clearResultForCalcId((int) calculator.id);
                        holder.ageTextField.setText("");
                        holder.weightEditText.setText("");
                        holder.heightEditText.setText("");
                        holder.heightEditText1.setText("");

                        holder.resultTextView.setText(calculator.resultName);

                        holder.genderSpinner.setSelection(0);
                        holder.trainingsPerWeekSpinner.setSelection(0);
                        holder.weightGoalSpinner.setSelection(0);

                        // All six stored inputs, age through goal, are reset so the next bind sees
                        // age 0 and treats the card as empty.
                        DataParser.getInstance().resetParamValue(0, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(1, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(2, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(3, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(4, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(5, (int) calculator.id);

                        // Rebinds every visible row so the cleared state comes from DataParser.
                        notifyDataSetChanged();
                        break;
                    case SPINNER_ACTION_DELETE:
                        // Deleting removes the calculator from DataParser; notifyDataSetChanged
                        // then shrinks getCount so the row disappears.
                        DataParser.getInstance().deleteCalculator(calculator);
                        notifyDataSetChanged();
                    default:
                        break;
                }
                // Returns the spinner to the blank entry after every choice; a Spinner does not
                // report choosing the entry it already shows, so this lets the same action be
                // picked again.
                holder.spinner.setSelection(SPINNER_NO_SELECTION);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the holder for a standard card: finds its child views once, applies the font and grey
     * field tint, and stores the holder as the view's tag.
     */
    private void createHolderForStandardCalc(View convertView) {
        final CalcListHolder holder = new CalcListHolder();
        holder.containter = (CardView) convertView.findViewById(R.id.container);
        holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);
                holder.imageView = (ImageView) convertView.findViewById(R.id.calc_image_view);
                holder.textView = (TextView) convertView.findViewById(R.id.calc_text_view);
                holder.resultTextView = (TextView) convertView.findViewById(R.id.calc_value_text_view);
                holder.editingContainer = (LinearLayout) convertView.findViewById(R.id.editing_container);
                holder.firstParamName = (TextView) convertView.findViewById(R.id.first_placeholder_title);
                holder.firstParamField = (EditText) convertView.findViewById(R.id.first_param_field);
                holder.firstParamField1 = (EditText) convertView.findViewById(R.id.first_param_field1);
                holder.secondParamName = (TextView) convertView.findViewById(R.id.second_placeholder_title);
                holder.secondParamField = (EditText) convertView.findViewById(R.id.second_param_field);
                holder.calcButton = (Button) convertView.findViewById(R.id.calc_button);
                holder.percentTextView = (TextView) convertView.findViewById(R.id.percent_text_view);

                holder.textView.setTypeface(typefaceRobotoMedium);
                holder.resultTextView.setTypeface(typefaceRobotoMedium);
                holder.calcButton.setTypeface(typefaceRobotoMedium);
                holder.firstParamField.setTypeface(typefaceRobotoMedium);
                holder.firstParamField1.setTypeface(typefaceRobotoMedium);
                holder.firstParamName.setTypeface(typefaceRobotoMedium);
                holder.secondParamField.setTypeface(typefaceRobotoMedium);
                holder.secondParamName.setTypeface(typefaceRobotoMedium);

                // Tints the underline of all three input fields grey once at creation, since this
                // does not depend on the row.
                holder.firstParamField.getBackground().setColorFilter(context.getResources().getColor(R.color.edittext_gray), PorterDuff.Mode.SRC_ATOP);
                holder.firstParamField1.getBackground().setColorFilter(context.getResources().getColor(R.color.edittext_gray), PorterDuff.Mode.SRC_ATOP);
                holder.secondParamField.getBackground().setColorFilter(context.getResources().getColor(R.color.edittext_gray), PorterDuff.Mode.SRC_ATOP);

                        holder.firstParamField.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }

                            protected void showInputMethod() {
                                InputMethodManager imm = (InputMethodManager) context.
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(holder.firstParamField, 0);
                                }
                            }
                        });
        // Stored so that getView can read this holder back when the view is recycled.
        convertView.setTag(holder);
    }

    /**
     * Binds a standard card for one position: unit hints, saved inputs converted for display, a
     * result line formatted per calculator id, the percent table for id 0, and fresh button and
     * options listeners.
     */
    private void configureStandardHolder(final CalcListHolder holder, final int position, final CardView cardView) {
        final Calculator calculator = getItem(position);
        // Links the calculator to the holder bound to it now; recycling rebinds the holder on each
        // getView.
        calculator.holder = holder;

        holder.imageView.setImageResource(calculator.drawable);

        holder.containter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(v, position);
            }
        });

        holder.textView.setText(calculator.title.toUpperCase());
        // firstParamField uses field number 0, firstParamField1 field 2 and secondParamField field
        // 1, matching stringIdForField's numbering.
        holder.firstParamField.setHint(stringIdForField(0, (int)calculator.id, DataParser.getInstance().isMetric()));
        holder.firstParamField1.setHint(stringIdForField(2, (int)calculator.id, DataParser.getInstance().isMetric()));
        holder.secondParamField.setHint(stringIdForField(1, (int)calculator.id, DataParser.getInstance().isMetric()));

        // Only id 3 in imperial mode splits its first input into feet and inches, so only then is
        // the second field shown.
        if (calculator.id == 3 && !DataParser.getInstance().isMetric())
            holder.firstParamField1.setVisibility(View.VISIBLE);
        else
            holder.firstParamField1.setVisibility(View.GONE);

        // Parameter labels come from the calculator itself and can differ per row.
        holder.firstParamName.setText(calculator.firstParamName);
        holder.secondParamName.setText(calculator.secondParamName);

        // Saved inputs are copied onto the calculator so its fields match DataParser on each bind.
        calculator.firstParamValue = DataParser.getInstance().getParamValue(0, (int) calculator.id);
        calculator.secondParamValue = DataParser.getInstance().getParamValue(1, (int) calculator.id);

        // A first parameter of 0 means nothing saved; only the result label is shown then.
        if (calculator.firstParamValue != 0) {
            if (DataParser.getInstance().isMetric()) {
                float fstParam = DataParser.getInstance().getParamValue(0, (int) calculator.id);
                float scndParam = DataParser.getInstance().getParamValue(1, (int) calculator.id);

                // Ids 0 and 1 show a decimal result with a unit, id 2 a whole number, and id 3 a
                // two-decimal result followed by a band description.
                switch ((int) calculator.id) {
                    case 0:
                    case 1:
                    holder.resultTextView.setText(String.valueOf(String.format("%s %.2f %s", calculator.resultName,
                            DataParser.getInstance().getSavedResultForCalc(calculator),
                            context.getString(DataParser.getInstance().isMetric() ? R.string.kg : R.string.lb))));
                        holder.firstParamField.setText(String.format("%.2f", fstParam));
                        holder.secondParamField.setText(String.format("%d", (int)(scndParam)));
                        break;
                    case 2:
                    holder.resultTextView.setText(
                            String.valueOf(String.format("%s %d", calculator.resultName,
                            (int)(DataParser.getInstance().getSavedResultForCalc(calculator)))));

                        holder.firstParamField.setText(String.format("%.2f", fstParam));
                        holder.secondParamField.setText(String.format("%.2f", scndParam));
                        break;
                    case 3:
                        holder.resultTextView.setText(String.valueOf(calculator.resultName
                                + String.format("%.2f", DataParser.getInstance().getSavedResultForCalc(calculator)) + " "
                                + imtResultDescription(calculator)));
                        holder.firstParamField.setText(String.format("%d", (int)fstParam));
                        holder.secondParamField.setText(String.format("%.2f", scndParam));
                        break;
                }
            } else {
                float fstParam;
                float scndParam;
                switch ((int) calculator.id) {
                    case 0:
                    case 1:
                        // For ids 0 and 1 only the first value is converted from kilograms to
                        // pounds; the second value is shown as stored.
                        fstParam = (float) (DataParser.getInstance().getParamValue(0, (int) calculator.id) * 2.20462);
                        scndParam = DataParser.getInstance().getParamValue(1, (int) calculator.id);

                    holder.resultTextView.setText(String.valueOf(String.format("%s %.2f %s", calculator.resultName,
                            DataParser.getInstance().getSavedResultForCalc(calculator),
                            context.getString(DataParser.getInstance().isMetric() ? R.string.kg : R.string.lb))));
                        holder.secondParamField.setText(String.format("%.2f", scndParam));
                        holder.firstParamField.setText(String.format("%.2f", fstParam));
                        break;
                    case 2:
                        fstParam = (float) (DataParser.getInstance().getParamValue(0, (int) calculator.id) * 2.20462);
                        scndParam = (float) (DataParser.getInstance().getParamValue(1, (int) calculator.id) * 2.20462);

                    holder.resultTextView.setText(
                            String.valueOf(String.format("%s %d", calculator.resultName,
                            (int)(DataParser.getInstance().getSavedResultForCalc(calculator)))));

                        holder.firstParamField.setText(String.format("%.2f", fstParam));
                        holder.secondParamField.setText(String.format("%.2f", scndParam));
                        break;
                    case 3:
                        // For id 3 the first value is stored in centimetres, so it is shown as
                        // feet plus inches: 175 cm gives 5.74 ft, shown as 5 and then 8 (0.74 × 12
                        // = 8.9, truncated).
                        fstParam = (float) (DataParser.getInstance().getParamValue(0, (int) calculator.id) / 30.48);
                        scndParam = (float) (DataParser.getInstance().getParamValue(1, (int) calculator.id) * 2.20462);
                        holder.resultTextView.setText(String.valueOf(calculator.resultName
                                + String.format("%.2f", DataParser.getInstance().getSavedResultForCalc(calculator)) + " "
                                + imtResultDescription(calculator)));
                        holder.firstParamField.setText(String.format("%d", (int)fstParam));
                        holder.firstParamField1.setText(String.format("%d", (int)((fstParam - (int)fstParam) * 12)));
                        holder.secondParamField.setText(String.format("%.2f", scndParam));
                        break;
                }
            }
        } else
            holder.resultTextView.setText(calculator.resultName);

        // isOpen decides whether the input area is expanded, so recycling keeps each row's own
        // state.
        holder.editingContainer.setVisibility(calculator.isOpen ?
                View.VISIBLE : View.GONE);

        // The percent table shows only for an open id 0 card that already has a saved table;
        // otherwise it is hidden, including on rows recycled from an id 0 card.
        if (calculator.isOpen && calculator.id == 0 && DataParser.getInstance().getPercentStringForMaxCalc().length() != 0) {
            holder.percentTextView.setVisibility(View.VISIBLE);
            holder.percentTextView.setText(DataParser.getInstance().getPercentStringForMaxCalc());
        } else{
            holder.percentTextView.setVisibility(View.GONE);
        }

        holder.calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the first field, the second field, and for id 3 in imperial mode the
                // inches field, marking only the first empty one and computing nothing.
                if (holder.firstParamField.getText().toString().length() == 0)
                    holder.firstParamField.setError(context.getString(R.string.no_value));
                else if (holder.secondParamField.getText().toString().length() == 0)
                    holder.secondParamField.setError(context.getString(R.string.no_value));
                else if (calculator.id == 3 && !DataParser.getInstance().isMetric()
                        && holder.firstParamField1.getText().toString().length() == 0)
                    holder.firstParamField1.setError(context.getString(R.string.no_value));
                else {
                    // Writes the parsed, metric-unit inputs into the calculator before it is
                    // passed to getCalcResult.
                    saveDataForCalc(calculator, holder);
                    switch ((int) calculator.id) {
                        case 0:
                        case 1:
                            // The unit suffix follows the current unit mode, so the result is
                            // labelled kg or lb.
                            holder.resultTextView.setText(
                                    String.format("%s %.2f %s",
                                            calculator.resultName,
                                            DataParser.getInstance().getCalcResult(calculator),
                                            DataParser.getInstance().isMetric() ? context.getString(R.string.kg) : context.getString(R.string.lb)));
                            break;
                        case 2:
                            holder.resultTextView.setText(
                                    calculator.resultName
                                            + String.format("%d", (int)(DataParser.getInstance().getCalcResult(calculator))));
                            break;
                        case 3:
                            holder.resultTextView.setText(
                                    calculator.resultName
                                            + String.format("%.2f ", (DataParser.getInstance().getCalcResult(calculator)))
                                            + imtResultDescription(calculator));
                            break;
                    }
                    // For id 0 a table of 95% down to 50% of the result is built in steps of 5,
                    // ten lines in all; a result of 100 gives "95%=95" through "50%=50", each
                    // value truncated.
                    if (calculator.id == 0) {
                        double max = DataParser.getInstance().getCalcResult(calculator);
                        String percentString = new String();
                        int percent = 95;
                        while (percent >= 50) {
                            String nextString = String.format("%d%%=%d\n", percent,
                                    (int) (max * (percent / 100f)));
                            percentString += nextString;
                            percent -= 5;
                        }

                        holder.percentTextView.setText(percentString);
                        holder.percentTextView.setVisibility(View.VISIBLE);
                        // The table is saved in DataParser so later binds can show it again
                        // without recomputing.
                        DataParser.getInstance().setPercentStringForMaxCalc(percentString);

                    } else
                        holder.percentTextView.setVisibility(View.GONE);


                    // Reports each successful calculation with the calculator id as the label and
                    // a count of 1.
                    AndroidApplication.getInstance().sendStatistic("user_actions",
                            "calculate",
                            String.valueOf(calculator.id),
                            1L);
                }
            }
        });


        // Unlike the calories card, the options adapter is recreated on every bind, and the
        // spinner is put back on the blank entry before its listener is replaced.
        CustomSpinnerAdapter<String> dataAdapter = new CustomSpinnerAdapter<String>(context, R.layout.cell_options_menu, options);
        dataAdapter.setDropDownViewResource(R.layout.cell_options_menu);
        holder.spinner.setAdapter(dataAdapter);
        holder.spinner.setSelection(SPINNER_NO_SELECTION);

        final int thePosition = position;
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case SPINNER_ACTION_INFO:
                        fragment.showInfoDialog(calculator.title, calculator.description);
                        break;
                    case SPINNER_ACTION_MOVE:
                        // On API 21 and later only the view elevation is raised; on older versions
                        // the card elevation and its ceiling are set to 4 dp instead.
                        if(Build.VERSION.SDK_INT >= 21)
                            cardView.setElevation(20f);
                        else {
                            cardView.setMaxCardElevation(dipsToPixels(4));
                            cardView.setCardElevation(dipsToPixels(4));
                        }

                        fragment.enableDraggingForPosition(thePosition);

                        break;
                    case SPINNER_ACTION_CLEAR:
                        // Clears the stored result, the three fields and the three stored
                        // parameters, then rebinds so the card shows just its result label.
                        DataParser.getInstance().clearResultForCalcId((int) calculator.id);
                        holder.firstParamField.setText("");
                        holder.firstParamField1.setText("");
                        holder.secondParamField.setText("");
                        DataParser.getInstance().resetParamValue(0, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(1, (int) calculator.id);
                        DataParser.getInstance().resetParamValue(2, (int) calculator.id);
                        notifyDataSetChanged();
                        break;
                    case SPINNER_ACTION_DELETE:
                        // Deleting removes the calculator from DataParser; notifyDataSetChanged
                        // then shrinks getCount so the row disappears.
                        DataParser.getInstance().deleteCalculator(calculator);
                        notifyDataSetChanged();
                    default:
                        break;
                }
                holder.spinner.setSelection(SPINNER_NO_SELECTION);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Copies the two inputs into the calculator in metric units: metric input is taken as typed,
     * imperial input is converted per calculator id.
     */
    private void saveDataForCalc(Calculator calculator, CalcListHolder holder) {
        if (DataParser.getInstance().isMetric()) {
            // Commas are turned into dots so decimal-comma input parses with Double.valueOf.
            calculator.firstParamValue = Double.valueOf(holder.firstParamField.getText().toString().replace(",", "."));
            calculator.secondParamValue = Double.valueOf(holder.secondParamField.getText().toString().replace(",", "."));
        } else {
            switch ((int) calculator.id) {
                case 0:
                    // Ids 0 and 1 convert only the first value from pounds to kilograms; the
                    // second value is kept as entered.
                    calculator.firstParamValue = Double.valueOf(holder.firstParamField.getText().toString().replace(",", ".")) * 0.453592;
                    calculator.secondParamValue = Double.valueOf(holder.secondParamField.getText().toString().replace(",", "."));
                    break;
                case 1:
                    calculator.firstParamValue = Double.valueOf(holder.firstParamField.getText().toString().replace(",", ".")) * 0.453592;
                    calculator.secondParamValue = Double.valueOf(holder.secondParamField.getText().toString().replace(",", "."));
                    break;
                case 2:
                    calculator.firstParamValue = Double.valueOf(holder.firstParamField.getText().toString().replace(",", ".")) * 0.453592;
                    calculator.secondParamValue = Double.valueOf(holder.secondParamField.getText().toString().replace(",", ".")) * 0.453592;
                    break;
                case 3:
                    // For id 3 feet and inches are joined into centimetres: 5 ft 8 in gives 152.4
                    // + 20.32 = 172.72.
                    calculator.firstParamValue = Double.valueOf(holder.firstParamField.getText().toString().replace(",", ".")) * 30.48 +
                        Double.valueOf(holder.firstParamField1.getText().toString()) * 2.54;

                    calculator.secondParamValue = Double.valueOf(holder.secondParamField.getText().toString().replace(",", ".")) * 0.453592;
                    break;
            }
        }
    }

    @Override
    public int getDragHandler() {
        // View id inside each card that acts as the drag handle for DragNDropListView.
        return R.id.handler;
    }

    @Override
    public boolean itemShouldStartDragging(DragNDropListView parent, View view, int position) {
        // Every row may start dragging; dragging is started through the move action in the options
        // spinner.
        return true;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        // A drop back at the same position changes nothing, so the model and list are left as they
        // are.
        if (startPosition != endPosition) {
            DataParser.getInstance().rearrangeItems(startPosition, endPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * Maps the calculator's saved result to one of seven description strings by ascending
     * thresholds; the first threshold the value is below decides, and 40 or more gives the last
     * string.
     */
    private String imtResultDescription(Calculator calc) {
        float result = (float) DataParser.getInstance().getSavedResultForCalc(calc);
        String outputString;

        // For example a saved result of 22.5 is not below 16 or 18.5 but is below 24.99, so the
        // norm string is returned.
        if (result < 16) {
            outputString = context.getResources().getString(R.string.severe_deficiency_of_weight);
        } else if (result < 18.5) {
            outputString = context.getResources().getString(R.string.insufficient_weight);
        } else if (result < 24.99) {
            outputString = context.getResources().getString(R.string.norm);
        } else if (result < 30f) {
            outputString = context.getResources().getString(R.string.overweight);
        } else if (result < 35f) {
            outputString = context.getResources().getString(R.string.obesity_is_the_first_degree);
        } else if (result < 40f) {
            outputString = context.getResources().getString(R.string.obesity_is_the_second_degree);
        } else {
            outputString = context.getResources().getString(R.string.obesity_third_degree);
        }

        return outputString;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: at density 2.0, 2 dp
     * gives 2 × 2 + 0.5 = 4.5, truncated to 4.
     */
    private int dipsToPixels(int dips) {
        final float scale = context.getResources().getDisplayMetrics().density;
        float pixels = dips * scale + 0.5f;
        return (int) pixels;
    }

    /**
     * Returns the string resource id of the unit hint for one input field; fieldNumber 0, 1 and 2
     * mean different fields per calculator id, and unknown ids or fields give the empty string
     * resource.
     */
    private int stringIdForField(int fieldNumber, int calcId, boolean isMetric) {
        int resultString = R.string.empty_str;
        switch (calcId) {
            case 0:
                if (fieldNumber == 0) {
                    // Ids 0 and 1 show a unit only on field 0; their other fields get the empty
                    // string.
                    resultString = isMetric ? R.string.kg : R.string.lb;
                } else
                    resultString = R.string.empty_str;
                break;
            case 1:
                if (fieldNumber == 0) {
                    resultString = isMetric ? R.string.kg : R.string.lb;
                } else
                    resultString = R.string.empty_str;
                break;
            case 2:
                // Id 2 shows a weight unit on every field number.
                resultString = isMetric ? R.string.kg : R.string.lb;
                break;
            // Id 3 uses field 0 for height, 1 for weight and 2 for the inches part, which has no
            // hint in metric mode.
            case 3:
                if (fieldNumber == 0) {
                    resultString = isMetric ? R.string.cm : R.string.ft;
                } else if (fieldNumber == 2) {
                    resultString = isMetric ? R.string.empty_str : R.string.inch;
                } else if (fieldNumber == 1)
                    resultString = isMetric ? R.string.kg : R.string.lb;
                break;
            // Id 4, the calories card, uses field 0 for weight, 1 for height and 2 for inches,
            // matching the order configureCaloriesHolder asks for.
            case 4:
                if (fieldNumber == 0) {
                    resultString = isMetric ? R.string.kg : R.string.lb;
                } else if (fieldNumber == 1) {
                    resultString = isMetric ? R.string.cm : R.string.ft;
                } else if (fieldNumber == 2) {
                    resultString = isMetric ? R.string.empty_str : R.string.inch;
                }
                break;
            default:
                resultString = R.string.empty_str;
                break;
        }
        return resultString;
    }
}
