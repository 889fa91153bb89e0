/*
 * A single callback that takes no arguments and returns nothing, so an implementer learns only
 * that onResult was called.
 */
package app.listener;

public interface ResultCallback {
    void onResult();
}
