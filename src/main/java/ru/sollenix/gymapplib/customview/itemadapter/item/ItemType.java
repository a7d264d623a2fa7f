/*
 * Kinds of list entries; Item implementations return one of these from getType.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

public enum ItemType {
    EXERCISE, SMALL_SECTION, BIG_SECTION, DATE,
    TRAINING_SET_EX_NAMED_SECTION,
    TRAINING_SET_TIME_NAMED_SECTION, TRAINING_STAMP_SECTION, STATISTIC
}
