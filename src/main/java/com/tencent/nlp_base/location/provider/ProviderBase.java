/*
 * Base for location providers, holding default timeout values and a sequence number that is read
 * under a private lock.
 */
package com.tencent.nlp_base.location.provider;

public abstract class ProviderBase
{
    private long sequence = 1L;
    private final byte[] lock = new byte[0];
    public long scanTimeout = 8000L;
    protected long quickTimeout = 4000L;
    protected long fixTimeout = 30000L;

    public final long getSequence()
    {
        synchronized (lock) {
            return sequence;
        }

    }
    
}
