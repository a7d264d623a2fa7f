/*
 * Writes ResultFragment's @State fields into a Bundle and reads them back, using keys that match
 * the field names, through the Icepick helper. save stores the parent's state first; restore
 * assigns the fields and then restores the parent.
 */
package ru.sollenix.gymapplib.result;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.Exercise;

public class ResultFragment$$Icepick<T extends ru.sollenix.gymapplib.result.ResultFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("ru.sollenix.gymapplib.result.ResultFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the fields keep their current values.
    if (state == null) {
      return;
    }
    // Each key read here must match the key written in save below.
    target.prDayId = H.getBoxedLong(state, "prDayId");
    target.isCatalogProgram = H.getBoxedBoolean(state, "isCatalogProgram");
    target.data = H.getStringArrayList(state, "data");
    target.latestData = H.getStringArrayList(state, "latestData");
    target.exercise = (Exercise) H.getSerializable(state, "exercise");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoxedLong(state, "prDayId", target.prDayId);
    H.putBoxedBoolean(state, "isCatalogProgram", target.isCatalogProgram);
    H.putStringArrayList(state, "data", target.data);
    H.putStringArrayList(state, "latestData", target.latestData);
    H.putSerializable(state, "exercise", target.exercise);
  }
}
