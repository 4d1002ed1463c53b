/*
 * Keeps values in the order passed to the constructor and put, and get removes them from the
 * front, so each value is read once in that order.
 */
package org.dortedex.architecture.util;

import java.util.Arrays;
import java.util.LinkedList;

public class Tuple {

    private final LinkedList<Object> objects;

    public Tuple(Object... objects) {
        this.objects = new LinkedList<>();
        this.objects.addAll(Arrays.asList(objects));
    }

    public Tuple put(Object object) {
        this.objects.add(object);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // The cast is unchecked, so a wrong type fails where the caller uses it, and popping an
        // empty list throws NoSuchElementException.
        return (T) objects.pop();
    }
}
