/*
 * Checks that Tuple hands its values back one per get, first the constructor arguments and then
 * the put value, and throws NoSuchElementException once all are taken.
 */
package org.dortedex.architecture.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.NoSuchElementException;

import org.junit.Test;

/** A tuple gives its values back in order. */
public class TupleTest
{
    @Test
    public void givesValuesBackInPutOrderThenThrows()
    {
        Tuple tuple = new Tuple("a", 1).put(2.5);

        assertEquals("a", tuple.get());
        assertEquals(Integer.valueOf(1), tuple.get());
        assertEquals(Double.valueOf(2.5), tuple.get());
        assertThrows(NoSuchElementException.class, tuple::get);
    }
}
