/*
 * Tests a HodaiAsyncTaskLoader subclass whose background load returns a counter raised on each
 * call, so each delivered value tells how many loads have run. The first start must deliver 1.
 * After a stop, a content change and a second start, a fresh load must deliver 2.
 */
package com.aldatix.houdai.async;

import com.aldatix.houdai.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The loader keeps its result, and loads anew after a content change. */
@RunWith(RobolectricTestRunner.class)
public class HodaiAsyncTaskLoaderTest {

    @Test
    public void contentChangeAtStartLoadsAgain() {
        AtomicInteger loads = new AtomicInteger();
        HodaiAsyncTaskLoader<Integer> loader =
                new HodaiAsyncTaskLoader<Integer>(RuntimeEnvironment.getApplication()) {
            @Override
            public HodaiAsyncResult<Integer> hodaiLoadInBackground() {
                HodaiAsyncResult<Integer> result = new HodaiAsyncResult<Integer>();
                result.setResult(loads.incrementAndGet());
                return result;
            }
        };
        List<Integer> delivered = new CopyOnWriteArrayList<Integer>();
        // Listener ID 0; the listener records only the result value of each delivery.
        loader.registerListener(0, (l, data) -> delivered.add(data.getResult()));
        loader.startLoading();
        TestSupport.waitUntil(() -> delivered.contains(1));

        loader.stopLoading();
        // The change arrives while the loader is stopped, so the following startLoading must act
        // on it; waiting for 2 shows a new load ran rather than a redelivery of the kept 1.
        loader.onContentChanged();
        loader.startLoading();
        TestSupport.waitUntil(() -> delivered.contains(2));
    }
}
