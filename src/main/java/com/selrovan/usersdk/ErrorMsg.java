/*
 * Carries a status code and message for login errors; the one-argument constructor uses status
 * ERROR, which is -1.
 */
package com.selrovan.usersdk;

public class ErrorMsg {

    public static final int ERROR = -1;
    public static final int SERVER_ERROR = 101;
    public static final int CONFIG_ERROR = 201;
    
    public int status;
    public String message;
    
    public ErrorMsg(String message) {
        this(ERROR, message);
    }

    public ErrorMsg(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
