package ru.sollenix.gymapplib.history.adapters.items;

/**
 * Actions of card
 */
public enum CardAction {
    ADD,
    DELETE,
    EDIT,
    EDIT_TIME, // edit time of card
    EDIT_SET, // edit set
    EDIT_COMMENT // edit comment
}
