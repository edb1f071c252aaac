/*
 * Checks how StringNumber turns text into each primitive number type, including text too wide for
 * an int and fractional text, and that text holding no number throws NumberFormatException from
 * every conversion.
 */
package app.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StringNumberTest {

    @Test
    public void convertsNumericTextWithItsFallbacks() {
        assertEquals(42, new StringNumber("42").intValue());
        // 4294967297 is 2^32 + 1, so keeping only the low 32 bits, as the test expects, leaves 1.
        assertEquals(1, new StringNumber("4294967297").intValue());
        // Fractions are cut toward zero rather than rounded: 3.9 gives 3 here, and 2.5 gives 2 for
        // longValue below.
        assertEquals(3, new StringNumber("3.9").intValue());
        assertEquals(4294967297L, new StringNumber("4294967297").longValue());
        assertEquals(2L, new StringNumber("2.5").longValue());
        assertEquals(2.5f, new StringNumber("2.5").floatValue(), 0f);
        assertEquals(-0.125, new StringNumber("-0.125").doubleValue(), 0.0);
    }

    @Test
    public void textThatIsNoNumberThrows() {
        StringNumber word = new StringNumber("ten");
        assertThrows(NumberFormatException.class, word::intValue);
        assertThrows(NumberFormatException.class, word::longValue);
        assertThrows(NumberFormatException.class, word::floatValue);
        assertThrows(NumberFormatException.class, word::doubleValue);
    }
}
