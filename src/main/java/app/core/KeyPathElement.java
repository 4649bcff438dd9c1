package app.core;

/**
 * A named part of an animation that a KeyPath can reach.
 */
public interface KeyPathElement {
    /**
     * This is the name that KeyPath.matches compares at this element's depth.
     */
    String getName();
}
