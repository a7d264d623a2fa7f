/*
 * Names the drawable for each exercise-type icon and turns it into a package-qualified resource
 * name, using the running application's package.
 */
package ru.sollenix.gymapplib.db.entity;

import ru.sollenix.gymapplib.AndroidApplication;

public enum ExerciseTypeIcon {

    icon_ex_power("drawable/icon_ex_power"),
    icon_ex_dumbbell("drawable/icon_ex_dumbbell"),
    icon_ex_kettlebell("drawable/icon_ex_kettlebell"),
    icon_ex_machine("drawable/icon_ex_machine"),
    icon_ex_cycle("drawable/icon_ex_cycle"),
    icon_ex_swimming("drawable/icon_ex_swimming"),
    icon_ex_aerobics("drawable/icon_ex_aerobics"),
    icon_ex_cyclingsport("drawable/icon_ex_cyclingsport"),
    icon_ex_count("drawable/icon_ex_count"),
    icon_ex_weight("drawable/icon_ex_weight"),
    icon_ex_size("drawable/icon_ex_size"),

    ;

    private String iconResName;

    ExerciseTypeIcon(String iconResName) {
        this.iconResName = iconResName;
    }

    /**
     * The result has the package:type/entry form of a fully qualified Android resource name. For
     * example, with package P, icon_ex_dumbbell gives "P:drawable/icon_ex_dumbbell".
     */
    public String getIconResName() {
        return AndroidApplication.getInstance().getProjectPackageName() + ":" + iconResName;
    }
}
