/*
 * Implements Listener with no members of its own and so adds no behaviour.
 */
package app.core;

public final class NullListener implements Listener {
}
