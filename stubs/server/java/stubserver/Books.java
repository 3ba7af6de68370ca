package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's books, read from its data file, and every figure the calls answer with:
 * balances, month sums, ledger rows, voucher detail, bills with ageing, sale orders.
 */
final class Books {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    final JSONObject data;
    final Map<Integer, JSONObject> companies = new LinkedHashMap<>();
    final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    final Map<Integer, JSONObject> ledgers = new LinkedHashMap<>();
    final Map<Integer, JSONObject> items = new LinkedHashMap<>();
    final List<JSONObject> vouchers = new ArrayList<>();

    Books(Path file) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        index("companies", companies);
        index("groups", groups);
        index("ledgers", ledgers);
        index("items", items);
        vouchers.addAll(list(data.getJSONArray("vouchers")));
        vouchers.sort(Comparator.comparing((JSONObject v) -> date(v.optString("date"))).thenComparingInt(v -> v.optInt("vid")));
    }

    private void index(String key, Map<Integer, JSONObject> map) throws JSONException {
        for (JSONObject o : list(data.getJSONArray(key))) map.put(o.getInt("id"), o);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static LocalDate date(String dmy) {
        return LocalDate.parse(dmy.trim(), DMY);
    }

    static String dmy(LocalDate d) {
        return d.format(DMY);
    }

    static BigDecimal amt(JSONObject o, String key) {
        String s = o.optString(key, "0");
        try {
            return new BigDecimal(s.isEmpty() || s.equals("null") ? "0" : s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A signed balance as the app's details text: "1500.00 Dr" or "1500.00 Cr". */
    static String drCr(BigDecimal signed) {
        return signed.abs().setScale(2, RoundingMode.HALF_UP).toPlainString() + (signed.signum() < 0 ? " Cr" : " Dr");
    }

    // ---- users and companies ----

    JSONObject user(String mobile) throws JSONException {
        for (JSONObject u : list(data.getJSONArray("users"))) if (u.getString("mobile").equals(mobile)) return u;
        return null;
    }

    /** The company ids the user holds ledgers in, in the data file's order. */
    List<Integer> companiesOf(JSONObject user) throws JSONException {
        List<Integer> out = new ArrayList<>();
        JSONObject map = user.getJSONObject("ledgers");
        for (Integer cid : companies.keySet()) if (map.has(String.valueOf(cid))) out.add(cid);
        return out;
    }

    /** The user's ledgers in a company; the first is the user's own ledger, the rest are related ledgers. */
    List<Integer> userLedgers(JSONObject user, int cid) throws JSONException {
        List<Integer> out = new ArrayList<>();
        JSONArray a = user.getJSONObject("ledgers").optJSONArray(String.valueOf(cid));
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optInt(i));
        return out;
    }

    /** Ledgers listed together with lid for some user (lid itself left out). */
    List<Integer> related(int cid, int lid) throws JSONException {
        Set<Integer> out = new LinkedHashSet<>();
        for (JSONObject u : list(data.getJSONArray("users"))) {
            List<Integer> own = userLedgers(u, cid);
            if (own.contains(lid)) out.addAll(own);
        }
        out.remove(lid);
        return new ArrayList<>(out);
    }

    static long epochMs(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The company JSON of the app: id, name, sname, domain, isVendor and extraParams for this user. */
    JSONObject companyJson(int cid, JSONObject user) throws JSONException {
        JSONObject c = companies.get(cid);
        List<Integer> own = userLedgers(user, cid);
        JSONObject dealer = own.isEmpty() ? null : ledgers.get(own.get(0));
        JSONObject extra = new JSONObject()
                .put("invMod", c.getString("invMod"))
                .put("costCatNames", c.getString("costCatNames"))
                .put("isDashBoardEnable", c.getString("dashboard"))
                .put("lid", dealer == null ? "0" : String.valueOf(dealer.getInt("id")))
                .put("ledgerName", dealer == null ? "" : dealer.getString("name"))
                .put("amtDecimalPlace", c.getString("decimals"))
                .put("comma_format", c.getString("commaFormat"))
                .put("segId", c.getString("segId"))
                .put("vPeriodId", c.getString("vPeriodId"))
                .put("fromDt", epochMs(date(c.getString("from"))))
                .put("toDt", epochMs(date(c.getString("to"))));
        return new JSONObject().put("id", cid).put("name", c.getString("name")).put("sname", c.getString("sname"))
                .put("domain", c.getString("domain")).put("isVendor", c.getString("isVendor")).put("extraParams", extra);
    }

    /** The company when the segment matches it, else null. */
    JSONObject company(String cid, String seg) throws JSONException {
        try {
            JSONObject c = companies.get(Integer.parseInt(cid.trim()));
            return c != null && c.getString("segId").equals(seg.trim()) ? c : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    JSONObject ledger(int cid, int lid) throws JSONException {
        JSONObject l = ledgers.get(lid);
        return l != null && l.getInt("cid") == cid ? l : null;
    }

    JSONObject ledgerByName(int cid, String name) throws JSONException {
        for (JSONObject l : ledgers.values())
            if (l.getInt("cid") == cid && l.getString("name").equalsIgnoreCase(name.trim())) return l;
        return null;
    }

    JSONObject group(JSONObject ledger) throws JSONException {
        return groups.get(ledger.getInt("group"));
    }

    // ---- postings ----

    static boolean active(JSONObject line) {
        return line.optInt("status", 1) != 0;
    }

    /** The ledger's net amount (dr minus cr) in a voucher, or null when the ledger has no active line in it. */
    static BigDecimal net(JSONObject voucher, int lid) throws JSONException {
        BigDecimal sum = null;
        for (JSONObject line : list(voucher.getJSONArray("lines")))
            if (active(line) && line.getInt("lid") == lid)
                sum = (sum == null ? BigDecimal.ZERO : sum).add(amt(line, "dr")).subtract(amt(line, "cr"));
        return sum;
    }

    /** Balance (Dr positive) after every voucher dated before the given day. */
    BigDecimal balanceBefore(int lid, LocalDate day) throws JSONException {
        BigDecimal bal = amt(ledgers.get(lid), "opening");
        for (JSONObject v : vouchers) {
            if (!date(v.getString("date")).isBefore(day)) break;
            BigDecimal n = net(v, lid);
            if (n != null) bal = bal.add(n);
        }
        return bal;
    }

    BigDecimal balanceOn(int lid, LocalDate day) throws JSONException {
        return balanceBefore(lid, day.plusDays(1));
    }

    /** Vouchers of the ledger dated from..to, in date order. */
    List<JSONObject> vouchersOf(int lid, LocalDate from, LocalDate to) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : vouchers) {
            LocalDate d = date(v.getString("date"));
            if (!d.isBefore(from) && !d.isAfter(to) && net(v, lid) != null) out.add(v);
        }
        return out;
    }

    /** "1" when no approval task is pending or rejected. */
    static String isAcc(JSONObject v) {
        for (JSONObject t : list(v.optJSONArray("tasks"))) if (!"0".equals(t.optString("pending"))) return "0";
        return "1";
    }

    static int docCount(JSONObject v) {
        JSONArray d = v.optJSONArray("docs");
        return d == null ? 0 : d.length();
    }

    // ---- ledger summary and report ----

    /** The "Open" row, then one row per month that has vouchers: dr, cr, txnCnt, rnk (month number). */
    JSONArray monthly(int lid, LocalDate from, LocalDate to) throws JSONException {
        JSONArray rows = new JSONArray();
        rows.put(new JSONObject().put("month", "Open").put("year", from.getYear()).put("dr", balanceBefore(lid, from))
                .put("cr", BigDecimal.ZERO).put("txnCnt", 0).put("rnk", 0));
        Map<LocalDate, BigDecimal[]> months = new LinkedHashMap<>();
        for (JSONObject v : vouchersOf(lid, from, to)) {
            BigDecimal[] m = months.computeIfAbsent(date(v.getString("date")).withDayOfMonth(1),
                    k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            for (JSONObject line : list(v.getJSONArray("lines"))) {
                if (!active(line) || line.getInt("lid") != lid) continue;
                m[0] = m[0].add(amt(line, "dr"));
                m[1] = m[1].add(amt(line, "cr"));
            }
            m[2] = m[2].add(BigDecimal.ONE);
        }
        for (Map.Entry<LocalDate, BigDecimal[]> e : months.entrySet()) {
            LocalDate m = e.getKey();
            rows.put(new JSONObject().put("month", m.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                    .put("year", m.getYear()).put("dr", e.getValue()[0]).put("cr", e.getValue()[1])
                    .put("txnCnt", e.getValue()[2].intValue()).put("rnk", m.getMonthValue()));
        }
        return rows;
    }

    private static JSONObject reportRow(String vid, int rank, BigDecimal clsBal, String lname, String vtype, String vnum,
                                        String isAcc, String isDoc, String dt, BigDecimal signed) throws JSONException {
        return new JSONObject().put("vid", vid).put("rank", rank).put("cls_bal", clsBal).put("lname", lname)
                .put("vtype", vtype).put("vnum", vnum).put("isAcc", isAcc).put("is_doc", isDoc).put("dt1", dt)
                .put("dr", signed.signum() >= 0 ? signed : JSONObject.NULL)
                .put("cr", signed.signum() < 0 ? signed.negate() : JSONObject.NULL)
                .put("details", drCr(signed));
    }

    /**
     * The ledger report rows: a vid "0" row carrying the opening balance, then per voucher a rank 1 row
     * (the ledger's own amount and the running balance) followed by rank 2 rows for the other ledgers of the voucher.
     */
    JSONArray ledgerReport(int lid, LocalDate from, LocalDate to) throws JSONException {
        JSONObject ledger = ledgers.get(lid);
        JSONArray rows = new JSONArray();
        BigDecimal bal = balanceBefore(lid, from);
        rows.put(reportRow("0", 0, bal, ledger.getString("name"), "Opening Balance", "", "1", "0", dmy(from), bal));
        for (JSONObject v : vouchersOf(lid, from, to)) {
            BigDecimal own = net(v, lid);
            bal = bal.add(own);
            String vid = String.valueOf(v.getInt("vid")), acc = isAcc(v), docs = String.valueOf(docCount(v));
            rows.put(reportRow(vid, 1, bal, ledger.getString("name"), v.getString("type"), v.getString("no"), acc, docs,
                    v.getString("date"), own));
            for (JSONObject line : list(v.getJSONArray("lines"))) {
                if (!active(line) || line.getInt("lid") == lid) continue;
                rows.put(reportRow(vid, 2, bal, ledgers.get(line.getInt("lid")).getString("name"), v.getString("type"),
                        v.getString("no"), acc, docs, v.getString("date"), amt(line, "dr").subtract(amt(line, "cr"))));
            }
        }
        return rows;
    }

    // ---- voucher detail ----

    JSONObject voucher(int cid, String vid) throws JSONException {
        for (JSONObject v : vouchers)
            if (v.getInt("cid") == cid && String.valueOf(v.getInt("vid")).equals(vid.trim())) return v;
        return null;
    }

    /** The date of the New Ref (or opening bill) a reference names in a ledger, else null. */
    private String billDate(int lid, String ref) throws JSONException {
        for (JSONObject b : list(ledgers.get(lid).optJSONArray("bills"))) if (b.getString("ref").equals(ref)) return b.getString("date");
        for (JSONObject v : vouchers)
            for (JSONObject line : list(v.getJSONArray("lines")))
                if (line.getInt("lid") == lid)
                    for (JSONObject b : list(line.optJSONArray("bills")))
                        if ("New Ref".equals(b.optString("type")) && b.getString("ref").equals(ref)) return v.getString("date");
        return null;
    }

    /** dv_txnNw's data: lines (vd) with cost centres and bills, narration, items, approval state. */
    JSONObject voucherDetail(JSONObject v) throws JSONException {
        int cid = v.getInt("cid");
        List<String> cats = Arrays.asList(companies.get(cid).getString("costCatNames").split(","));
        JSONArray vd = new JSONArray();
        for (JSONObject line : list(v.getJSONArray("lines"))) {
            BigDecimal dr = amt(line, "dr"), cr = amt(line, "cr");
            boolean debit = dr.signum() > 0;
            JSONArray cc = new JSONArray();
            int row = 0;
            for (JSONObject alloc : list(line.optJSONArray("cc"))) {
                row++;
                BigDecimal a = amt(alloc, "amt");
                for (java.util.Iterator<String> it = alloc.keys(); it.hasNext(); ) {
                    String cat = it.next();
                    if (cat.equals("amt")) continue;
                    cc.put(new JSONObject().put("status", 1).put("blockId", row).put("rowId", String.valueOf(row))
                            .put("colId", Math.max(cats.indexOf(cat), 0) + 1).put("costCatName", cat)
                            .put("ccName", alloc.getString(cat)).put("dr", debit ? a : BigDecimal.ZERO)
                            .put("cr", debit ? BigDecimal.ZERO : a).put("ccDtStr", v.getString("date")));
                }
            }
            JSONArray vbill = new JSONArray();
            for (JSONObject b : list(line.optJSONArray("bills"))) {
                BigDecimal a = b.has("amt") ? amt(b, "amt") : debit ? dr : cr;
                String when = "New Ref".equals(b.optString("type")) ? null : billDate(line.getInt("lid"), b.getString("ref"));
                vbill.put(new JSONObject().put("status", 1).put("refno", b.getString("ref")).put("bill_type", b.getString("type"))
                        .put("dr", debit ? a : BigDecimal.ZERO).put("cr", debit ? BigDecimal.ZERO : a)
                        .put("billDtStr", when == null ? v.getString("date") : when));
            }
            vd.put(new JSONObject().put("ledgerName", ledgers.get(line.getInt("lid")).getString("name"))
                    .put("dr", dr).put("cr", cr).put("status", active(line) ? 1 : 0)
                    .put("vdNarration", line.optBoolean("inv") ? "r1@0" : line.has("narration") ? line.getString("narration") : JSONObject.NULL)
                    .put("cc", cc).put("vbill", vbill));
        }
        Object inv = JSONObject.NULL;
        if (v.has("items")) {
            JSONArray rows = new JSONArray();
            for (JSONObject i : list(v.getJSONArray("items"))) {
                JSONObject item = items.get(i.getInt("item"));
                rows.put(new JSONObject().put("status", 1).put("tqty", amt(i, "qty")).put("amt", amt(i, "amt"))
                        .put("itemId", new JSONObject().put("id", item.getInt("id")).put("itemName", item.getString("name"))
                                .put("unitId", new JSONObject().put("id", item.getInt("unitId")).put("symbol", item.getString("unit"))))
                        .put("invQdetail", new JSONArray().put(new JSONObject().put("disc", i.optString("disc", "0")))));
            }
            inv = new JSONObject().put("invVdetail", rows);
        }
        return new JSONObject().put("vd", vd).put("narration", v.optString("narration", "")).put("invVoucherJson", inv)
                .put("taskObj", JSONObject.NULL).put("vtypeName", v.getString("type")).put("dt", v.getString("date"))
                .put("vid", String.valueOf(v.getInt("vid"))).put("isDoc", String.valueOf(docCount(v)))
                .put("isAcc", isAcc(v)).put("vnum", v.getString("no"));
    }

    JSONArray documents(JSONObject v) throws JSONException {
        JSONArray fd = new JSONArray();
        JSONArray docs = v.optJSONArray("docs");
        for (int i = 0; docs != null && i < docs.length(); i++) {
            String name = docs.getString(i);
            fd.put(new JSONObject().put("fUpload", new JSONArray().put(new JSONObject()
                    .put("fileName", name + "_" + (i + 1) + ".png").put("fileData", data.getJSONObject("images").getString(name)))));
        }
        return fd;
    }

    static JSONArray tasks(JSONObject v) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : list(v.optJSONArray("tasks"))) {
            JSONArray comm = new JSONArray();
            for (JSONObject c : list(t.optJSONArray("comments")))
                comm.put(new JSONObject().put("type", c.getString("type")).put("comments", c.getString("text"))
                        .put("userName", c.getString("user")).put("tskDtStr", c.getString("at")));
            out.put(new JSONObject().put("name", t.getString("name")).put("userName", t.getString("user"))
                    .put("pending", t.getString("pending")).put("tskComm", comm));
        }
        return out;
    }

    // ---- bills and ageing ----

    /** One bill of a ledger as on a day: its debit and credit (raised and settled) and due date. */
    static final class Bill {
        String ref;
        LocalDate due;
        BigDecimal dr = BigDecimal.ZERO, cr = BigDecimal.ZERO;
    }

    /** The ledger's bills raised and settled up to the day, those still outstanding, in order raised. */
    List<Bill> bills(int lid, LocalDate asOn) throws JSONException {
        Map<String, Bill> map = new LinkedHashMap<>();
        for (JSONObject b : list(ledgers.get(lid).optJSONArray("bills"))) {
            Bill bill = map.computeIfAbsent(b.getString("ref"), k -> new Bill());
            bill.ref = b.getString("ref");
            bill.due = date(b.getString("date")).plusDays(b.optInt("days"));
            BigDecimal a = amt(b, "amt");
            if (a.signum() >= 0) bill.dr = bill.dr.add(a); else bill.cr = bill.cr.add(a.negate());
        }
        for (JSONObject v : vouchers) {
            LocalDate d = date(v.getString("date"));
            if (d.isAfter(asOn)) break;
            for (JSONObject line : list(v.getJSONArray("lines"))) {
                if (!active(line) || line.getInt("lid") != lid) continue;
                boolean debit = amt(line, "dr").signum() > 0;
                for (JSONObject b : list(line.optJSONArray("bills"))) {
                    BigDecimal a = b.has("amt") ? amt(b, "amt") : debit ? amt(line, "dr") : amt(line, "cr");
                    Bill bill = map.computeIfAbsent(b.getString("ref"), k -> new Bill());
                    bill.ref = b.getString("ref");
                    if ("New Ref".equals(b.optString("type"))) bill.due = d.plusDays(b.optInt("days"));
                    if (debit) bill.dr = bill.dr.add(a); else bill.cr = bill.cr.add(a);
                }
            }
        }
        List<Bill> out = new ArrayList<>();
        for (Bill b : map.values()) if (b.due != null && b.dr.compareTo(b.cr) != 0) out.add(b);
        return out;
    }

    /** The amount due on a bill, signed as the app shows it: dr - cr for asset ledgers, cr - dr otherwise. */
    BigDecimal due(JSONObject ledger, Bill b) throws JSONException {
        return "Asset".equalsIgnoreCase(group(ledger).getString("nature"))
                ? b.dr.subtract(b.cr) : b.cr.subtract(b.dr);
    }

    /** Bucket 1..4 of a bill: days past due on asOn against the breakpoints (up to p1, p2, p3, beyond). */
    static int bucket(LocalDate due, LocalDate asOn, int[] p) {
        long days = ChronoUnit.DAYS.between(due, asOn);
        return days <= p[0] ? 1 : days <= p[1] ? 2 : days <= p[2] ? 3 : 4;
    }

    static void putAgeing(JSONObject row, BigDecimal[] c) throws JSONException {
        for (int i = 0; i < 4; i++) row.put("c" + (i + 1), c[i]);
    }

    JSONObject billRow(JSONObject ledger, Bill b, LocalDate asOn, int[] p) throws JSONException {
        BigDecimal[] c = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        c[bucket(b.due, asOn, p) - 1] = due(ledger, b);
        JSONObject row = new JSONObject().put("lid", ledger.getInt("id")).put("refno", b.ref).put("due_dt", dmy(b.due))
                .put("dr", b.dr).put("cr", b.cr).put("cur_name", "INR").put("group_nature", group(ledger).getString("nature"));
        putAgeing(row, c);
        return row;
    }

    JSONObject billSummaryRow(JSONObject ledger, List<Bill> bills, LocalDate asOn, int[] p, String segName) throws JSONException {
        BigDecimal[] c = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal dr = BigDecimal.ZERO, cr = BigDecimal.ZERO;
        for (Bill b : bills) {
            dr = dr.add(b.dr);
            cr = cr.add(b.cr);
            int k = bucket(b.due, asOn, p) - 1;
            c[k] = c[k].add(due(ledger, b));
        }
        JSONObject row = new JSONObject().put("lid", String.valueOf(ledger.getInt("id"))).put("lname", ledger.getString("name"))
                .put("dr", dr).put("cr", cr).put("billcnt", bills.size()).put("group_nature", group(ledger).getString("nature"))
                .put("segment_name", segName);
        putAgeing(row, c);
        return row;
    }

    // ---- sale orders ----

    /** Orders of the parties dated from..to with the status ("-1" or empty for all): a rank "1" row, then a row per item. */
    JSONArray saleOrders(int cid, Set<Integer> parties, LocalDate from, LocalDate to, String status) throws JSONException {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : list(data.getJSONArray("orders"))) {
            LocalDate d = date(o.getString("date"));
            if (o.getInt("cid") == cid && parties.contains(o.getInt("party")) && !d.isBefore(from) && !d.isAfter(to)
                    && (status.isEmpty() || status.equals("-1") || status.equals(o.getString("status")))) orders.add(o);
        }
        orders.sort(Comparator.comparing((JSONObject o) -> date(o.optString("date"))).thenComparingInt(o -> o.optInt("vid")));
        JSONArray rows = new JSONArray();
        for (JSONObject o : orders) {
            JSONObject party = ledgers.get(o.getInt("party"));
            List<JSONObject> lines = list(o.getJSONArray("items"));
            List<JSONObject> itemRows = new ArrayList<>();
            BigDecimal qty = BigDecimal.ZERO, sold = BigDecimal.ZERO, amount = BigDecimal.ZERO, saleAmt = BigDecimal.ZERO;
            for (int i = 0; i < lines.size(); i++) {
                JSONObject l = lines.get(i);
                BigDecimal q = amt(l, "qty"), s = amt(l, "sold"), rate = amt(l, "rate");
                BigDecimal saleRate = l.has("saleRate") ? amt(l, "saleRate") : rate;
                qty = qty.add(q);
                sold = sold.add(s);
                amount = amount.add(q.multiply(rate));
                saleAmt = saleAmt.add(q.multiply(saleRate));
                itemRows.add(orderRow(o, party, items.get(l.getInt("item")), "2", o.getInt("vid") * 100 + i + 1,
                        q, s, rate, saleRate, q.multiply(rate)));
            }
            BigDecimal avg = qty.signum() == 0 ? BigDecimal.ZERO : amount.divide(qty, 2, RoundingMode.HALF_UP);
            BigDecimal avgSale = qty.signum() == 0 ? BigDecimal.ZERO : saleAmt.divide(qty, 2, RoundingMode.HALF_UP);
            rows.put(orderRow(o, party, items.get(lines.get(0).getInt("item")), "1", o.getInt("vid") * 100,
                    qty, sold, avg, avgSale, amount));
            for (JSONObject r : itemRows) rows.put(r);
        }
        return rows;
    }

    private JSONObject orderRow(JSONObject o, JSONObject party, JSONObject item, String rank, int ivid, BigDecimal qty,
                                BigDecimal sold, BigDecimal rate, BigDecimal saleRate, BigDecimal amount) throws JSONException {
        JSONObject g = group(party);
        return new JSONObject().put("vid", String.valueOf(o.getInt("vid"))).put("rank", rank).put("ivid", String.valueOf(ivid))
                .put("order_no", o.getString("no")).put("order_date", o.getString("date")).put("status", o.getString("status"))
                .put("syncStat", "1").put("party_id", String.valueOf(party.getInt("id"))).put("party_name", party.getString("name"))
                .put("groupid", String.valueOf(g.getInt("id"))).put("ledger_group_name", g.getString("name"))
                .put("from_item_id", String.valueOf(item.getInt("id"))).put("from_item_name", item.getString("name"))
                .put("to_item_id", String.valueOf(item.getInt("id"))).put("to_item_name", item.getString("name"))
                .put("item_grp_id", String.valueOf(item.getInt("groupId"))).put("item_grp_name", item.getString("group"))
                .put("unit_id", String.valueOf(item.getInt("unitId"))).put("unit_name", item.getString("unit"))
                .put("quantity", qty).put("sale_qty", sold).put("pending_qty", qty.subtract(sold))
                .put("rate", rate).put("sale_rate", saleRate).put("amount", amount);
    }
}
