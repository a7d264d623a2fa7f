/*
 * Dialog modes; EditBodyParamFragmentDialog sets a title only for NEW and EDIT.
 */
package ru.sollenix.gymapplib.dialog;

public enum EditDialogType {
    NEW, EDIT, COPY
}
