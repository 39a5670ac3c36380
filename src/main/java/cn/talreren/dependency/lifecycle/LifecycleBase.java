package cn.talreren.dependency.lifecycle;

import cn.talreren.dependency.exception.DependencyLifecycleException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

/**
 * Base for components with a guarded init/start/stop/destroy cycle; each public transition takes
 * the lock, checks the current state, runs the subclass hook and moves to FAILED if the hook
 * throws.
 */
public abstract class LifecycleBase implements Lifecycle {

    /**
     * The list of registered LifecycleListeners for event notifications.
     */
    private List<LifecycleListener> lifecycleListeners;
    /**
     * The current state of the source component.
     */
    private volatile LifecycleState state = LifecycleState.NEW;

    /**
     * The Lock instance to protect init. start. stop, destroy from concurrent
     * modification
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Nanoseconds per millisecond.
     */
    private static final long ONE_MILLION = 1000L * 1000L;

    public LifecycleBase() {
        // Copy-on-write, so listeners may add or remove themselves during an event loop without a
        // ConcurrentModificationException.
        lifecycleListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        this.lifecycleListeners.add(listener);
    }

    @Override
    public LifecycleListener[] findLifecycleListeners() {// ensure thread safety
        // A zero-length array lets toArray allocate one of the right size; callers get a snapshot
        // they can modify freely.
        return lifecycleListeners.toArray(new LifecycleListener[0]);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        this.lifecycleListeners.remove(listener);
    }

    /**
     * Init the service.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the init fails
     */
    @Override
    public final void init() throws DependencyLifecycleException {
        getLifecycleLogger().info("#{}# starting init.", getName());
        long startTime = System.nanoTime();

        // The lock is reentrant, so start() can call init() and stop() while holding it.
        lock.lock();
        try {
            // Only NEW may be initialized; a second init, or init after a failure, throws.
            if (!this.state.equals(LifecycleState.NEW)) {
                invalidTransition("before_init");
            }

            setState(LifecycleState.INITIALIZING);

            try {
                initInternal();
            } catch (Exception e) {
                setState(LifecycleState.FAILED);
                throw new DependencyLifecycleException("Fail to initInternal.", e);
            }
            setState(LifecycleState.INITIALIZED);
        } finally {
            lock.unlock();
        }

        long endTime = System.nanoTime();
        // Integer division truncates, so a 1,999,999 ns run logs as 1ms.
        long cost = (endTime - startTime) / ONE_MILLION;
        getLifecycleLogger().info("#{}# init completed, cost {}ms.", getName(),
                String.valueOf(cost));
    }

    /**
     * Sub classes should override this for init.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the init fails
     */
    protected abstract void initInternal() throws DependencyLifecycleException;

    /**
     * Start the service.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the start fails
     */
    @Override
    public final void start() throws DependencyLifecycleException {
        getLifecycleLogger().info("#{}# starting start.", getName());
        long startTime = System.nanoTime();

        lock.lock();
        try {
            // Repeated start is a logged no-op rather than an error.
            if (this.state.equals(LifecycleState.STARTING) || this.state.equals(LifecycleState.STARTED)) {
                getLifecycleLogger().warn("#{}# already started, state: {}.", getName(), this.state.name());
                return;
            }

            // A NEW component is initialized first, and a FAILED one is stopped first, so start()
            // recovers from either into a startable state.
            if (state.equals(LifecycleState.NEW)) {
                this.init();
            } else if (state.equals(LifecycleState.FAILED)) {
                this.stop();
            }

            // Reached from INITIALIZED, from STOPPED, or after the recovery above; anything else,
            // such as DESTROYED, throws.
            if (!this.state.equals(LifecycleState.INITIALIZED)
                    && !this.state.equals(LifecycleState.STOPPED)) {
                invalidTransition("before_start");
            }

            setState(LifecycleState.STARTING);

            try {
                startInternal();
            } catch (Exception e) {
                setState(LifecycleState.FAILED);
                throw new DependencyLifecycleException("Fail to startInternal.", e);
            }
            setState(LifecycleState.STARTED);
        } finally {
            lock.unlock();
        }

        long endTime = System.nanoTime();
        long cost = (endTime - startTime) / ONE_MILLION;
        getLifecycleLogger().info("#{}# start completed, cost {}ms.", getName(), String.valueOf(cost));
    }

    /**
     * Sub classes should override this for start.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the start fails
     */
    protected abstract void startInternal() throws DependencyLifecycleException;

    /**
     * Stop the service.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the stop fails
     */
    @Override
    public final void stop() throws DependencyLifecycleException {
        getLifecycleLogger().info("#{}# starting stop.", getName());
        long startTime = System.nanoTime();

        lock.lock();
        try {
            // Repeated stop is a logged no-op.
            if (this.state.equals(LifecycleState.STOPPING) || this.state.equals(LifecycleState.STOPPED)) {
                getLifecycleLogger().warn("LifecycleBase.alreadyStopped, state: {}.", this.state.name());
                return;
            }

            // NEW may be stopped directly, which skips init and moves straight to STOPPED;
            // INITIALIZED is rejected here.
            if (!this.state.equals(LifecycleState.NEW) && !this.state.equals(LifecycleState.FAILED) && !this.state.equals(LifecycleState.STARTED)) {
                invalidTransition("before_stop");
            }

            setState(LifecycleState.STOPPING);

            try {
                stopInternal();
            } catch (Exception e) {
                setState(LifecycleState.FAILED);
                throw new DependencyLifecycleException("Fail to stopInternal.", e);
            }

            setState(LifecycleState.STOPPED);
        } finally {
            lock.unlock();
        }

        long endTime = System.nanoTime();
        long cost = (endTime - startTime) / ONE_MILLION;
        getLifecycleLogger().info("#{}# stop completed, cost {}ms.", getName(), String.valueOf(cost));
    }

    /**
     * Sub classes should override this for stop.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the stop fails
     */
    protected abstract void stopInternal() throws DependencyLifecycleException;

    /**
     * Destroy the service.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the destroy fails
     */
    @Override
    public final void destroy() throws DependencyLifecycleException {
        getLifecycleLogger().info("#{}# starting destroy.", getName());
        long startTime = System.nanoTime();

        lock.lock();
        try {
            // Repeated destroy is a logged no-op.
            if (this.state.equals(LifecycleState.DESTROYING) ||
                    this.state.equals(LifecycleState.DESTROYED)) {
                getLifecycleLogger().warn("LifecycleBase.alreadyDestroyed, state: {}.", this.state.name());
                return;
            }

            // STARTED is rejected, so a running component must be stopped before it is destroyed.
            if (!this.state.equals(LifecycleState.NEW)
                    && !this.state.equals(LifecycleState.INITIALIZED)
                    && !this.state.equals(LifecycleState.FAILED)
                    && !this.state.equals(LifecycleState.STOPPED)) {
                invalidTransition("before_destroy");
            }

            setState(LifecycleState.DESTROYING);
            try {
                destroyInternal();
            } catch (Exception e) {
                setState(LifecycleState.FAILED);
                throw new DependencyLifecycleException("Fail to destroyInternal.", e);
            }
            setState(LifecycleState.DESTROYED);
        } finally {
            lock.unlock();
        }
        long endTime = System.nanoTime();
        long cost = (endTime - startTime) / ONE_MILLION;
        getLifecycleLogger().info("#{}# destroy completed, cost {}ms.",
                getName(), String.valueOf(cost));
    }

    /**
     * Sub classes should override this for destroy.
     *
     * @throws DependencyLifecycleException if this instance is in an invalid
     *                                      state or if the destroy fails
     */
    protected abstract void destroyInternal() throws DependencyLifecycleException;

    @Override
    public LifecycleState getState() {
        return this.state;
    }

    @Override
    public String getStateName() {
        return this.state.name();
    }

    /**
     * Subclasses override this to name the component in log lines; the default is empty.
     */
    protected String getName() {
        return "";
    }

    /**
     * Logging is off unless a subclass supplies a logger.
     */
    protected Logger getLifecycleLogger() {
        return NOPLogger.NOP_LOGGER;
    }

    /**
     * Called when new state is set.Updates the state and send a notification
     *
     * @param toState The new state for this component.
     * @throws DependencyLifecycleException
     */
    private void setState(LifecycleState toState) throws DependencyLifecycleException {
        // The state is written before listeners run, so listeners calling getState() see the new
        // value; states with a null event notify nobody.
        this.state = toState;
        String eventType = this.state.getLifecycleEvent();
        if (eventType != null) {
            fireLifecycleEvent(eventType, null);
        }
    }

    /**
     * Rejects a state change requested while the component is in an
     * invalid state.
     *
     * @param eventType The state change that was requested.
     * @throws DependencyLifecycleException Always - this exception should be
     *                                      thrown in this situation
     */
    private void invalidTransition(String eventType) throws DependencyLifecycleException {
        String msg = "LifecycleBase.invalidTransition, current state: " + this.state.name() + " event: " + eventType + ".";
        throw new DependencyLifecycleException(msg);
    }

    /**
     * Notify all listeners interested in this event.
     *
     * @param eventType The event that has occurred
     * @param eventData The event data
     */
    private void fireLifecycleEvent(String eventType, Object eventData) {
        LifecycleEvent event = new LifecycleEvent(this, eventType, eventData);
        // Listeners run synchronously under the lifecycle lock; an exception from one skips the
        // rest and propagates out of the transition.
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onLifecycleEvent(event);
        }
    }
}
