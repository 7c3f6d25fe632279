/*
 * Checks ArrayHasSumFinder.hasSum, which asks whether some subset of the first len values adds up
 * to the target, using each value at most once.
 */
package tordanor.fifteen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayHasSumFinderTest
{
    @Test
    public void findsASubsetThatAddsUpUsingEachValueOnce()
    {
        assertTrue("9 + 5 + 1", ArrayHasSumFinder.hasSum(new int[] { 1, 9, 4, 5 }, 4, 15));
        assertFalse("none found: a five is used only once", ArrayHasSumFinder.hasSum(new int[] { 5, 5 }, 2, 15));
        // Here 9 + 6 would make 15, but the 6 lies past len 2.
        assertFalse("only the first len values", ArrayHasSumFinder.hasSum(new int[] { 9, 2, 6 }, 2, 15));
        assertFalse("no values", ArrayHasSumFinder.hasSum(new int[15], 0, 15));
    }
}
