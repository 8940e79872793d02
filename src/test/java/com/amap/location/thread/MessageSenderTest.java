/*
 * Tests the task executor that LooperFactory builds over a MessageLooper. Timed messages reach the
 * handler callback on that looper once their delay passes, and delayed runnables can be removed
 * before they run. Once the job is reset, nothing more is accepted. Robolectric's paused main
 * looper lets the first test advance time to the exact millisecond.
 */
package com.amap.location.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.amap.location.support.task.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

    @Test
    public void runsDueWorkOnItsLooperAndDropsCancelledWork() {
        List<String> done = new ArrayList<>();
        TaskExecutor executor = new LooperFactory().createHandler(new MessageLooper(Looper.getMainLooper()),
                (what, arg1, arg2, obj) -> done.add(what + ":" + obj + (Looper.myLooper() == Looper.getMainLooper())));
        Runnable kept = () -> done.add("kept");
        Runnable removed = () -> done.add("removed");

        executor.tryAcquireWithTimeout(1, 0, 0, "a", 1000);
        executor.tryAcquireWithTimeout(2, 0, 0, "b", 1000);
        executor.submitDelayed(kept, 500);
        executor.submitDelayed(removed, 500);
        // After setState(2) the message queued with what 2 is never delivered, while the one with
        // what 1 still is.
        executor.setState(2);
        executor.remove(removed);
        // At 999 ms only the 500 ms runnable has run; the 1000 ms message is still one millisecond
        // short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of("kept"), done);

        // The extra millisecond makes message 1 due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("kept", "1:atrue"), done);
    }

    @Test
    public void refusesWorkOnceItsJobIsReset() {
        HandlerThread thread = new HandlerThread("t");
        thread.start();
        MessageLooper job = new MessageLooper(thread.getLooper());
        TaskExecutor executor = new LooperFactory().createHandler(job, null);
        // After reset both submit and putValue return false, and the null callback is never
        // reached.
        job.reset();
        assertFalse(executor.submit(() -> { }));
        assertFalse(executor.putValue(1, null));
    }
}
