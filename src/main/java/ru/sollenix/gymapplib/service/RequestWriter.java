/*
 * Writes a request body to a stream; it is Serializable so it can travel as a task argument.
 */
package ru.sollenix.gymapplib.service;

import java.io.OutputStream;
import java.io.Serializable;

public interface RequestWriter extends Serializable {
    void write(OutputStream outputStream);

}
