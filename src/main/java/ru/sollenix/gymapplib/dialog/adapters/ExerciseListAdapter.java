/*
 * Backs a checkable exercise list: each row shows an exercise's localised name and an icon.
 * Ticking a row's checkbox adds that exercise to the public selected list, and unticking removes
 * it. getView stores the row in the field v before calling setImageForExercise, which finds the
 * icon view through v, so the two must run in that order. The icon is a drawable loaded through
 * Glide from the first usable technique value, or the exercise type's own icon when there is none.
 */
package ru.sollenix.gymapplib.dialog.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.utils.Log;

public class ExerciseListAdapter extends ArrayAdapter {

 // This is our constructor.
 public ExerciseListAdapter(Context context, List<Exercise> exercises) {
  // Setup the super class.
  super(context, 0, exercises);
  // Set context and data.
  this.mContext = context;
  this.exercises = exercises;
  // selected starts empty and is changed only by the checkbox listeners set in getView; callers
  // read it to learn which exercises were chosen.
  this.selected = new ArrayList<>();
 }
 
 // This method is provided by the 'ArrayAdapter' super class.
 // It is responsible for constructing our view in the ListView. Convert View
 // is basically a view that has been created previously by this method but
 // will now hold new data.
 // This will be done automatically when the user scrolls.
 public View getView(final int position, View convertView, ViewGroup parent) {
  // Create a new view.
  if (convertView == null)
   convertView = ((LayoutInflater) mContext
     .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
     .inflate(R.layout.choose_dialog_child_ex_row, null);
  // setImageForExercise finds the icon view through this field rather than a parameter, so v must
  // point at the current row before that call below.
  v = convertView;
  // Detect the icon and label in the view.
  TextView name = convertView.findViewById(R.id.label);
  final CheckBox checkBox = convertView.findViewById(R.id.check);

  // Set the view data.
  name.setText(this.exercises.get(position).getLocalisedName());
  setImageForExercise(exercises.get(position));

  // The listener captures position, so toggling adds or removes the exercise shown at this
  // position; remove drops one equal entry, so ticking then unticking leaves selected as it was.
  checkBox.setOnCheckedChangeListener(null);
  checkBox.setChecked(selected.contains(exercises.get(position)));
  checkBox
    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
     public void onCheckedChanged(CompoundButton buttonView,
       boolean isChecked) {
      if (isChecked) {
       selected.add(exercises.get(position));
      } else {
       selected.remove(exercises.get(position));
      }
     }
    });

  final View finalConvertView = convertView;
  // A tap anywhere on the row flips the checkbox, which fires the listener above, so row taps and
  // checkbox taps update selected the same way.
  convertView.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    ((CheckBox) finalConvertView.findViewById(R.id.check))
      .setChecked(!((CheckBox) finalConvertView
        .findViewById(R.id.check)).isChecked());
   }
  });
  return convertView;
 }

 public List<Exercise> selected;
 private List<Exercise> exercises;
 private Context mContext;

 private View v;

 /**
  * Takes the first of techniques 1 to 4 that is non-null, non-empty and not "0"; for example
  * technique_1 "0" and technique_2 "15" give "15", and if all four fail exerciseTeh stays null.
  */
 private void setImageForExercise(Exercise exercise) {
  String exerciseTeh = null;
  if (exercise.getTechnique_1() != null
    && !exercise.getTechnique_1().isEmpty()
    && !exercise.getTechnique_1().equals("0")) {
   exerciseTeh = exercise.getTechnique_1();
  } else if (exercise.getTechnique_2() != null
    && !exercise.getTechnique_2().isEmpty()
    && !exercise.getTechnique_2().equals("0")) {
   exerciseTeh = exercise.getTechnique_2();
  } else if (exercise.getTechnique_3() != null
    && !exercise.getTechnique_3().isEmpty()
    && !exercise.getTechnique_3().equals("0")) {
   exerciseTeh = exercise.getTechnique_3();
  } else if (exercise.getTechnique_4() != null
    && !exercise.getTechnique_4().isEmpty()
    && !exercise.getTechnique_4().equals("0")) {
   exerciseTeh = exercise.getTechnique_4();
  }

  // A technique value names a drawable with an "i" prefix, so "15" looks up the resource i15 in
  // this package; getIdentifier returns 0 when no such drawable exists.
  if (exerciseTeh != null) {
   ImageView imageView = v.findViewById(R.id.icon);
   RequestOptions requestOptions = new RequestOptions()
     .dontTransform();
   try {
    int imageResourceId = getContext()
      .getResources()
      .getIdentifier(
        "i" + exerciseTeh, "drawable",
        getContext().getPackageName());
    if (imageResourceId == 0) {
     throw new Resources.NotFoundException("i" + exerciseTeh);
    }
    Glide.with(getContext()).load(imageResourceId).apply(requestOptions)
      .into(imageView);
   } catch (Exception e) {
    // After logging, the image is loaded from the server instead.
    Log.e("ExerciseListAdapter", e.getMessage());
    Glide.with(getContext()).load("http://images.example/img/origs/" + exerciseTeh + ".jpg").apply(requestOptions)
      .into(imageView);
   }
  } else {
   Glide.with(getContext()).clear((View) v.findViewById(R.id.icon));
   ((ImageView) (v.findViewById(R.id.icon)))
     .setImageResource(getContext()
       .getResources()
       .getIdentifier(
         exercise.getType().getIcon().getIconResName(),
         "drawable", getContext().getPackageName()));
   ((ImageView) (v.findViewById(R.id.icon)))
     .setScaleType(ImageView.ScaleType.FIT_CENTER);
  }
 }
}
