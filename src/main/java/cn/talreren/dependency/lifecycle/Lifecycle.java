/*
 * Declares a component's lifecycle transitions (init, start, stop and destroy, each of which may
 * throw DependencyLifecycleException), plus listener registration and queries for the current
 * state.
 */
package cn.talreren.dependency.lifecycle;

import cn.talreren.dependency.exception.DependencyLifecycleException;

/**
 * A component with an init/start/stop/destroy cycle whose state changes are announced to
 * registered listeners.
 */
public interface Lifecycle {

    public void addLifecycleListener(LifecycleListener listener);

    public LifecycleListener[] findLifecycleListeners();

    public void removeLifecycleListener(LifecycleListener listener);

    public void init() throws DependencyLifecycleException;

    public void start() throws DependencyLifecycleException;

    public void stop() throws DependencyLifecycleException;

    public void destroy() throws DependencyLifecycleException;

    /**
     * The LifecycleState reached so far; that state's getLifecycleEvent gives the matching event
     * type, such as "after_start", or null for NEW and FAILED.
     */
    public LifecycleState getState();

    public String getStateName();
}
