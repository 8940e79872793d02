/*
 * Exercises the observer registry through an anonymous subclass whose subscriptions append target,
 * event code and data to a shared list, and whose change hook counts calls. Events are handed to
 * each subscription's job, here a looper on the Android main thread. Each notify must therefore be
 * followed by idling that looper before the list is checked.
 */
package com.amap.location.support.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.thread.LooperFactory;
import com.amap.location.thread.MessageLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObserverRegistryTest {

    private final List<String> received = new ArrayList<>();
    private int changes;

    private final ObserverRegistry<String> registry = new ObserverRegistry<String>() {
        @Override
        public Subscription<String> createObserver(String target, Job executor) {
            return new Subscription<String>(target, executor) {
                @Override
                public void onEvent(int what, int arg1, int arg2, Object data) {
                    received.add(getTarget() + what + data);
                }
            };
        }

        @Override
        public void onObserversChanged() {
            changes++;
        }
    };

    @Test
    public void notifiesRegisteredObserversInOrderUntilRemoved() {
        AppHub.register(new LooperFactory());
        Job job = new MessageLooper(Looper.getMainLooper());
        String a = "a";
        assertTrue(registry.register(a, job));
        // Registering the same target again returns false and leaves the size at 2.
        assertFalse(registry.register(a, job));
        assertTrue(registry.register("b", job));
        assertEquals(2, registry.size());

        // notifyEvent posts to each subscription's job, so the list stays empty until the main
        // looper is idled; entries then appear in registration order.
        registry.notifyEvent(3, "x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a3x", "b3x"), received);

        // unregister returns true only while the target is registered, and the removed observer
        // gets no part of the second event.
        assertTrue(registry.unregister(a));
        assertFalse(registry.unregister(a));
        registry.notifyEvent(4, "y");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a3x", "b3x", "b4y"), received);
        // Only three calls returned true, two registrations and one removal, yet the hook ran four
        // times, so at least one refused call also triggers it.
        assertEquals(4, changes);
    }
}
