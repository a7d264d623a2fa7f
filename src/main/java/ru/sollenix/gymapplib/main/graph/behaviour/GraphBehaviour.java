/*
 * Contract for a graph page: lifecycle callbacks the host forwards, an optional integer argument,
 * and the id of the entity being graphed.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface GraphBehaviour {
    void onCreate(Bundle savedInstanceState);
    View onCreateView(LayoutInflater inflader, ViewGroup parent, Bundle savedInstanceState);
    Integer getExtArg();
    void setExtArg(Integer extArg);
    void onResume();
    void onPause();
    Long getEntityId();
}
