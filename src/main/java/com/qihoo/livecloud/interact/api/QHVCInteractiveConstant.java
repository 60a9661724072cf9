package com.qihoo.livecloud.interact.api;

/**
 * Named choices taken by the interactive API, held as nested enums.
 */
public class QHVCInteractiveConstant {

    /**
     * Whether the mixed stream lives as long as the room or as long as its user.
     */
    public enum StreamLifeCycle {
        BIND_ROOM,
        BIND_USER
    }
}
