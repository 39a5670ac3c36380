/*
 * Callback contract through which lifecycle state-change events reach observers.
 */
package cn.talreren.dependency.lifecycle;

public interface LifecycleListener {
    public void onLifecycleEvent(LifecycleEvent event);
}
