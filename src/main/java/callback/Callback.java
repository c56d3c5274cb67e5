/*
 * Defines a contract with a boolean availability query and a no-argument reset.
 */
package callback;

public interface Callback {
    boolean isAvailable();

    void reset();
}
