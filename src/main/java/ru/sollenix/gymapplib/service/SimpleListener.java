/*
 * Callback with one no-argument method, called when some work finishes.
 */
package ru.sollenix.gymapplib.service;

public interface SimpleListener {
	public void onFinished();
}
