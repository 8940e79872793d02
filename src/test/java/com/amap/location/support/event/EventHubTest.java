/*
 * Verifies that EventHub delivers an event only to sinks whose mask holds every bit of the
 * dispatched mask, and that a removed sink gets nothing.
 */
package com.amap.location.support.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventHubTest {

    @Test
    public void deliversToSinksWhoseMaskHoldsEveryBit() {
        List<Long> got = new ArrayList<>();
        EventSink sink = new EventSink() {
            @Override
            public long getMask() {
                return 0b0110;
            }

            @Override
            public void onEvent(long mask, Object... events) {
                got.add(mask);
            }
        };
        EventHub.addListener(sink);
        EventHub.dispatch(0b0010, "e");
        // 0b0010 lies inside the sink's 0b0110 and is delivered; 0b0011 has bit 0 outside it and
        // is skipped.
        EventHub.dispatch(0b0011, "e");
        EventHub.removeListener(sink);
        EventHub.dispatch(0b0010, "e");
        assertEquals(List.of(0b0010L), got);
    }
}
