/*
 * Closes a Closeable, ignoring null and logging an IOException instead of throwing it; other
 * exceptions still propagate.
 */
package com.tencent.nlp_base.util;

import java.io.Closeable;
import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

import com.tencent.nlp_base.log.LogFacade;

public final class Streams {
    public static void closeQuietly(@Nullable final Closeable toClose)
    {
        if (toClose != null) {
            try {
                toClose.close();
            }
            catch (IOException e) {
                LogFacade.errorWithThrowable("Streams", "Streams -> closeQuietly", e);
            }
        }
    }
}
