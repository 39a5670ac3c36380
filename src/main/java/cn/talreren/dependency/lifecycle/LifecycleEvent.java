package cn.talreren.dependency.lifecycle;

import java.util.EventObject;

/**
 * A state change of a Lifecycle, as handed to its listeners; the source is the Lifecycle.
 */
public final class LifecycleEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String type;

    /**
     * An optional payload; it may be null, since the constructor accepts any Object.
     */
    private final Object data;

    /**
     * type is an event name such as "before_start" from LifecycleState.
     */
    public LifecycleEvent(Lifecycle lifecycle, String type, Object data) {
        super(lifecycle);
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
