package com.elrinia.avator.helper;

import static org.junit.Assert.assertEquals;

import com.elrinia.avator.AppTestBase;

import org.junit.Test;

import java.math.BigDecimal;

/** Amount formatting: lakh or million grouping as the company's comma_format says, two decimals cut, sign kept. */
public class RealBooksHelperFormatTest extends AppTestBase {

    static String format(String commaFormat, BigDecimal amount) {
        loginCredentials().edit().putString("storedExtraParams", "{\"comma_format\":\"" + commaFormat + "\"}").commit();
        return RealBooksHelper.generateLakhFormat(amount, false, app());
    }

    @Test
    public void lakhAndMillionGroupingDecimalsAndSign() {
        // a double reaches the formatter through BigDecimal.valueOf, as the app passes it
        assertEquals("1,234.56", format("l", BigDecimal.valueOf(1234.56)));
        assertEquals("1,00,000.00", format("l", BigDecimal.valueOf(100000)));
        assertEquals("12,34,56,789.50", format("l", new BigDecimal("123456789.5")));
        assertEquals("999.99", format("l", new BigDecimal("999.999")));
        assertEquals("-98,765.40", format("l", BigDecimal.valueOf(-98765.4)));
        assertEquals("0", format("l", BigDecimal.ZERO));
        assertEquals("25,000.00", RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(25000.0), true, app()));
        assertEquals("1,234.56", format("m", BigDecimal.valueOf(1234.56)));
        assertEquals("123,456,789.50", format("m", new BigDecimal("123456789.5")));
        assertEquals("-1,234,567.89", format("m", BigDecimal.valueOf(-1234567.891)));
        assertEquals("1,000,000,000.00", RealBooksHelper.generateMilionFormat(BigDecimal.valueOf(1e9), false, app()));
    }
}
