/*
 * Builds a ledger statement for one ledger over a date range, then renders it either as a
 * hand-built PDF or as a SpreadsheetML workbook. rows fills the caller's title list and returns
 * the table: an opening balance from balanceBefore, one row per voucher, a Total row and a closing
 * balance. Each voucher's net for this ledger goes to Debit when it is zero or more, and to
 * Credit, negated, otherwise. pdf and spreadsheet both take the title and rows that rows produced.
 * pdf puts 64 Courier lines on each page and numbers page p as object 4+2p, with its text stream
 * as object 5+2p.
 */
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The ledger statement that doc/download returns: a plain PDF or a SpreadsheetML 2003 workbook. */
final class LedgerDocs {
    private static final String[] HEAD = {"Date", "Type", "No", "Particulars", "Debit", "Credit", "Balance"};

    /** Title lines, then table rows of seven cells (amount cells are BigDecimal or null). */
    static List<Object[]> rows(Books books, JSONObject company, JSONObject ledger, LocalDate from, LocalDate to, List<String> title)
            throws JSONException {
        int lid = ledger.getInt("id");
        title.add(company.getString("name"));
        title.add("Ledger: " + ledger.getString("name"));
        title.add("Period: " + Books.dmy(from) + " to " + Books.dmy(to));
        List<Object[]> rows = new ArrayList<>();
        BigDecimal bal = books.balanceBefore(lid, from), dr = BigDecimal.ZERO, cr = BigDecimal.ZERO;
        rows.add(new Object[]{Books.dmy(from), "", "", "Opening Balance", null, null, Books.drCr(bal)});
        for (JSONObject v : books.vouchersOf(lid, from, to)) {
            BigDecimal own = Books.net(v, lid);
            bal = bal.add(own);
            StringBuilder other = new StringBuilder();
            for (JSONObject line : Books.list(v.getJSONArray("lines")))
                if (Books.active(line) && line.getInt("lid") != lid)
                    other.append(other.length() > 0 ? ", " : "").append(books.ledgers.get(line.getInt("lid")).getString("name"));
            BigDecimal d = own.signum() >= 0 ? own : null, c = own.signum() < 0 ? own.negate() : null;
            if (d != null) dr = dr.add(d);
            if (c != null) cr = cr.add(c);
            rows.add(new Object[]{v.getString("date"), v.getString("type"), v.getString("no"), other.toString(), d, c, Books.drCr(bal)});
        }
        rows.add(new Object[]{"", "", "", "Total", dr, cr, ""});
        rows.add(new Object[]{Books.dmy(to), "", "", "Closing Balance", null, null, Books.drCr(bal)});
        return rows;
    }

    private static String cell(Object o) {
        return o == null ? "" : o instanceof BigDecimal ? ((BigDecimal) o).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() : o.toString();
    }

    private static String cut(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n - 2) + "..";
    }

    /** A PDF written by hand: Courier text, 64 lines to an A4 page. */
    static byte[] pdf(List<String> title, List<Object[]> rows) {
        List<String> lines = new ArrayList<>(title);
        lines.add("");
        String fmt = "%-10s %-11s %-9s %-26s %11s %11s %14s";
        lines.add(String.format(fmt, (Object[]) HEAD));
        for (Object[] r : rows)
            lines.add(String.format(fmt, cell(r[0]), cut(cell(r[1]), 11), cut(cell(r[2]), 9), cut(cell(r[3]), 26),
                    cell(r[4]), cell(r[5]), cell(r[6])));
        int perPage = 64, pages = (lines.size() + perPage - 1) / perPage;
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 8 Tf 11 TL 30 810 Td\n");
            for (String l : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage)))
                text.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                        .append(") Tj T*\n");
            text.append("ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void row(StringBuilder x, Object... cells) {
        x.append("<Row>");
        for (Object c : cells)
            x.append(c instanceof BigDecimal ? "<Cell><Data ss:Type=\"Number\">" + cell(c) + "</Data></Cell>"
                    : "<Cell><Data ss:Type=\"String\">" + xml(cell(c)) + "</Data></Cell>");
        x.append("</Row>\n");
    }

    /** A SpreadsheetML 2003 workbook (opens as .xls) with one sheet, "Ledger". */
    static byte[] spreadsheet(List<String> title, List<Object[]> rows) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"Ledger\"><Table>\n");
        for (String t : title) row(x, t);
        row(x);
        row(x, (Object[]) HEAD);
        for (Object[] r : rows) row(x, r);
        x.append("</Table></Worksheet></Workbook>\n");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }
}
