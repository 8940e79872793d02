/*
 * Decodes CellScanner's event codes for one CellListener: code 1 carries a cell list, code 2 an
 * int array for onUpdate, and code 3 a reset. Null payloads and arrays shorter than three are
 * ignored.
 */
package com.amap.icecream.gather.signal.cell2;

import com.amap.location.support.task.Job;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.cell.CellListener;

import java.util.List;

public class CellListenerWrapper extends Subscription<CellListener> {
    public CellListenerWrapper(CellListener cellListener, Job handler) {
        super(cellListener, handler);
    }

    @Override
    public void onEvent(int i, int i2, int i3, Object obj) {
        if (i == 1) {
            if (obj != null) {
                getTarget().onCells((List) obj);
            }
        } else if (i != 2) {
            if (i == 3) {
                getTarget().reset();
            }
        } else if (obj != null) {
            int[] iArr = (int[]) obj;
            // Only indexes 0 to 2 are read; any further elements are ignored.
            if (iArr.length >= 3) {
                getTarget().onUpdate(iArr[0], iArr[1], iArr[2]);
            }
        }
    }
}
