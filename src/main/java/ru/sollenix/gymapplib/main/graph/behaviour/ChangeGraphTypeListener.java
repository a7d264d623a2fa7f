/*
 * Callback that receives a graph type id when the graph type changes.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

public interface ChangeGraphTypeListener {

    void onGraphTypeChanged(int graphType);
}
