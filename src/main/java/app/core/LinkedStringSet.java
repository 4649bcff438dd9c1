package app.core;

import java.util.LinkedHashSet;

/**
 * Insertion-ordered set: reserved directory names of the plugin root, and op codes of a package.
 */
public class LinkedStringSet<E> extends LinkedHashSet<E> {
}
