package com.taltavik.cbp;

public interface CbpSysCb {
    /**
     * Called on the main looper for each message of a source the callback is registered for.
     */
    int onRecvMsg(CbpMessage msg);
}
