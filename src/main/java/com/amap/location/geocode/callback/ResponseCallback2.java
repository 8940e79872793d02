/*
 * Collects the single outcome of a gateway request so that another thread can pick it up.
 * onResponse sorts the reply into a response or an error. Either path sets finished under the
 * object's monitor and calls notify, waking a thread waiting on this object. isResponded tells the
 * two outcomes apart, and the stored error may be null.
 */
package com.amap.location.geocode.callback;

import com.amap.location.support.network.Gateway;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.network.gateway.LimitResponse;

public class ResponseCallback2 implements Gateway.Callback {
   private boolean responded;
   private boolean finished;
   private GatewayResponse response;
   private Exception error;

   public ResponseCallback2() {
   }

   public void setResponse(GatewayResponse response) {
      this.responded = true;
      this.response = response;
      synchronized(this) {
         this.finished = true;
         this.notify();
      }
   }

   public void setError(GatewayRequest request, Exception error) {
      this.error = error;
      synchronized(this) {
         this.finished = true;
         this.notify();
      }
   }

   public boolean isResponded() {
      return this.responded;
   }

   public synchronized boolean isFinished() {
      return this.finished;
   }

   public GatewayResponse getResponse() {
      return this.response;
   }

   public Exception getError() {
      return this.error;
   }

   @Override
   public void onResponse(GatewayResponse response, GatewayRequest request) {
      // A null reply becomes an error carrying a NullPointerException.
      if (response == null) {
         this.setError(request, new NullPointerException("response is null"));
      } else {
         // Only a zero errorCode or a LimitResponse counts as a response. Anything else is reported
         // through its exception, which may be null.
         if (response.errorCode == 0 || response instanceof LimitResponse) {
            this.setResponse(response);
            return;
         }

         this.setError(request, response.exception);
      }

   }
}
