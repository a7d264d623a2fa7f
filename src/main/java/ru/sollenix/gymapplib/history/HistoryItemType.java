/*
 * Lists four history item kinds: trainings, inner trainings, measures and nutrition.
 */
package ru.sollenix.gymapplib.history;

public enum HistoryItemType {
	TRAINING, INNER_TRAINING, MEASURE, NUTRITION
}
