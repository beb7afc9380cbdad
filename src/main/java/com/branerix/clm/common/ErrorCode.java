/*
 * Named error codes with fixed numbers; from returns the matching constant, and an unknown number
 * such as 9 falls back to None.
 */
package com.branerix.clm.common;

public enum ErrorCode {

    None(0),

    InvalidCredentials(1),

    HttpServerError(2),

    HttpNotFound(3),

    HttpBadRequest(4),

    HttpNoContent(5);


    public final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public static ErrorCode from(int value) {
        for (ErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }

        return None;
    }

}
