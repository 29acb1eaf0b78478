// Stand-in for the maker's framework class com.ei.webservice.exceptions.ConnectionException.
package com.ei.webservice.exceptions;

/** The server could not be reached, or the exchange broke off before an answer was read. */
public class ConnectionException extends WebServiceException {
    public ConnectionException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
