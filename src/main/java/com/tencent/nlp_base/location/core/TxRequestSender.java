/*
 * Separates building a request from network I/O. Callers queue Request objects into three slots,
 * and one pooled worker drains them in order. start stores the handler and submits the worker
 * once; stop clears the handler and queue and interrupts the worker. The handler is read afresh
 * before each message, so results that finish after stop are dropped. computeDigest produces the
 * digest each Request carries.
 */
package com.tencent.nlp_base.location.core;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;

import com.tencent.lib.comm.base.crypto.PayloadCipher;
import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.HybridInfo;
import com.tencent.nlp_base.log.LogFacade;

import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;

/**
 * Sends the queued location requests, one at a time, on a worker of the context's thread pool:
 * the deflated request ciphered with PayloadCipher, POSTed over HTTPS with its digest in the
 * query. Each answer goes to the handler as message 4999 (arg1 = cost in ms, obj = Pair of the
 * reply text, null on failure, and the request); 4998 follows if no answer came in time.
 */
final class TxRequestSender {
    /** Pointed at the base URL setting by AppContext.postSync. */
    static final String LOCATION_URL = "https://nlp-location.example/loc?digest=";
    private static final String PAYLOAD_KEY = "YOUR_PAYLOAD_KEY";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 5000;

    /**
     * Bounded to three: offer returns false and put blocks while three requests wait.
     */
    final BlockingQueue<Request> requestQueue = new ArrayBlockingQueue<>(3);
    private final AppContext appContext;
    /**
     * Volatile because stop clears it on another thread while the worker reads it.
     */
    private volatile Handler handler;
    /**
     * Non-null while a worker is submitted; guarded by this object's lock.
     */
    private Future<?> worker;

    TxRequestSender(AppContext appContext) {
        this.appContext = appContext;
    }

    synchronized void start(Handler handler) {
        // A repeat start only swaps the handler, and the running worker picks up the new one at
        // its next read.
        this.handler = handler;
        if (worker == null) {
            worker = appContext.getThreadPool().submit(this::run);
        }
    }

    synchronized void stop() {
        handler = null;
        // Drops queued requests. A request already taken may still be posting, and its reply is
        // discarded because handler is now null.
        requestQueue.clear();
        if (worker != null) {
            // cancel(true) interrupts the worker, so a blocked take throws and run returns.
            // Because worker is nulled, a later start submits a new worker.
            worker.cancel(true);
            worker = null;
        }
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Request request = requestQueue.take();
                // Copied to a local so that a concurrent stop cannot null it between the check and
                // the call.
                Handler target = handler;
                if (target != null) {
                    // Watchdog delay of 10000 + 5000 + 1000 = 16000 ms, longer than both timeouts
                    // together, so 4998 fires only if the post overruns them.
                    target.sendEmptyMessageDelayed(4998, CONNECT_TIMEOUT + READ_TIMEOUT + 1000L);
                }
                long start = SystemClock.elapsedRealtime();
                // The request bytes are already compressed, so postSync is told not to deflate
                // again and to decode the reply in its charset.
                String reply = appContext.postSync(LOCATION_URL + request.digest,
                        PayloadCipher.encrypt(request.compressed, PAYLOAD_KEY), CONNECT_TIMEOUT, READ_TIMEOUT, false, true);
                // Reread after the blocking post, since stop may have run in the meantime.
                target = handler;
                if (target != null) {
                    // Cost is measured on elapsed realtime, so wall-clock changes do not skew it.
                    target.obtainMessage(4999, (int) (SystemClock.elapsedRealtime() - start), 0,
                            Pair.create(reply, request)).sendToTarget();
                }
            }
        } catch (InterruptedException e) {
            LogFacade.infoWithCode("TxRequestSender", "TxRequestSender -> stopped", -1, false);
        }
    }

    /** Hex MD5 of the data, two digits a byte. */
    static String computeDigest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            // %02x pads 0x0a to "0a". A negative byte such as -1 prints as "ff", because the
            // formatter treats a Byte as unsigned.
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Empty when MD5 is unavailable or data is null; the URL then ends right after
            // "digest=".
            return "";
        }
    }

    static final class Request {
        final byte[] compressed;
        final String digest;
        final HybridInfo hybridInfo;
        /**
         * Not set by the constructor, and the only field that can change after the request is
         * queued.
         */
        String json;

        Request(byte[] compressed, String digest, HybridInfo hybridInfo) {
            this.compressed = compressed;
            this.digest = digest;
            this.hybridInfo = hybridInfo;
        }
    }
}
