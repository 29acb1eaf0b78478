// Stand-in for the maker's framework class com.ei.webservice.exceptions.WebServiceException.
package com.ei.webservice.exceptions;

/** A failed webservice call; code is the HTTP status or the server's error code, 0 when none. */
public class WebServiceException extends Exception {
    private final int code;

    public WebServiceException(String message, int code) {
        super(message);
        this.code = code;
    }

    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
