/*
 * Training level tag for a program, beginner, professional or advanced, each bound to its label's
 * string resource id.
 */
package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

public enum TrainingLevel {
    BEGINNER(R.string.beginner),
    PROFESSIONAL(R.string.professional),
    ADVANCED(R.string.advanced);

    private int resId;

    TrainingLevel(int resId){
        this.resId = resId;
    }

    public int getStringResId() {
        return resId;
    }
}
