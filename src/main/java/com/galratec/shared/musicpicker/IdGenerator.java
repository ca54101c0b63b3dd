/*
 * Hands out 0, 1, 2 and onward, one per call, under a lock.
 */
package com.galratec.shared.musicpicker;

class IdGenerator {

    private volatile int next = 0;

    public synchronized int nextId() {
        int value = next;
        next++;
        return value;
    }
}
