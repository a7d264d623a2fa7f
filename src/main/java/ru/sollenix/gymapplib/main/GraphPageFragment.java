/*
 * Shows one graph whose data and view come from a GraphBehaviour chosen by graph type, and lets
 * the user switch type in place. The factory methods pack the type and an optional entity id and
 * extra argument into the arguments Bundle. onCreate reads them back through a
 * GraphBehaviourBuilder, and onCreateView wraps the behaviour's view in a plain LinearLayout so
 * that onGraphTypeChanged can swap it later. Resume and pause are forwarded to whichever behaviour
 * is current, and the fragment also answers the behaviour's request to show the pro upgrade
 * dialog.
 */
package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.graph.behaviour.ChangeGraphTypeListener;
import ru.sollenix.gymapplib.main.graph.behaviour.ExercisesGraphBehaviour;
import ru.sollenix.gymapplib.main.graph.behaviour.GraphBehaviour;
import ru.sollenix.gymapplib.main.graph.behaviour.GraphBehaviourBuilder;
import ru.sollenix.gymapplib.main.graph.behaviour.MeasuresGraphBehaviour;
import ru.sollenix.gymapplib.main.graph.behaviour.OnShowProDialogListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.utils.Log;

public class GraphPageFragment extends Fragment implements ChangeGraphTypeListener, OnShowProDialogListener {
    /**
     * These keys are shared with GraphMainActivity for both the arguments Bundle and its saved
     * preferences.
     */
    public static final String PARAM_TYPE = "type";
    public static final String ENTITY_ID = "entity_id";
    public static final String EXT_ARG = "ext_arg";
    public static final int GRAPH_EXERCISES = 1;
    public static final int GRAPH_MEASURES = 2;

    private ViewGroup rootView = null;
    private ViewGroup behaviourView = null;
    private LayoutInflater inflater;

    /**
     * Current graph type, set from the arguments in onCreate and replaced on each type change.
     */
    private int type = 0;

    private GraphBehaviour behaviour = null;


    /**
     * Opens the measures graph with no entity selected.
     */
    public static GraphPageFragment newInstance() {
        return newInstance(GRAPH_MEASURES, null);
    }

    public static GraphPageFragment newInstance(int type, Long entityId) {
        return newInstance(type, entityId, null);
    }

    public static GraphPageFragment newInstance(int type, Long entityId, Integer extArg) {
        GraphPageFragment fragment = new GraphPageFragment();

            Bundle args = new Bundle();

            args.putInt(PARAM_TYPE, type);
            // An absent value is left out of the Bundle rather than stored as a sentinel, so
            // onCreate can tell it apart with containsKey.
            if (null != entityId)
                args.putLong(ENTITY_ID, entityId);
            if (null != extArg) {
                args.putInt(EXT_ARG, extArg);
            }
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            Bundle arguments = getArguments();
            // Every instance must come from a newInstance factory; a bare constructor leaves no
            // arguments and fails here.
            if (arguments == null) {
                throw new IllegalStateException(getClass().getName() + " created without arguments");
            }

            this.type = arguments.getInt(PARAM_TYPE);
            Log.d("OPEN_GRAPH_PROBLEM", "arguments.getInt(PARAM_TYPE):"+ arguments.getInt(PARAM_TYPE));
            setHasOptionsMenu(true);

            GraphBehaviourBuilder builder = new GraphBehaviourBuilder(this.type);
            builder.setChangeGraphTypeListener(this).setContext(getContext()).setOnShowProDialogListener(this);

            if (arguments.containsKey(ENTITY_ID)) {
                builder.setEntityId(arguments.getLong(ENTITY_ID));
                Log.d("OPEN_GRAPH_PROBLEM", "arguments.getLong(ENTITY_ID):"+ arguments.getLong(ENTITY_ID));
            }

            if (arguments.containsKey(EXT_ARG)) {
                builder.setExtArg(arguments.getInt(EXT_ARG));
                Log.d("OPEN_GRAPH_PROBLEM", "arguments.getInt(EXT_ARG):"+ arguments.getInt(EXT_ARG));
            }
            behaviour = builder.build();
            // The saved state is passed to the behaviour so it can restore its own data.
            behaviour.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            this.inflater = inflater;
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The LinearLayout root stays fixed for the fragment's life, while the behaviour view
            // inside it is replaced on type changes.
            rootView = new LinearLayout(getContext());
            behaviourView = (ViewGroup) behaviour.onCreateView(inflater, rootView, savedInstanceState);
            behaviourView.setLayoutParams(params);
            rootView.addView(behaviourView);
            return rootView;
    }

    /**
     * Rebuilds the behaviour for the new type with no entity id, no extra argument and no saved
     * state, then swaps its view into the root. It needs rootView and inflater from onCreateView,
     * so it must not run before the view exists. onResume is called here by hand because the
     * fragment is already resumed and will not call it again.
     */
    @Override
    public void onGraphTypeChanged(int type) {
            this.type = type;
            GraphBehaviourBuilder builder = new GraphBehaviourBuilder(this.type);
            builder.setChangeGraphTypeListener(this).setContext(getContext()).setOnShowProDialogListener(this);


            behaviour = builder.build();
            behaviour.onCreate(null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            rootView.removeView(behaviourView);
            behaviourView = (ViewGroup) behaviour.onCreateView(inflater, rootView, null);

            behaviourView.setLayoutParams(params);
            rootView.addView(behaviourView);
            behaviour.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
            behaviour.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
            behaviour.onPause();
    }

    /**
     * Switches to the measures graph first when another type is showing. The cast then expects the
     * behaviour built for GRAPH_MEASURES to be a MeasuresGraphBehaviour and throws
     * ClassCastException otherwise.
     */
    public void showMeasure(Long measureId){
            if (type != GRAPH_MEASURES) {
                onGraphTypeChanged(GRAPH_MEASURES);
            }
            ((MeasuresGraphBehaviour) behaviour).setMeasureIdAndLoad(measureId);
    }


    /**
     * Same switch-then-cast pattern as showMeasure, for the exercises graph.
     */
    public void showExercise(Long ExerciseId){
            if (type != GRAPH_EXERCISES) {
                onGraphTypeChanged(GRAPH_EXERCISES);
            }
            ((ExercisesGraphBehaviour)behaviour).setExerciseIdAndLoad(ExerciseId);
    }


    @Override
    public void onShowProDialog() {
        // The positive button opens the market page of the pro version that matches the running
        // app: the guide page when the application reports itself as the gym guide, and the app
        // page otherwise.
        AboutProDialog dialog = AboutProDialog.newInstance(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> extArgsMap) {
                if (AndroidApplication.getInstance().isGymGuide()) {
                    new GuideProMarketPage().open(getActivity());
                } else {
                    new AppProMarketPage().open(getActivity());
                }
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * GraphMainActivity reads this when saving state, together with the behaviour's entity id and
     * extra argument.
     */
    public int getType() {
        return type;
    }

    public GraphBehaviour getBehaviour() {
        return behaviour;
    }
}
