/*
 * Declares one operation, hide, that a dialog holder must provide.
 */
package ru.sollenix.gymapplib.dialog.adapters;

public interface DialogHolder {

	void hide();
}
