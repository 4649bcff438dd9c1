package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the plugin package service.
 */
public class ResultList<T> {
    public final List<T> list;

    public ResultList(List<T> list) {
        this.list = list;
    }

    /**
     * Each call builds a new list, so callers may add to it.
     */
    public static <T> ResultList<T> empty() {
        return new ResultList<>(new ArrayList<T>());
    }
}
