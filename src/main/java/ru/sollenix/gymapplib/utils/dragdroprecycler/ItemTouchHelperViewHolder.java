package ru.sollenix.gymapplib.utils.dragdroprecycler;

/** A row holder told when a drag of its row begins and ends. */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
