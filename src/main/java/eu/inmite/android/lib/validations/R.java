package eu.inmite.android.lib.validations;

public final class R {
}
