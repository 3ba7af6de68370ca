/*
 * Exercises RealBooksHelper's amount formatting in lakh and million grouping, its financial-year
 * start date, and its file writing and URL cache. format stores the chosen comma_format in the
 * stored extra params before each call so that call sees that style.
 */
package com.elrinia.avator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrinia.avator.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * Amount formatting: lakh or million grouping as the company's comma_format says, two decimals cut, sign kept;
 * the financial year's start and the helper's files.
 */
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
        // 999.999 becomes 999.99: extra decimals are cut, not rounded.
        assertEquals("999.99", format("l", new BigDecimal("999.999")));
        assertEquals("-98,765.40", format("l", BigDecimal.valueOf(-98765.4)));
        // Zero is shown as a bare "0" without decimals.
        assertEquals("0", format("l", BigDecimal.ZERO));
        // 25,000 groups the same way in lakh and million styles.
        assertEquals("25,000.00", RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(25000.0), true, app()));
        assertEquals("1,234.56", format("m", BigDecimal.valueOf(1234.56)));
        assertEquals("123,456,789.50", format("m", new BigDecimal("123456789.5")));
        assertEquals("-1,234,567.89", format("m", BigDecimal.valueOf(-1234567.891)));
        // The million formatter is called directly here, not through comma_format.
        assertEquals("1,000,000,000.00", RealBooksHelper.generateMilionFormat(BigDecimal.valueOf(1e9), false, app()));
    }

    @Test
    public void financialYearStartsInTheMonthOfItsStartDate() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
        assertEquals("01-04-2025", RealBooksHelper.financialYrStartDt(f.parse("15-08-2025"), false, "01-04-2025"));
        // February 2026 still falls in the year that started on 01-04-2025.
        assertEquals("01-04-2025", RealBooksHelper.financialYrStartDt(f.parse("10-02-2026"), false, "01-04-2025"));
        // With the flag true the start moves back one year.
        assertEquals("01-04-2024", RealBooksHelper.financialYrStartDt(f.parse("15-08-2025"), true, "01-04-2025"));
    }

    @Test
    public void filesAreWrittenAndCachedInsideTheAppsOwnFolder() throws Exception {
        RealBooksHelper.writefile(app(), "first line", "notes", false);
        // readFile returns the line with a trailing newline.
        assertEquals("first line\n", RealBooksHelper.readFile(app(), "notes", false));
        RealBooksHelper.performURLCaching(app(), "4478", "/dailyreport/ledgermonthlyNw", "{\"type\":\"success\"}");
        assertEquals("{\"type\":\"success\"}\n", RealBooksHelper.getCachedURLdata(app(), "4478", "/dailyreport/ledgermonthlyNw"));
        // The cache file name is the SHA-1 of the company id joined to the path, under the app's
        // files folder.
        assertTrue(new File(app().getFilesDir(), "Avator/UrlCache/"
                + RealBooksHelper.sha1("4478/dailyreport/ledgermonthlyNw") + ".txt").exists());
    }
}
