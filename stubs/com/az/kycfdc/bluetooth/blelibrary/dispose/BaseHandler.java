// Part of the stand-in for the lock maker's BLE library (the lock is a device; see BLEService).
package com.az.kycfdc.bluetooth.blelibrary.dispose;

/**
 * Stand-in for the BLE lock library's reply handlers: a chain of handlers, each taking the
 * decrypted reply frames (as lower-case hex text) whose command, the first two bytes, is its
 * action(); a frame no handler takes is dropped.
 */
public abstract class BaseHandler {

    private BaseHandler next;

    /** Appends a handler to the chain and returns it, so chains can be built in one line. */
    public BaseHandler setNextHandler(BaseHandler next) {
        this.next = next;
        return next;
    }

    /** Passes the frame along the chain to the handler whose action() matches. */
    public void handlerRequest(String response, int length) {
        if (response.startsWith(action())) {
            handler(response, length);
        } else if (next != null) {
            next.handlerRequest(response, length);
        }
    }

    /** @param length the frame's length in bytes */
    protected abstract void handler(String response, int length);

    protected abstract String action();
}
