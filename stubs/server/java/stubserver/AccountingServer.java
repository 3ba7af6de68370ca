/*
 * Answers the app's JSON calls over HTTP on the loopback address, computing each reply from the
 * Books data loaded at start and the request body. handle accepts only POST under /AMSSERVICE/api/
 * and splits the rest of the path into segments for route. An unknown call gets 404, unparsable
 * JSON gets 400 and any other runtime error gets 500, each with a body of type error. Only getotp
 * and dlogin work without a key: getotp stores a six-digit OTP per mobile, and a login whose pw
 * matches removes that OTP and issues a random 32-hex-digit secretKey. Every other call must carry
 * an issued key or gets {"type":"autherror"}, and most of them name the company and segment in the
 * path segments after the call name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the accounting server the app talks to, NOT the real server: for local runs and tests.
 * It listens on 127.0.0.1 only, keeps its books in one data file (stubs/server/data.json, or the path in the
 * system property stub.data) and computes every answer from that data and the request. An OTP is made per
 * request and a login must carry it as pw; each login issues a new secret key, and every later call must carry
 * an issued key, else it answers {"type":"autherror"}.
 */
public final class AccountingServer {
    private static final String PREFIX = "/AMSSERVICE/api/";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Books books;
    private final SecureRandom random = new SecureRandom();
    /** Secret keys issued at login, with the mobile number each was issued to. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    /** The last OTP sent to each mobile number; login must carry it as pw, and uses it up. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();

    private AccountingServer(int port, Books books) throws IOException {
        this.books = books;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static AccountingServer start(int port) throws IOException {
        Path file = Paths.get(System.getProperty("stub.data", "stubs/server/data.json"));
        try {
            return new AccountingServer(port, new Books(file));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read " + file.toAbsolutePath() + ": " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Accounting stand-in listening on http://127.0.0.1:" + port
                + " (data: " + System.getProperty("stub.data", "stubs/server/data.json") + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject out;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(PREFIX)) {
                status = 404;
                out = error("Unknown call");
            } else {
                out = route(path.substring(PREFIX.length()).split("/"), body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                if (out == null) {
                    status = 404;
                    out = error("Unknown call");
                }
            }
        } catch (JSONException e) {
            status = 400;
            out = error("Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = error("Server error: " + e);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject error(String msg) {
        try {
            return new JSONObject().put("type", "error").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("type", "success");
    }

    private static boolean is(String[] p, int length, String... head) {
        if (p.length != length) return false;
        for (int i = 0; i < head.length; i++) if (!p[i].equals(head[i])) return false;
        return true;
    }

    private static LocalDate day(String dmy) {
        return Books.date(dmy);
    }

    private static int id(Object o) {
        return new BigDecimal(String.valueOf(o).trim()).intValue();
    }

    private JSONObject route(String[] p, JSONObject req) throws JSONException {
        if (is(p, 3, "auth", "dlogin", "getotp")) return otp(req);
        if (is(p, 3, "auth", "dlogin")) return login(p[2], req);
        String mobile = keys.get(req.optString("secretKey"));
        if (mobile == null) return new JSONObject().put("type", "autherror");
        JSONObject user = books.user(mobile);
        try {
            if (is(p, 2, "auth", "cmplist")) return companies(user);
            if (is(p, 2, "sync", "ledgerSync")) return ledgerSync(user);
            if (is(p, 4, "ledger", "device", "vendor", "relatedledger")) return related(req);
            if (is(p, 3, "custom", "report", "saleorder")) return saleOrders(req);
            if (is(p, 3, "ledger", "device", "confirmation")) return confirmation(req);
            String call = is(p, 7, "dailyreport", "ledgermonthlyNw") ? "monthly"
                    : is(p, 6, "dailyreport", "ledgerreport") ? "report"
                    : is(p, 6, "dailyreport", "billstatus") ? "bills"
                    : is(p, 5, "doc", "download", "device") ? "download"
                    : is(p, 5, "ledger", "device", "closingBalance") ? "closing"
                    : is(p, 5, "txn") && p[1].matches("dv_(txn|doc|tsk)Nw") ? p[1] : null;
            if (call == null) return null;
            int c = p[0].equals("doc") || p[0].equals("ledger") ? 3 : 2;
            JSONObject company = books.company(p[c], p[c + 1]);
            if (company == null) return error("Unknown company or segment");
            switch (call) {
                case "monthly": return monthly(company, day(p[4]), day(p[5]), p[6]);
                case "report": return ledgerReport(company, day(p[4]), day(p[5]), req);
                case "bills": return billStatus(company, day(p[5]), req);
                case "download": return download(company, req);
                case "closing": return closingBalance(company, req);
                default: return voucher(company, call, p[4]);
            }
        } catch (DateTimeParseException | NumberFormatException e) {
            return error("Bad value: " + e.getMessage());
        }
    }

    // ---- auth ----

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private JSONObject otp(JSONObject req) throws JSONException {
        JSONObject user = books.user(req.optString("mobileNo").trim());
        if (user == null || !books.companiesOf(user).contains(req.optInt("vendorCid")))
            return new JSONObject().put("msg", "Mobile number not registered");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(user.getString("mobile"), otp);
        return new JSONObject().put("msg", "success").put("otpNo", otp);
    }

    private JSONObject login(String mobile, JSONObject req) throws JSONException {
        JSONObject user = books.user(mobile.trim());
        if (user == null || !otps.remove(user.getString("mobile"), req.optString("pw")))
            return new JSONObject().put("msg", "Invalid Username or Password..!");
        String key = hex(16);
        keys.put(key, user.getString("mobile"));
        String device = req.optString("deviceId").trim().isEmpty() ? "dev-" + hex(6) : req.optString("deviceId").trim();
        JSONArray cred = new JSONArray(), own = new JSONArray(), rel = new JSONArray(), comps = new JSONArray();
        for (int cid : books.companiesOf(user)) {
            cred.put(new JSONObject().put("cid", cid).put("keyCode", key).put("deviceId", device).put("accessKey", hex(8)));
            List<Integer> lids = books.userLedgers(user, cid);
            for (int i = 0; i < lids.size(); i++)
                (i == 0 ? own : rel).put(new JSONObject().put("lid", lids.get(i)).put("cid", cid)
                        .put("ledgerName", books.ledgers.get(lids.get(i)).getString("name")));
            comps.put(books.companyJson(cid, user));
        }
        return new JSONObject().put("msg", "Valid Username or Password..!").put("compCredentialDetails", cred)
                .put("ledgerDetails", own).put("relatedLedgerDetails", rel).put("compList", comps);
    }

    private JSONObject companies(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        for (int cid : books.companiesOf(user)) list.put(books.companyJson(cid, user));
        return success().put("data", list);
    }

    private JSONObject ledgerSync(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        List<Integer> cids = books.companiesOf(user);
        for (JSONObject l : books.ledgers.values()) {
            if (!cids.contains(l.getInt("cid"))) continue;
            if (l.optInt("status", 1) == 0) {
                // a deletion entry names only the ledger
                list.put(new JSONObject().put("id", l.getInt("id")).put("cid", l.getInt("cid")).put("status", 0));
                continue;
            }
            JSONObject g = books.group(l);
            list.put(new JSONObject().put("id", l.getInt("id")).put("cid", l.getInt("cid")).put("ledgerName", l.getString("name"))
                    .put("billApp", g.getInt("bill")).put("ccApp", g.getInt("cc")).put("isSystem", l.optInt("sys", 0))
                    .put("status", l.optInt("status", 1))
                    .put("groupId", new JSONObject().put("id", g.getInt("id")).put("ledgerGroupName", g.getString("name"))
                            .put("groupNature", g.getString("nature")).put("isSystem", g.getInt("sys"))));
        }
        return success().put("data", list);
    }

    // ---- ledgers ----

    private JSONObject related(JSONObject req) throws JSONException {
        int cid = id(req.opt("cid"));
        JSONObject ledger = books.ledgerByName(cid, req.optString("ledgerName"));
        if (ledger == null) return error("Ledger not found").put("data", new JSONArray());
        JSONArray list = new JSONArray();
        for (int lid : books.related(cid, ledger.getInt("id")))
            list.put(new JSONObject().put("ledgerName", books.ledgers.get(lid).getString("name")).put("lid", lid).put("cid", cid));
        return success().put("data", list).put("msg", list.length() + " related ledger(s)");
    }

    private JSONObject monthly(JSONObject company, LocalDate from, LocalDate to, String lid) throws JSONException {
        JSONObject ledger = books.ledger(company.getInt("id"), id(lid));
        if (ledger == null) return error("Ledger not found");
        return success().put("data", books.monthly(ledger.getInt("id"), from, to));
    }

    private JSONObject ledgerReport(JSONObject company, LocalDate from, LocalDate to, JSONObject req) throws JSONException {
        JSONObject ledger = books.ledger(company.getInt("id"), id(req.opt("ledger")));
        if (ledger == null) return error("Ledger not found");
        return success().put("data", books.ledgerReport(ledger.getInt("id"), from, to));
    }

    private JSONObject closingBalance(JSONObject company, JSONObject req) throws JSONException {
        JSONObject ledger = books.ledgerByName(company.getInt("id"), req.optString("ledgerName"));
        if (ledger == null) return error("Ledger not found").put("data", new JSONArray());
        BigDecimal bal = books.balanceOn(ledger.getInt("id"), day(req.optString("date")));
        return success().put("msg", "success").put("data", new JSONArray().put(new JSONObject()
                .put("lid", ledger.getInt("id")).put("ledgerName", ledger.getString("name")).put("balance", bal)));
    }

    private JSONObject confirmation(JSONObject req) throws JSONException {
        JSONObject company = books.company(req.optString("cid"), req.optString("segid"));
        if (company == null) return error("Unknown company or segment");
        JSONObject data = req.optJSONObject("ledgerConfirmData");
        if (data == null) return error("No confirmation data");
        JSONObject ledger = books.ledger(company.getInt("id"), id(data.opt("lid")));
        if (ledger == null) return error("Ledger not found");
        LocalDate on = day(data.optString("date"));
        return success().put("msg", "Balance of " + ledger.getString("name") + " as on " + Books.dmy(on) + " ("
                + Books.drCr(books.balanceOn(ledger.getInt("id"), on)) + ") confirmed");
    }

    private JSONObject download(JSONObject company, JSONObject req) throws JSONException {
        JSONObject ledger = books.ledger(company.getInt("id"), id(req.opt("lid")));
        if (ledger == null) return error("Ledger not found");
        String type = req.optString("docType");
        if (!type.equals("pdf") && !type.equals("excel")) return error("Unknown document type");
        List<String> title = new ArrayList<>();
        List<Object[]> rows = LedgerDocs.rows(books, company, ledger, day(req.optString("fromDate")), day(req.optString("toDate")), title);
        byte[] file = type.equals("pdf") ? LedgerDocs.pdf(title, rows) : LedgerDocs.spreadsheet(title, rows);
        return success().put("b", Base64.getEncoder().encodeToString(file));
    }

    // ---- vouchers ----

    private JSONObject voucher(JSONObject company, String call, String vid) throws JSONException {
        JSONObject v = books.voucher(company.getInt("id"), vid);
        if (v == null) return error("Voucher not found");
        switch (call) {
            case "dv_txnNw": return success().put("data", books.voucherDetail(v));
            case "dv_docNw": return success().put("fdList", books.documents(v));
            default: return success().put("tskList", Books.tasks(v));
        }
    }

    // ---- bill-wise and orders ----

    private JSONObject billStatus(JSONObject company, LocalDate asOn, JSONObject req) throws JSONException {
        int cid = company.getInt("id");
        String category = req.optString("category");
        boolean summary = req.optString("billStatType").equals("billSumm");
        int[] breaks = {30, 60, 90};
        String dateType = req.optString("dateType");
        if (dateType.contains("#")) {
            String[] b = dateType.substring(dateType.indexOf('#') + 1).split("@");
            for (int i = 0; i < 3 && i < b.length; i++) breaks[i] = Integer.parseInt(b[i].trim());
        }
        Set<Integer> parties = new LinkedHashSet<>();
        for (String s : req.optString("partyNames").split(",")) {
            if (s.trim().isEmpty() || books.ledger(cid, id(s)) == null) continue;
            parties.add(id(s));
            if (summary) parties.addAll(books.related(cid, id(s)));
        }
        JSONArray rows = new JSONArray();
        for (int lid : parties) {
            JSONObject ledger = books.ledgers.get(lid);
            String nature = books.group(ledger).getString("nature");
            if (category.equalsIgnoreCase("buyer") && !nature.equalsIgnoreCase("Asset")
                    || category.equalsIgnoreCase("supplier") && !nature.equalsIgnoreCase("Liability")) continue;
            List<Books.Bill> bills = books.bills(lid, asOn);
            if (summary && !bills.isEmpty()) rows.put(books.billSummaryRow(ledger, bills, asOn, breaks, company.getString("segName")));
            if (!summary) for (Books.Bill b : bills) rows.put(books.billRow(ledger, b, asOn, breaks));
        }
        return success().put("data", rows);
    }

    private JSONObject saleOrders(JSONObject req) throws JSONException {
        JSONObject company = books.company(req.optString("cid"), req.optString("segid"));
        if (company == null) return error("Unknown company or segment");
        int cid = company.getInt("id");
        Set<Integer> parties = new LinkedHashSet<>();
        if (books.ledger(cid, id(req.opt("partyId"))) != null) {
            parties.add(id(req.opt("partyId")));
            parties.addAll(books.related(cid, id(req.opt("partyId"))));
        }
        return success().put("data", books.saleOrders(cid, parties, day(req.optString("fromDate")), day(req.optString("toDate")),
                req.optString("status", "-1").trim()));
    }
}
