// Stand-in for the game platform SDK's wait lock: an unlock before the wait still opens it; data by key.
package com.ixrorio.hsp.util;

import java.util.HashMap;
import java.util.Map;

public class MutexLock {
    private final Map<String, Object> data = new HashMap<String, Object>();
    private boolean unlocked = false;

    public static MutexLock createLock() {
        return new MutexLock();
    }

    public synchronized void setData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public synchronized void unlock() {
        unlocked = true;
        notifyAll();
    }

    public void lock() {
        lock(0L);
    }

    /**
     * Waits until unlock, at most timeout milliseconds when timeout is positive.
     */
    public synchronized void lock(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (!unlocked) {
                long left = end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    return;
                }
                wait(timeout > 0 ? left : 0L);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
