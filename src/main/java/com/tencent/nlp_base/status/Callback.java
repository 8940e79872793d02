/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.tencent.nlp_base.status;

public interface Callback {
}
