/*
 * Copies a HistoryPage's date, start and end fields to and from a Bundle when HistoryPage calls
 * Icepick's save and restore. Fields are restored before the superclass step and saved after it.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryPage$$Icepick<T extends HistoryPage> extends Injector.Object<T> {
	private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
	private static final Injector.Helper H = new Injector.Helper("ru.sollenix.gymapplib.history.HistoryPage$$Icepick.", BUNDLERS);
	@Override public void restore(T target, Bundle state) {
		// With no saved Bundle, as on first creation, the fields keep their current values.
		if (state == null) {
			return;
		}
		target.date = (Date) H.getSerializable(state, "date");
		target.start = H.getBoxedLong(state, "start");
		target.end = H.getBoxedLong(state, "end");
		super.restore(target, state);
	}

	@Override public void save(T target, Bundle state) {
		super.save(target, state);
		H.putSerializable(state, "date", target.date);
		H.putBoxedLong(state, "start", target.start);
		H.putBoxedLong(state, "end", target.end);
	}
}
