/*
 * Copies six ResultActivity fields into a Bundle and back under fixed string keys, with the helper
 * given this class's name as a key prefix. save writes the parent state first and then the fields;
 * restore reads the fields first and then the parent state. Three flags are stored as boxed
 * Booleans, one as a plain boolean and two ids as longs.
 */
package ru.sollenix.gymapplib.result;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ResultActivity$$Icepick<T extends ResultActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("ru.sollenix.gymapplib.result.ResultActivity$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null Bundle leaves every field, and the parent state, untouched.
    if (state == null) {
      return;
    }
    // Each key here has to match the one written in save, or the value is not found.
    target.isCurrentProgramDeleted = H.getBoolean(state, "isCurrentProgramDeleted");
    target.isCatalogProgram = H.getBoxedBoolean(state, "isCatalogProgram");
    target.forFinish = H.getBoxedBoolean(state, "forFinish");
    target.notificationLaunch = H.getBoxedBoolean(state, "notificationLaunch");
    target.ex_id = H.getLong(state, "ex_id");
    target.pr_day_id = H.getLong(state, "pr_day_id");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "isCurrentProgramDeleted", target.isCurrentProgramDeleted);
    H.putBoxedBoolean(state, "isCatalogProgram", target.isCatalogProgram);
    H.putBoxedBoolean(state, "forFinish", target.forFinish);
    H.putBoxedBoolean(state, "notificationLaunch", target.notificationLaunch);
    H.putLong(state, "ex_id", target.ex_id);
    H.putLong(state, "pr_day_id", target.pr_day_id);
  }
}
