/*
 * Checked, message-only exception that BackupManager throws when a user's backup cannot be
 * restored.
 */
package ru.sollenix.gymapplib.utils;

public class BackupException extends Exception {

    public BackupException(String message) {
        super(message);
    }
}
