/*
 * Saves and restores the three @State fields of TrainingDayActivity (program_id, isMock, position)
 * in an Android Bundle through Icepick's Helper, under keys prefixed with this class's name. save
 * writes the parent injector's state first and then these fields.
 */
package ru.sollenix.gymapplib.excercise;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class TrainingDayActivity$$Icepick<T extends TrainingDayActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("ru.sollenix.gymapplib.excercise.TrainingDayActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so the fields keep their current values and
    // the parent injector is not called.
    if (state == null) {
      return;
    }
    target.program_id = H.getLong(state, "program_id");
    target.isMock = H.getBoolean(state, "isMock");
    target.position = H.getInt(state, "position");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putLong(state, "program_id", target.program_id);
    H.putBoolean(state, "isMock", target.isMock);
    H.putInt(state, "position", target.position);
  }
}
