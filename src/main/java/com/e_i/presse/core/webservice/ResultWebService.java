package com.e_i.presse.core.webservice;

import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

/**
 * A webservice whose answer is read into one value, which RepositoryBase.startWebService hands on
 * to its observers: parseResponse sets it with setResult.
 */
public abstract class ResultWebService<T> extends WebService {
    private T result;

    public ResultWebService(String parameters, WebServiceListener listener, boolean verbose) {
        super(parameters, listener, verbose);
    }

    /** The value read from the answer, null before it or when the answer held none. */
    public T getResult() {
        return result;
    }

    protected void setResult(T result) {
        this.result = result;
    }
}
