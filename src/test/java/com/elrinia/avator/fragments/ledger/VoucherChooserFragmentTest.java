/*
 * Follows a voucher row of the August ledger into VoucherBrowserActivity and checks what each page
 * shows: lines, approval state, narration, approval tasks, attached documents and their zoomed
 * viewer, a cached reply and its background refresh, the line icons that open CcBillActivity, and
 * task comments in LedgerApprovalScreen. openVoucher builds the browser from the intent the tap
 * records; page waits until a fragment for the given voucher id shows the given title; all
 * collects every view with an id from a hierarchy. cached finds a file by name anywhere under the
 * external cache's Avator folder.
 */
package com.elrinia.avator.fragments.ledger;

import static com.elrinia.avator.fragments.ledger.LedgerReportIntermidiateFragmentTest.texts;
import static com.elrinia.avator.fragments.ledger.LedgerVoucherDtlNew1Test.openAugust;
import static com.elrinia.avator.fragments.ledger.LedgerVoucherDtlNew1Test.vouchers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.R;
import com.elrinia.avator.services.DocumentRefreshService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** A voucher row opens VoucherBrowserActivity, one VoucherChooserFragment page per voucher. */
public class VoucherChooserFragmentTest extends AppTestBase {

    /** Taps the voucher row (August: 0 = JV/0001, 1 = SI/0004) and returns the browser that the tap starts. */
    static VoucherBrowserActivity openVoucher(LedgerReportActivity report, int position) {
        ListView list = vouchers(report);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The voucher browser is started without a result, unlike the report, so
        // getNextStartedActivity is used here.
        Intent intent = shadowOf(report).getNextStartedActivity();
        return Robolectric.buildActivity(VoucherBrowserActivity.class, intent).setup().get();
    }

    /** The page of a voucher once its detail is drawn. */
    static View page(VoucherBrowserActivity browser, String vid, String title) {
        // A one-element array lets the lambda hand the found view out, since captured locals must
        // be effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // Every fragment is scanned because the pager keeps neighbouring pages; matching the
            // title too waits for the detail to be bound, not just for the view to exist.
            for (Fragment f : browser.getSupportFragmentManager().getFragments())
                if (vid.equals(f.getArguments().getString("voucherId")) && f.getView() != null
                        && title.equals(((TextView) f.getView().findViewById(R.id.screenTitle)).getText().toString()))
                    found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first search that includes the root and visits children in index order, so results
     * follow layout order.
     */
    static List<View> all(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    @Test
    public void voucherRowShowsLinesNarrationApprovalAndTasks() {
        VoucherBrowserActivity browser = openVoucher(openAugust(), 1);
        // The browser holds every voucher of the list and opens at the tapped one, here index 1
        // for SI/0004.
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.pager)).getCurrentItem());
        View sales = page(browser, "1009", "Sales : SI/0004");
        // Tasks load after the voucher detail, so the test waits for a task name before reading
        // the page.
        waitFor(() -> texts(sales).contains("Credit Control"));
        // a task pending on Credit Control leaves SI/0004 unapproved; tasks come from dv_tskNw, "sys" comments not counted
        assertTrue(texts(sales).toString().contains("14 Aug 2025, Unapproved, Debit, 29,500.00, Dealer : Sharma Traders, 29,500.00 Dr, "
                + "Credit, 29,500.00, Sales Account, 25,000.00 Cr, Gst Account, 4,500.00 Cr, Narration, , Kharif season supply, "
                + "Approval Tasks, , Accounts Approval, Anita Rao, Comments: , 0, Credit Control, Suresh Patil, Comments: , 2"));
        // the pager's other page: JV/0001 is approved and its cancelled tax line is left out
        View journal = page(browser, "1010", "Journal : JV/0001");
        assertTrue(texts(journal).toString().contains("31 Aug 2025, Approved, Debit, 1,500.00, Dealer : Sharma Traders, 1,500.00 Dr, "
                + "Credit, 1,500.00, Freight Outward, 1,500.00 Cr, Narration, , Freight recovered from dealer"));
        // a second browser on more vouchers leaves this one's page count as it was
        Robolectric.buildActivity(VoucherBrowserActivity.class, new Intent(app(), VoucherBrowserActivity.class)
                .putExtra("txnIds", new ArrayList<>(Arrays.asList("1008", "1009", "1010")))).setup();
        // The first browser still has its two pages after a browser with three vouchers is built,
        // so the page list is not shared between browser instances.
        assertEquals(2, ((ViewPager) browser.findViewById(R.id.pager)).getAdapter().getCount());
    }

    static File cached(String name) throws Exception {
        // try-with-resources closes the directory stream that Files.walk keeps open.
        try (Stream<Path> files = Files.walk(new File(app().getExternalCacheDir(), "Avator").toPath())) {
            List<Path> found = files.filter(f -> f.getFileName().toString().equals(name)).collect(Collectors.toList());
            // Exactly one match is required, so a second copy of the same file anywhere in the
            // tree fails the test.
            assertEquals(1, found.size());
            return found.get(0).toFile();
        }
    }

    static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void documentsOpenZoomedAndTheCachedCopyIsUsedAndRefreshed() throws Exception {
        LedgerReportActivity report = openAugust();
        VoucherBrowserActivity browser = openVoucher(report, 1);
        View sales = page(browser, "1009", "Sales : SI/0004");
        waitFor(() -> texts(sales).contains("1 Document(s)"));
        List<View> images = all(sales, R.id.img_doc);
        assertEquals(1, images.size());
        // A non-null drawable shows the document image was actually loaded into the row.
        assertNotNull(((ImageView) images.get(0)).getDrawable());
        images.get(0).performClick();
        Intent zoom = shadowOf(browser).getNextStartedActivity();
        // itemPos is the index of the tapped image, so the viewer opens on that document.
        assertEquals(0, zoom.getIntExtra("itemPos", -1));
        ZoomableImageViewerActivity viewer = Robolectric.buildActivity(ZoomableImageViewerActivity.class, zoom).setup().get();
        // The zoom viewer has one page per document of the voucher.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        // the reply was cached; make that copy stale and different (two documents) and open the voucher again
        File cache = cached("1009.txt");
        JSONObject copy = read(cache);
        // Appending the first document again gives the cached copy two entries, so a page drawn
        // from the cache is told apart from one drawn from the server's reply.
        copy.getJSONArray("fdList").put(copy.getJSONArray("fdList").get(0));
        // A timestamp of 1000 ms after the epoch makes the cached copy stale.
        copy.put("timeStamp", 1000L);
        Files.write(cache.toPath(), copy.toString().getBytes(StandardCharsets.UTF_8));
        VoucherBrowserActivity again = openVoucher(report, 1);
        View cachedPage = page(again, "1009", "Sales : SI/0004");
        // The page shows the cached copy, two documents, while the stale copy triggers a refresh.
        waitFor(() -> texts(cachedPage).contains("2 Document(s)"));
        assertEquals(2, all(cachedPage, R.id.img_doc).size());
        Intent refresh = shadowOf(again).getNextStartedService();
        while (!refresh.getComponent().getClassName().equals(DocumentRefreshService.class.getName()))
            refresh = shadowOf(again).getNextStartedService();  // the dashboard's cleanup comes first
        assertEquals("1009", refresh.getStringExtra("vid"));
        // The refresh link ends with the document path built from the company id 4478, the value
        // 11 and the voucher id.
        assertTrue(refresh.getStringExtra("link").endsWith("/AMSSERVICE/api/txn/dv_docNw/4478/11/1009"));
        // The service is run by hand because Robolectric only records the start.
        Robolectric.buildService(DocumentRefreshService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> {
            try {
                return read(cache).getJSONArray("fdList").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The rewritten copy holds the server's single document and a newer timestamp.
        assertTrue(read(cache).getLong("timeStamp") > 1000L);
        // Calling cached again checks that the refresh replaced the file rather than adding a
        // second copy.
        cached("1009.txt");
    }

    @Test
    public void lineIconsShowItemsTwoColumnCostCentresAndBills() {
        VoucherBrowserActivity browser = openVoucher(openAugust(), 1);
        View sales = page(browser, "1009", "Sales : SI/0004");
        List<View> icons = all(sales, R.id.ccbill);  // dealer (bills), sales (items, cost centres), tax (nothing)
        // The tax line has neither items, cost centres nor bills, so its icon is hidden.
        assertEquals(View.GONE, icons.get(2).getVisibility());
        icons.get(1).performClick();
        CcBillActivity items = Robolectric.buildActivity(CcBillActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // Cost centres add up to the sales line: 15,000 + 10,000 = 25,000, as do the item amounts
        // 9,000 + 16,000.
        assertEquals("[Sales Account ( Items ), 25,000.00, "
                + "Urea 45kg Bag, 9,000.00, Unit (Bag), Qty: , 30.0, Rate: , 300.00, Disc: , 0%, Disc. Amt: , 0, "
                + "Potash 50kg Bag, 16,000.00, Unit (Bag), Qty: , 16.0, Rate: , 1000.00, Disc: , 1%, Disc. Amt: , 160.00, "
                + "14-08-2025, Department, Branch, Cost, Fertiliser, Pune, 15,000 Cr, Seeds, Pune, 10,000 Cr]",
                texts(items.getWindow().getDecorView()).toString());
        icons.get(0).performClick();
        CcBillActivity bills = Robolectric.buildActivity(CcBillActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // One New Ref bill for the full 29,500 settles the dealer line.
        assertEquals("[Dealer : Sharma Traders, 29,500.00, Ref. No., Ref. Type, Date, Amount, SI/0004, New Ref, 14-08-2025, 29,500 Dr]",
                texts(bills.getWindow().getDecorView()).toString());
    }

    @Test
    public void taskRowOpensApprovalTasksAndCommentsLeaveOutSys() {
        VoucherBrowserActivity browser = openVoucher(openAugust(), 1);
        View sales = page(browser, "1009", "Sales : SI/0004");
        waitFor(() -> texts(sales).contains("Credit Control"));
        ((View) all(sales, R.id.comment_view).get(1).getParent()).performClick();
        LedgerApprovalScreen approval = Robolectric.buildActivity(LedgerApprovalScreen.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        View tasks = approval.findViewById(R.id.lvApproval);
        assertEquals("[Accounts Approval, Anita Rao, Comments: , 0, Credit Control, Suresh Patil, Comments: , 2]", texts(tasks).toString());
        assertEquals(View.VISIBLE, all(tasks, R.id.isApproved).get(0).getVisibility());
        // The first task shows the approved mark and the second the unapproved one, matching the
        // page's Unapproved status.
        assertEquals(View.VISIBLE, all(tasks, R.id.isUnApproved).get(1).getVisibility());
        // the first task is opened at start: its only comment is "sys"
        assertEquals("[No data found]", texts(approval.findViewById(R.id.lv_comment)).toString());
        ((View) all(tasks, R.id.comment_view).get(1).getParent()).performClick();
        // Its two comments match the count of 2 shown on the task, while the first task's count is
        // 0 because its only comment is "sys".
        assertEquals("[Credit limit exceeded, hold, Suresh Patil, 15-08-2025 09:45, "
                + "Dealer promised payment by September, Rakesh Sharma, 16-08-2025 18:10]",
                texts(approval.findViewById(R.id.lv_comment)).toString());
    }
}
