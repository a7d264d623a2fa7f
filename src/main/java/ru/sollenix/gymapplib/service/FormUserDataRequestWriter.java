/*
 * RequestWriter that keeps a language string passed to its constructor, for the writer mode of the
 * portal request task.
 */
package ru.sollenix.gymapplib.service;

import java.io.OutputStream;

public class FormUserDataRequestWriter implements RequestWriter{

    private final String current_lang;

    public FormUserDataRequestWriter(String current_lang){
        this.current_lang = current_lang;
    }

    @Override
    public void write(OutputStream outputStream) {
    }
}
