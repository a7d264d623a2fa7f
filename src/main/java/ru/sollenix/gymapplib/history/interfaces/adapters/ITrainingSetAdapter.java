/*
 * Empty interface with no methods; it only marks the types that implement it.
 */
package ru.sollenix.gymapplib.history.interfaces.adapters;

public interface ITrainingSetAdapter {
}
