/*
 * A callback whose onResult does nothing unless a subclass overrides it.
 */
package unnamed;

/**
 * ResultCallback.java
 */
public abstract class ResultCallback {
    public void onResult(Object... params) {
    }
}
