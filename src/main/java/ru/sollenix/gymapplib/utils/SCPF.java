package ru.sollenix.gymapplib.utils;

import ru.sollenix.gymapplib.R;

/**
 * What a calendar day holds: Strength and Cardio workouts, sPort food and body measurements
 * (Figure). getDrawable gives the day's calendar background, one for each combination.
 */
public class SCPF {

    /** Indexed by the flags as bits: strength 1, cardio 2, sport food 4, body param 8. */
    private static final int[] DRAWABLES = {
            0,
            R.drawable.scpf_s, R.drawable.scpf_c, R.drawable.scpf_sc,
            R.drawable.scpf_p, R.drawable.scpf_sp, R.drawable.scpf_cp, R.drawable.scpf_scp,
            R.drawable.scpf_f, R.drawable.scpf_sf, R.drawable.scpf_cf, R.drawable.scpf_scf,
            R.drawable.scpf_pf, R.drawable.scpf_spf, R.drawable.scpf_cpf, R.drawable.scpf_scpf
    };

    private boolean strength;
    private boolean cardio;
    private boolean sportFood;
    private boolean bodyParam;

    public SCPF(boolean strength, boolean cardio, boolean sportFood, boolean bodyParam) {
        this.strength = strength;
        this.cardio = cardio;
        this.sportFood = sportFood;
        this.bodyParam = bodyParam;
    }

    public void setStrength(boolean strength) {
        this.strength = strength;
    }

    public void setCardio(boolean cardio) {
        this.cardio = cardio;
    }

    public void setSportFood(boolean sportFood) {
        this.sportFood = sportFood;
    }

    public void setBodyParam(boolean bodyParam) {
        this.bodyParam = bodyParam;
    }

    /** Background drawable id of the day, or null for a day with nothing. */
    public Integer getDrawable() {
        int index = (strength ? 1 : 0) | (cardio ? 2 : 0) | (sportFood ? 4 : 0) | (bodyParam ? 8 : 0);
        return index == 0 ? null : DRAWABLES[index];
    }
}
