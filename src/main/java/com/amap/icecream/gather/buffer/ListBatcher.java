/*
 * Returns upload-sized batches from a pending list. A list holding at most
 * GatherConfig.uploadCount items comes back as the same object. A longer list has its first
 * uploadCount items moved, in order, into a new list.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.util.GatherConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListBatcher<T> {

    public List<T> takeBatch(List source) {
        if (source != null && source.size() <= GatherConfig.uploadCount) {
            return source;
        }
        List<T> batch = new ArrayList<>();
        Iterator iterator = source.iterator();
        int i = 0;
        while (iterator.hasNext() && i < GatherConfig.uploadCount) {
            batch.add((T)iterator.next());
            iterator.remove();
            i++;
        }
        return batch;
    }

}
