/*
 * Shows one exercise's sets as a list: row 0 is a comment card with column headers, and each later
 * row pairs the current set string in data with the previous training's string in latestData at
 * the same index. Tapping a row opens a wheel dialog to edit or add a set, or a deletion dialog,
 * through the HolderController, which then installs a new adapter over the updated lists. Both
 * lists are held by reference, so padding added here also shows up in the caller's lists. While
 * isInitCreation is true, every row shows an add icon next to the previous value; binding the last
 * row clears the flag and asks the controller to install a fresh adapter.
 */
package ru.sollenix.gymapplib.result;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.result.holders.DialogProviderHolder;
import ru.sollenix.gymapplib.result.holders.HolderController;
import ru.sollenix.gymapplib.result.utils.MapPositiveNegativeClickListenerResultAdapterImpl;
import ru.sollenix.gymapplib.result.utils.ResultAdapterOnClickListenerImpl;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.result.utils.WheelFragmentDialog;
import ru.sollenix.gymapplib.utils.Log;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
    /**
     * View type used only for position 0. Any value other than 0 works, because every other row
     * reports type 0.
     */
    private static final int TYPE_COMMENT = 559;
    /**
     * Marks a data slot that has no current set. Such rows show the add icon instead of text and
     * hide the delete cross.
     */
    private static final String EMPTY_FIELD = "EMPTY";
    private ArrayList<String> data = null;
    private ArrayList<String> latestData = null;
    private HolderController holderController;
    private Activity context;
    private FragmentManager fm;
    /**
     * While true, getItemCount follows latestData and onBindViewHolder pads data rather than
     * showing its values.
     */
    private boolean isInitCreation = false;

    ResultAdapter(ArrayList<String> data, ArrayList<String> latestData, Activity context, HolderController holderController, FragmentManager fm, boolean isInitCreation) {
        this.data = data;
        this.latestData = latestData;
        this.context = context;
        this.holderController = holderController;
        this.fm = fm;
        this.isInitCreation = isInitCreation;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 gets the comment layout. For example, position 3 returns 0 and is inflated as
        // card_exercise.
        return position == 0 ? TYPE_COMMENT : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View v;
        if (viewType == TYPE_COMMENT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comment, parent, false);
            // The holder looks up only the views of its own layout, so a comment holder has null
            // exercise-row fields and the reverse.
            holder = new ViewHolder(v, viewType);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_exercise, parent, false);
            holder = new ViewHolder(v, viewType);
        }
        return holder;

    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (position == 0) {
            // The controller fills the comment field and connects it to storage.
            holderController.onCommentFieldCreated(holder.comment);
            // Both lists keep a null header at index 0, so a size above 1 means at least one real
            // set. The previous training's date, in dd.MM.yy form, then heads the last column.
            if (latestData.size() > 1) {
                long time = holderController.getResultDbController(context).getDateLatestData();
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                String s = formatter.format(calendar.getTime());
                holder.lastColumn.setText(s);
                holder.nowColumn.setVisibility(View.VISIBLE);
            } else if (data.size() > 1) {
                holder.nowColumn.setVisibility(View.VISIBLE);
            }
        } else {
            // The row number equals the adapter position, because the header takes index 0 and
            // sets start at 1.
            holder.idRow.setText(String.valueOf(position));
            if (!isInitCreation) {
                // A real set exists at this index, so it is shown as coloured text and the add
                // icon is hidden.
                if (data.size() > position && !data.get(position).equals(EMPTY_FIELD)) {
                    holder.imageNow.setVisibility(View.GONE);
                    holder.now.setText(ResultStringFormatter.coloringX(data.get(position), context), TextView.BufferType.SPANNABLE);
                    // Holders are recycled, so the background is set explicitly on each bind.
                    holder.now.setBackgroundColor(context.getResources().getColor(R.color.white));
                    // The listener needs this adapter so that confirming the dialog can call back
                    // into it.
                    final ResultAdapter adapter1 = this;
                    holder.now.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // attachWheelFragment throws NullPointerException when the controller
                            // has no adapter; the activity is then recreated. An
                            // IllegalStateException from showing the dialog after state was saved
                            // is only logged.
                            try {
                                WheelFragmentDialog wheelFragmentDialog = holderController.attachWheelFragment(context.getResources().getString(R.string.edit_set));
                                String nowData = holder.now.getText().toString();
                                // The shown text is used to look up the stored values, so the
                                // wheels start at the set being edited.
                                wheelFragmentDialog.setTrainingExerciseSet(holderController.getResultDbController(context).getSetValues(nowData));
                                MapPositiveNegativeClickListenerResultAdapterImpl listener = new MapPositiveNegativeClickListenerResultAdapterImpl(holderController, position, adapter1);
                                wheelFragmentDialog.setClickListener(listener);
                                ResultActivity.activity.hideDialog(wheelFragmentDialog);
                                wheelFragmentDialog.show(fm, "dialog");

                            } catch (NullPointerException npe) {
                                Log.e(".ResultActivity", null, npe);
                                ResultActivity.activity.recreate();
                            } catch (IllegalStateException ise) {
                                Log.e(".ResultActivity", "Try to show dialog after onSaveInstanceState", ise);
                            }

                        }
                    });
                } else {
                    // For an empty slot, the text and the click listener are cleared so a recycled
                    // holder drops the previous row's edit action. The add icon then gets a
                    // listener bound to this position.
                    holder.now.setText("");
                    holder.now.setOnClickListener(null);
                    holder.imageNow.setVisibility(View.VISIBLE);
                    holder.imageNow.setOnClickListener(new ResultAdapterOnClickListenerImpl(context, holderController, fm, position, this));
                }

                // The previous training may have fewer sets than the current one; extra rows get a
                // blank last column.
                if (latestData.size() > position) {
                    holder.last.setText(latestData.get(position));
                } else {
                    holder.last.setText("");
                    holder.last.setBackground(context.getResources().getDrawable(R.color.white));
                }
            } else {
                // Initial pass: every row offers add and shows the previous value. data is padded
                // with EMPTY so its indices line up with latestData; for example, binding position
                // 3 with data size 1 appends three markers, giving size 4.
                holder.imageNow.setVisibility(View.VISIBLE);
                holder.imageNow.setOnClickListener(new ResultAdapterOnClickListenerImpl(context, holderController, fm, position, this));
                while (data.size() <= position) {
                    data.add(EMPTY_FIELD);
                }
                // position is below latestData.size() here, because getItemCount returns that size
                // while isInitCreation is true.
                holder.last.setText(latestData.get(position));
                // Binding the last row ends the initial pass. The controller then replaces this
                // adapter with one built over the padded data, with isInitCreation false.
                if (latestData.size() - 1 == position) {
                    isInitCreation = false;
                    if (holderController instanceof DialogProviderHolder)
                        ((DialogProviderHolder) holderController).setAdapterToRecyclerView(data, latestData);
                }

            }


            // The delete cross is shown only for rows that hold a real set.
            holder.cross.setImageResource(R.drawable.delete);
            if (data.size() > position && !data.get(position).equals(EMPTY_FIELD)) {
                holder.cross.setVisibility(View.VISIBLE);
                holder.cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is checked again at click time because data may have changed since
                        // binding.
                        if (data.size() > position && !data.get(position).equals(EMPTY_FIELD)) {
                            try {
                                holderController.removeHolder(data.get(position), position);
                            } catch (NullPointerException npe) {
                                Log.e(".ResultActivity", null, npe);
                                ResultActivity.activity.recreate();
                            }
                        }
                    }
                });
            } else {
                holder.cross.setVisibility(View.INVISIBLE);
            }
        }


    }


    /**
     * Returns the live list. Callers change it in place and then rebuild the adapter.
     */
    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    public ArrayList<String> getLatestData() {
        return latestData;
    }

    public void setLatestData(ArrayList<String> latestData) {
        this.latestData = latestData;
    }

    @Override
    public int getItemCount() {
        // After the initial pass the count is the larger of the two sizes: data 3 and latest 5
        // give 5, and data 6 and latest 5 give 6. During the pass it is always latestData's size.
        int itemCount=(!isInitCreation &&data.size()>=latestData.size())?data.size():latestData.size();
        return  itemCount;
    }

    /**
     * Fills only the fields of the layout chosen by viewType; the fields of the other layout stay
     * null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView idRow;
        TextView now;
        TextView last;
        public ImageView cross;
        ImageView imageNow;
        EditText comment;
        TextView nowColumn;
        TextView lastColumn;

        public ViewHolder(View v, int viewType) {
            super(v);
            if (viewType == TYPE_COMMENT) {
                comment = (EditText) v.findViewById(R.id.comment_text);
                lastColumn = (TextView) v.findViewById(R.id.lastColumn);
                nowColumn = (TextView) v.findViewById(R.id.nowColumn);
            } else {
                idRow = (TextView) v.findViewById(R.id.id_row);
                now = (TextView) v.findViewById(R.id.now);
                last = (TextView) v.findViewById(R.id.last);
                cross = (ImageView) v.findViewById(R.id.cross);
                imageNow = (ImageView) v.findViewById(R.id.imageNow);
            }
        }


    }


}
