package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the plugin package service.
 */
public class PackageInfoHolder<T> {
    public final List<T> list;

    public PackageInfoHolder(List<T> list) {
        this.list = list;
    }

    public static <T> PackageInfoHolder<T> empty() {
        return new PackageInfoHolder<>(new ArrayList<T>());
    }
}
