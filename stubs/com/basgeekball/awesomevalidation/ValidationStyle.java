// Stand-in for com.basgeekball.awesomevalidation.ValidationStyle (AwesomeValidation): how errors are shown.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    /** The error message appears in a text line right under the failing field. */
    UNDERLABEL
}
