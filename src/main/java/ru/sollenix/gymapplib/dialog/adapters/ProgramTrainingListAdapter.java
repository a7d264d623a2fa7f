/*
 * Shows a list of program days as plain text rows, each displaying the day's localised name.
 */
package ru.sollenix.gymapplib.dialog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.ProgramDay;

public class ProgramTrainingListAdapter extends ArrayAdapter {

 private List<ProgramDay> trainingPrograms;
 private Context mContext;

 public ProgramTrainingListAdapter(Context context,
   List<ProgramDay> trainingPrograms) {
  // The base adapter gets the same list, so its count and getItem match the rows drawn here; the 0
  // resource is never used because getView inflates its own layout.
  super(context, 0, trainingPrograms);
  this.mContext = context;
  this.trainingPrograms = trainingPrograms;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  // Create a new view.
  if (convertView == null)
   convertView = ((LayoutInflater) mContext
     .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
     .inflate(R.layout.choose_dialog_group_tr_row, null);

  // Detect the icon and label in the view.
  TextView text = convertView.findViewById(R.id.label);

  // Set the view data.
  text.setText(trainingPrograms.get(position).getLocalisedName());

  return convertView;
 }

}
