/*
 * Checks that SampleWindow iterates only the samples it keeps, in time order, after four adds. The
 * third constructor argument is the time that getTime returns, and the fourth decides which of two
 * samples in the same minute is kept.
 */
package com.autonavi.cell.context;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SampleWindowTest {

    /**
     * Collects getTime of each sample in the window's iteration order.
     */
    private static List<Integer> times(SampleWindow window) {
        List<Integer> out = new ArrayList<>();
        for (Sample sample : window) {
            out.add(sample.getTime());
        }
        return out;
    }

    @Test
    public void dropsOldSamplesAndKeepsTheBestPerMinute() {
        SampleWindow window = new SampleWindow();
        window.add(new Sample(39.9, 116.4, 0, 0.5));
        window.add(new Sample(39.9, 116.4, 250, 0.4));
        window.add(new Sample(39.9, 116.4, 260, 0.9));
        window.add(new Sample(39.9, 116.4, 400, 0.5));

        // 0 is more than 240 s older than 400; 250 and 260 share a minute and 260 is better
        assertEquals(List.of(260, 400), times(window));
    }
}
