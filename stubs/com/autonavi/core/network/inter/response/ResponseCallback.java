// Stand-in for the closed network library (com.autonavi.core.network.*): the asynchronous result.
package com.autonavi.core.network.inter.response;

import com.autonavi.core.network.inter.request.HttpRequest;

/**
 * T is the response type onSuccess receives; NetworkClient finds it from the type argument or,
 * for a raw callback, from a public method of the callback that takes an HttpResponse subtype.
 */
public interface ResponseCallback<T extends HttpResponse> {
    void onSuccess(T response);

    void onFailure(HttpRequest request, ResponseException exception);
}
