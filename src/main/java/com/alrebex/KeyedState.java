/*
 * Mutable pair of int state codes for one key, both starting at 0, read and written without
 * locking.
 */
package com.alrebex;

/**
 * Two state codes kept for one key (an ad unit id): the primary state of the ad itself and the
 * secondary state of its page.
 */
public class KeyedState {

    /**
     * Volatile so a state set on one thread is seen by reads on another; a read followed by a set
     * is not atomic as a pair.
     */
    private volatile int primaryState = 0;
    private volatile int secondaryState = 0;

    public KeyedState(String key) {
    }

    public int getPrimaryState() {
        return primaryState;
    }

    public void setPrimaryState(int primaryState) {
        this.primaryState = primaryState;
    }

    public int getSecondaryState() {
        return secondaryState;
    }

    public void setSecondaryState(int secondaryState) {
        this.secondaryState = secondaryState;
    }
}
