package cn.talreren.dependency.lifecycle;

/**
 * The states a Lifecycle passes through, each with the event fired on entering it; NEW and FAILED
 * notify nobody.
 */
public enum LifecycleState {
    NEW(null),
    INITIALIZING("before_init"),
    INITIALIZED("after_init"),
    STARTING("before_start"),
    STARTED("after_start"),
    STOPPING("before_stop"),
    STOPPED("after_stop"),
    DESTROYING("before_destroy"),
    DESTROYED("after_destroy"),
    FAILED(null);

    /**
     * Null for NEW and FAILED, so a caller must check it before firing an event.
     */
    private final String lifecycleEvent;

    private LifecycleState(String lifecycleEvent) {
        this.lifecycleEvent = lifecycleEvent;
    }

    public String getLifecycleEvent() {
        return lifecycleEvent;
    }
}
