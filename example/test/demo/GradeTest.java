/*
 * Checks that Grade.of gives A for 95 and fail for 20.
 */
package demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GradeTest {

    @Test
    public void grades() {
        assertEquals("A", Grade.of(95));
        assertEquals("fail", Grade.of(20));
    }
}
