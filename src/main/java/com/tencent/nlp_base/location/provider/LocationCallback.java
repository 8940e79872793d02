/*
 * Receives a location fix together with a status code and extra text.
 */
package com.tencent.nlp_base.location.provider;

public interface LocationCallback
{
    public abstract void onLocationResult(LocationFix result, int status, String extra);
}
