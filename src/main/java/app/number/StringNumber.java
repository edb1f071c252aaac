/*
 * Wraps a numeric string as a Number and parses it again on every conversion instead of keeping a
 * parsed form. Equality, hashing and toString all use the raw text, so "1" and "1.0" are unequal
 * even though their values match.
 */
package app.number;

import java.math.BigDecimal;

public final class StringNumber extends Number {
    private final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof StringNumber) {
            StringNumber num = (StringNumber) obj;
            // The identity check covers two null values, which equals would otherwise throw on.
            return value == num.value || value.equals(num.value);
        }
        return false;
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int intValue() {
        // Tries int first, then keeps the low 32 bits of a long, then uses BigDecimal for decimals
        // and exponents, so "2.5" gives 2; text none of these accept throws NumberFormatException.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            try {
                return (int) Long.parseLong(value);
            } catch (NumberFormatException ex1) {
                return new BigDecimal(value).intValue();
            }
        }
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // Decimal text such as "3.9" lands here and truncates toward zero to 3.
            return new BigDecimal(value).longValue();
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
