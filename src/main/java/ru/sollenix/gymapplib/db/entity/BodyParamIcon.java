/*
 * Icons for body parameters, each constant holding a drawable path without a package prefix.
 * getIconResName builds the full resource name at call time by prefixing the application's package
 * name. Lookups work either by that full name or by a master id, and the master-id lookup falls
 * back to icon_size for anything it does not know.
 */
package ru.sollenix.gymapplib.db.entity;

import ru.sollenix.gymapplib.AndroidApplication;

public enum BodyParamIcon {

    icon_size("drawable/icon_ex_size"),

    icon_biceps("drawable/icon_body_param_biceps"),
    icon_buttocks("drawable/icon_body_param_buttocks"),
    icon_chest("drawable/icon_body_param_chest"),
    icon_forearm("drawable/icon_body_param_forearm"),
    icon_growth("drawable/icon_body_param_growth"),
    icon_hip("drawable/icon_body_param_hip"),
    icon_neck("drawable/icon_body_param_neck"),
    icon_shin("drawable/icon_body_param_shin"),
    icon_waist("drawable/icon_body_param_waist"),
    icon_weight("drawable/icon_body_param_weight"),
    icon_wrist("drawable/icon_body_param_wrist"),

    ;

    /**
     * Stored without the package prefix; the prefix is added only in getIconResName.
     */
    private String iconResName;

    BodyParamIcon(String iconResName) {
        this.iconResName = iconResName;
    }

    /**
     * For a package name "p", icon_neck yields "p:drawable/icon_body_param_neck".
     */
    public String getIconResName() {
        return AndroidApplication.getInstance().getProjectPackageName() + ":" + iconResName;
    }

    /**
     * Compares against the prefixed form, so an unprefixed path never matches and ends in
     * IllegalArgumentException; a null argument throws NullPointerException at equals.
     */
    public static BodyParamIcon getByIconResName(String icon_res) {
        for (BodyParamIcon exerciseTypeIcon : BodyParamIcon.values()) {
            if (icon_res.equals(exerciseTypeIcon.getIconResName())) {
                return exerciseTypeIcon;
            }
        }
        throw new IllegalArgumentException("Not found Enum with icon_res: " + icon_res);
    }

    /**
     * Master ids 1 through 11 map to fixed icons, and null or any other id returns icon_size.
     */
    public static BodyParamIcon getByMasterId(Long masterId) {

        BodyParamIcon bodyParamIcon;

        if (masterId != null) {
            // intValue keeps only the low 32 bits of the long, so 4294967297 is treated like 1 and
            // gives icon_weight.
            switch (masterId.intValue()) {
                case 1:
                    bodyParamIcon = icon_weight;
                    break;
                case 2:
                    bodyParamIcon = icon_growth;
                    break;
                case 3:
                    bodyParamIcon = icon_neck;
                    break;
                case 4:
                    bodyParamIcon = icon_chest;
                    break;
                case 5:
                    bodyParamIcon = icon_waist;
                    break;
                case 6:
                    bodyParamIcon = icon_biceps;
                    break;
                case 7:
                    bodyParamIcon = icon_forearm;
                    break;
                case 8:
                    bodyParamIcon = icon_wrist;
                    break;
                case 9:
                    bodyParamIcon = icon_buttocks;
                    break;
                case 10:
                    bodyParamIcon = icon_hip;
                    break;
                case 11:
                    bodyParamIcon = icon_shin;
                    break;
                default:
                    bodyParamIcon = icon_size;

            }
        } else {
            bodyParamIcon = icon_size;
        }

        return bodyParamIcon;
    }

}
