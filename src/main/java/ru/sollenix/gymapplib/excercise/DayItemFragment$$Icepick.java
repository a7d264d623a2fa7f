/*
 * Saves and restores a DayItemFragment's dayId and isMock fields through a Bundle, using the same
 * keys in both directions. With no saved state, restore returns early and the fields keep their
 * current values.
 */
package ru.sollenix.gymapplib.excercise;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class DayItemFragment$$Icepick<T extends DayItemFragment> extends
		Injector.Object<T> {
	private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
	private static final Injector.Helper H = new Injector.Helper(
			"ru.sollenix.gymapplib.excercise.DayItemFragment$$Icepick.", BUNDLERS);

	@Override
	public void restore(T target, Bundle state) {
		if (state == null) {
			return;
		}
		target.dayId = H.getLong(state, "dayId");
		target.isMock = H.getBoolean(state, "isMock");
		// This class's keys are read before the parent's, and save below writes the parent's
		// first.
		super.restore(target, state);
	}

	@Override
	public void save(T target, Bundle state) {
		super.save(target, state);
		H.putLong(state, "dayId", target.dayId);
		H.putBoolean(state, "isMock", target.isMock);
	}
}
