/*
 * Translates the integer event codes raised by WifiSignalManager into calls on a CellListener:
 * cell lists, a three-value update, or a reset.
 */
package com.amap.location.signal.cell3;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.task.Job;

import java.util.List;

public class WifiListenerWrapper extends Subscription<CellListener> {

    public WifiListenerWrapper(CellListener target, Job handler) {
        super(target, handler);
    }

    @Override
    public void onEvent(int type, int arg1, int arg2, Object payload) {
        // Codes match the sender: 1 carries a cell list, 2 an int array, 3 nothing; any other code
        // is ignored.
        if (type == 1) {
            if (payload != null) {
                getTarget().onCells((List<CellBase>) payload);
            }
        } else if (type == 2) {
            if (payload == null) {
                return;
            }
            int[] values = (int[]) payload;
            // A shorter array is ignored; the order is count, signal, quality as packed in
            // onUpdate.
            if (values.length >= 3) {
                getTarget().onUpdate(values[0], values[1], values[2]);
            }
        } else if (type == 3) {
            getTarget().reset();
        }
    }
}
