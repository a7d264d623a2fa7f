/*
 * Maps preset program keys to Android string resource ids; Program.getLocalisedName looks up a
 * constant by its name.
 */
package ru.sollenix.gymapplib.db.entity;

import ru.sollenix.gymapplib.R;

public enum  ProgramNameMapping {
        MY_PROGRAM(R.string.my_routine),
        ;

        private int resId;

        ProgramNameMapping(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
}
