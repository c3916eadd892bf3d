/*
 * Wraps one mutable boolean that callers flip with setTrue or setFalse and read with getValue; the
 * no-argument constructor leaves it false.
 */
package cdc;

/**
 * 此類別為一個boolean值，主要差別在於多個thread能互相檢查boolean值。
 */
class BooleanHolder {
    private boolean canRunning;

    BooleanHolder(boolean b) {
        this.canRunning = b;
    }

    BooleanHolder() {}

    void setTrue() {
        canRunning = true;
    }

    void setFalse() {
        canRunning = false;
    }

    boolean getValue() {
        return canRunning;
    }
}
