// Stand-in for the maker's framework interface com.ei.webservice.WebServiceListener.
package com.ei.webservice;

import com.ei.webservice.exceptions.WebServiceException;

/** Told on the main thread of a webservice's start, then of its end or its failure. */
public interface WebServiceListener {
    void onServiceStarted(WebService webservice);

    void onServiceFinished(WebService webservice);

    void onError(WebServiceException error, WebService webservice);
}
