/*
 * Checked exception carrying a CODE that names which portal exchange case occurred; it has no
 * message or cause.
 */
package ru.sollenix.gymapplib.service;

public class PortalExchangeException extends Exception {
    public enum CODE   {
        EMPTY_TOKEN, USER_NOT_FOUND, USER_BLOCKED, API_VERSION_ERROR
    }
    private CODE code;

    public PortalExchangeException(CODE code){
        super();
        this.code = code;
    }

    public CODE getCode(){
        return code;
    }
}
