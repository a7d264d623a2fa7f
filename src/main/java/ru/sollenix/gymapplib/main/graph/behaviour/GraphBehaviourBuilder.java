/*
 * Collects graph settings through setters and turns them into a behaviour when build runs, picking
 * the exercises or measures kind from the numeric type. Fields are read only inside build, so
 * every setter call must come before it. Each build call creates a fresh behaviour object from the
 * current settings. Most setters return the builder so calls can be chained.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

import android.content.Context;

public class GraphBehaviourBuilder {
	private int type = 0;
	private Context context = null;
    private ChangeGraphTypeListener changeGraphTypeListener = null;
    private Long entityId = null;
    private Integer extArg;
    private OnShowProDialogListener onShowProDialogListener = null;

    public GraphBehaviourBuilder(int type) {
        this.type = type;
    }

    public int getType() {
		return type;
	}

	public GraphBehaviourBuilder setType(int type) {
		this.type = type;
		return this;
	}

    /**
     * Unlike the other setters this returns nothing, so it cannot sit inside a chain of calls.
     */
    public void setExtArg(Integer extArg) {
        this.extArg = extArg;
    }

    public Context getContext() {
		return context;
	}

	public GraphBehaviourBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

    public ChangeGraphTypeListener getChangeGraphTypeListener() {
        return changeGraphTypeListener;
    }

    public GraphBehaviourBuilder setChangeGraphTypeListener(ChangeGraphTypeListener changeGraphTypeListener) {
        this.changeGraphTypeListener = changeGraphTypeListener;
        return this;
    }

    public Long getEntityId() {
        return entityId;
    }

    public GraphBehaviourBuilder setEntityId(Long entityId) {
        this.entityId = entityId;
        return this;
    }

    public OnShowProDialogListener getOnShowProDialogListener() {
        return onShowProDialogListener;
    }

    public GraphBehaviourBuilder setOnShowProDialogListener(OnShowProDialogListener onShowProDialogListener) {
        this.onShowProDialogListener = onShowProDialogListener;
        return this;
    }

    /**
     * Type 1 gives the exercises graph and type 2 the measures graph. Any other value throws,
     * including the default 0 left by setType.
     */
    public GraphBehaviour build() {
        GraphBehaviour behaviour = null;

        // 1 = exercises graph, 2 = measures graph
        if (type == 1) {
            behaviour = buildExercises();
        } else if (type == 2) {
            behaviour = buildMeasures();
		} else {
			throw new IllegalArgumentException("The given type of graph not supported");
		}

		return behaviour;
	}

    private GraphBehaviour buildExercises() {
        ExercisesGraphBehaviour behaviour = new ExercisesGraphBehaviour(context);
        behaviour.setChangeGraphTypeListener(changeGraphTypeListener);
        behaviour.setOnShowProDialogListener(onShowProDialogListener);
        // The builder's generic entity id becomes the exercise id here.
        behaviour.setExerciseId(getEntityId());
        behaviour.setExtArg(extArg);

        return behaviour;
    }

    /**
     * Only the entity id and the type-change listener reach the measures behaviour. The pro-dialog
     * listener and extArg stored on the builder are not passed to it.
     */
    private GraphBehaviour buildMeasures() {
		MeasuresGraphBehaviour behaviour = new MeasuresGraphBehaviour(context);
		behaviour
            .setMeasureId(getEntityId())
            .setChangeGraphTypeListener(changeGraphTypeListener);

		return behaviour;
	}
}
