// Stand-in for the maker's framework class com.ei.webservice.exceptions.NetworkException.
package com.ei.webservice.exceptions;

/** The device has no network: the request was not sent. */
public class NetworkException extends WebServiceException {
    public NetworkException(String message) {
        super(message, 0);
    }
}
