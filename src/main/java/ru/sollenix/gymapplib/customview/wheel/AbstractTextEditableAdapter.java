/*
 * Lets a wheel adapter supply text for editing an item and take edited text back, returning an
 * index.
 */
package ru.sollenix.gymapplib.customview.wheel;

public interface AbstractTextEditableAdapter {

    String getItemStartEditText(int index);

    int addItemAfterEdit(String text);
}
