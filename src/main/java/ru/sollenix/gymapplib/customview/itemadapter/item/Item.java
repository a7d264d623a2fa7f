/*
 * Each list entry reports its ItemType so adapters can tell kinds apart.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

public interface Item {
    ItemType getType();
}
