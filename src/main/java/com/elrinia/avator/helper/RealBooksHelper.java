/*
 * Static helpers shared by the app's activities and fragments, covering view animation, date and
 * amount formatting, JSON building, file caching, HTTP posting and building voucher, cost-centre,
 * bill, purchase, approval and comment rows inside a LinearLayout. Several methods read the same
 * SharedPreferences file "loginCredentials": "storedEmailId" and "storedCompanyId" together name a
 * per-user preferences file, "storedExtraParams" holds a JSON object whose "comma_format" and
 * "amtDecimalPlace" keys steer number formatting, and "domain" feeds the request header. Voucher
 * data moves as JSON strings: the getArray*Pojo parsers turn them into POJO lists, and the
 * *Adapter methods inflate one row per entry, formatting amounts with fractionDigits*,
 * generateLakhFormat or generateMilionFormat. The URL cache is written by performURLCaching and
 * read by getCachedURLdata; both derive the file name from sha1 of the same prefix plus URL, so
 * callers must pass identical arguments to both.
 */
package com.elrinia.avator.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinia.avator.Pojo.BillItemPOJO;
import com.elrinia.avator.Pojo.DualCostCenterItemPOJO;
import com.elrinia.avator.Pojo.PurchaseItemPOJO;
import com.elrinia.avator.Pojo.SingleCostCenterItemPOJO;
import com.elrinia.avator.Pojo.VourcherListScreen3POJO;
import com.elrinia.avator.R;
import com.elrinia.avator.fragments.ledger.CcBillActivity;
import com.android.volley.RequestQueue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to implement globally used methods in activity and fragments
 */
public class RealBooksHelper {
    static RequestQueue requestQueue;

    /**
     * Grows the view from a height of 1 pixel to its measured height, then makes it visible. The
     * duration is the target height converted to dp, so the speed is 1 dp per millisecond. For
     * example, 300 px at density 2 gives a 150 ms animation.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets WRAP_CONTENT rather than the measured pixel height, so the
                // view can still resize if its content changes after the animation.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height to nothing, at 1 dp per millisecond like
     * expand. The view must already be laid out, because an unmeasured view has height 0 and the
     * animation then gets duration 0.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden with GONE instead of being left at height
                // 0. Its layout height keeps its last interpolated value, and expand overwrites it
                // before the next use.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Simulates a long press on the given adapter position by calling the list's long-click
     * listener directly. It does nothing if the list is not long-clickable or has no listener. The
     * row view handed to the listener is a new view built by the adapter with a null convertView,
     * not the row currently on screen.
     */
    public static void longClickItem(AbsListView list, int position) {
        if (!list.isLongClickable()) return;
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        if (null == listener) return;

        ListAdapter adapter = list.getAdapter();
        // Here you have to use the 'adapter' to get the view/item
        listener.onItemLongClick(list, adapter.getView(position, null, list), position, adapter.getItemId(position));
        // Haptic feedback is triggered by hand because calling the listener directly does not go
        // through the normal long-press path that would produce it.
        list.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }


    /**
     * Sums the value under key drcr across the adapter's items. Each item is cast to a list of
     * maps, and for item i the i-th map is read. Every value must be a boxed Double: a null
     * unboxes with a NullPointerException, and any other type throws ClassCastException.
     */
    public static double calculateDrCr(final ListView listview, String drcr) {
        double total = 0;
        int count = listview.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            total = total + (double) ((ArrayList<HashMap<String, Object>>) listview.getAdapter().getItem(i)).get(i).get(drcr);
        }
        return total;
    }

    /**
     * Sums the value under key drcr across the adapter's items, where each item is a single map.
     * Each value must be a non-null Double for the cast and unboxing to succeed.
     */
    public static double calculateDrCrNew(final ListView listviewNew, String drcr) {
        double total = 0;
        int count = listviewNew.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            total = total + (double) ((HashMap<String, Object>) listviewNew.getAdapter().getItem(i)).get(drcr);
        }
        return total;
    }

    /**
     * Formats every word's first letter as capital
     *
     * @param str words to format
     * @return return formatted words
     */
    public static String capitalizeEachWord(String str) {
        StringBuffer s = new StringBuffer();
        // Only runs of ASCII letters count as words, so digits, hyphens and apostrophes split
        // words, and the rest of each word keeps its case. For example, "mcDONALD-jr" becomes
        // "McDONALD-Jr".
        Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
        while (m.find()) {
            m.appendReplacement(s, m.group(1).toUpperCase() + m.group(2));
        }
        return m.appendTail(s).toString();
    }

    /**
     * Lowercases the whole string, then capitalizes each whitespace-separated word and joins the
     * words with single spaces. Leading and trailing space is dropped, so "  hELLO   wORLD "
     * becomes "Hello World". An empty string returns "", but a non-empty string must hold at least
     * one non-space character, because otherwise the single empty word has no first character to
     * read.
     */
    public static String capitalizeFully(String str) {
        if (str.length() == 0)
            return "";
        str = str.toLowerCase();
        final StringBuilder result = new StringBuilder(str.length());
        // Splitting on \s+ after trim collapses runs of spaces, tabs and newlines into one
        // separator.
        String[] words = str.trim().split("\\s+");
        for (int i = 0, l = words.length; i < l; ++i) {
            if (i > 0)
                result.append(" ");
            result.append(Character.toUpperCase(words[i].charAt(0)))
                    .append(words[i].substring(1));
        }
        return result.toString();
    }

    /**
     * Converts a dd-MM-yyyy string into day, abbreviated month name and four-digit year separated
     * by spaces. The day is printed without a leading zero because it comes from Calendar as an
     * int. Only the one type key shown is accepted; any other key throws
     * UnsupportedOperationException.
     */
    public static String formatDate(String inputDate, String type) {
        switch (type) {
            case "DD-MM-YYYY to DD MMM YYYY":
                String temp;
                Calendar cal = new GregorianCalendar();
                try {
                    SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.getDefault());
                    // Input is parsed with the English locale so the digits are read the same way
                    // on every device, while the month name at output uses the device's default
                    // locale.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date date = df.parse(inputDate);
                    cal.setTime(date);
                    temp = cal.get(Calendar.DAY_OF_MONTH) + " " + month.format(date) + " " + cal.get(Calendar.YEAR);
                } catch (Exception e1) {
                    // If the input cannot be parsed, it is returned unchanged rather than raising
                    // an error, so callers may get either format back.
                    temp = inputDate;
                }
                return temp;
            default:
                throw new UnsupportedOperationException("Date format type is unknown");
        }
    }

    /**
     * Formats a Date according to one of three fixed type keys; any other key throws
     * UnsupportedOperationException. "DD MMM YYYY" and "DD MMM YY" print the day with no leading
     * zero, taken from Calendar. "DD-MM-YYYY" zero-pads the day through SimpleDateFormat.
     */
    public static String formatDate(Date date, String type) {
        switch (type) {
            case "DD MMM YYYY":
                Calendar cal = new GregorianCalendar();
                cal.setTime(date);
                return cal.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.getDefault()).format(date) + " " + cal.get(Calendar.YEAR);
            case "DD-MM-YYYY":
                return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
            case "DD MMM YY":
                Calendar cal2 = new GregorianCalendar();
                cal2.setTime(date);
                return cal2.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM", Locale.getDefault()).format(date) + " " + new SimpleDateFormat("yy", Locale.getDefault()).format(date);
            default:
                throw new UnsupportedOperationException("Date format type is unknown");
        }
    }

    /**
     * Returns the same instant moved to the last day of its month, found with getActualMaximum so
     * month lengths and leap years are handled. The time of day is left unchanged.
     */
    public static Date LastDateOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        date = cal.getTime();
        return date;
    }

    /**
     * Returns the same instant moved to day 1 of its month, keeping the time of day.
     */
    public static Date FirstDateOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        date = cal.getTime();
        return date;
    }

    /**
     * Returns a new array of the input's objects sorted by their "from_date" field (dd-MM-yyyy),
     * oldest first. Elements that are not JSON objects are logged and dropped. Each remaining
     * object needs a parseable from_date for the comparison to work.
     */
    public static JSONArray sortJsonArray(JSONArray jsonArr) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                jsonValues.add(jsonArr.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Collections.sort is stable, so objects with equal dates keep their input order.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                Date valA = null;
                Date valB = null;
                try {
                    valA = sdf.parse(a.getString("from_date"));
                    valB = sdf.parse(b.getString("from_date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (valA.getTime() > valB.getTime()) {
                    return 1;
                } else if (valA.getTime() < valB.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return new JSONArray(jsonValues);
    }

    /**
     * Returns financial year start date formatted as dd-MM-yyyy
     *
     * @param date           date, any date in current financial year
     * @param isPreviousYear whether to go back one more year
     * @param fyStartStr     financial year start date string
     * @return date of start of financial year
     */

    public static String financialYrStartDt(Date date, boolean isPreviousYear, String fyStartStr) {
        // The formatter is used both to read fyStartStr and to write the result, so both use
        // dd-MM-yyyy.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar fYearcal = Calendar.getInstance();
        fYearcal.setTime(date);
        // Only the month of fyStartStr is used. If it cannot be parsed, the month stays 0
        // (January), and the result becomes the start of the calendar year.
        int month = 0;
        try {
            Date financialYrStart = formatter.parse(fyStartStr);
            Calendar fyr = Calendar.getInstance();
            fyr.setTime(financialYrStart);
            month = fyr.get(Calendar.MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int selMonth = fYearcal.get(Calendar.MONTH);
        // The day is set to 1 before the month changes, so that a date on, say, the 31st does not
        // overflow into the following month when the target month is shorter. This also means the
        // result always starts on day 1, whatever day fyStartStr names.
        fYearcal.set(Calendar.DAY_OF_MONTH, fYearcal.getActualMinimum(Calendar.DAY_OF_MONTH));
        fYearcal.set(Calendar.MONTH, month);
        // A date whose month comes before the start month belongs to the financial year that began
        // the previous calendar year. For example, with an April start, a February date yields the
        // first of April of the year before.
        if (selMonth < month)
            fYearcal.set(Calendar.YEAR, fYearcal.get(Calendar.YEAR) - 1);
        // This step goes back a further year after the adjustment above, giving the start of the
        // financial year before the one containing the date.
        if (isPreviousYear) {
            fYearcal.set(Calendar.YEAR, fYearcal.get(Calendar.YEAR) - 1);
        }
        return formatter.format(fYearcal.getTime());
    }

    // History util

    /**
     * Method reads the history saved against given @companyId and @activeEmail
     *
     * @param context     getting the app's shared preferences
     * @param activeEmail email id of current logged in account
     * @param companyId   company id to which history will be reference
     * @return history saved for the given @activeEmail and @companyId
     */
    public static ArrayList<HashMap<String, String>> populateHistoryList(Context context, String activeEmail, String companyId) {
        // Each stored ledger id becomes a map holding "ledgerId" and "companyId". The list follows
        // the stored set's iteration order, which is not sorted.
        ArrayList<HashMap<String, String>> history = new ArrayList<>();
        // "error" is the default email that getLedgerNameFromId reads when no login is stored. Any
        // email containing it is treated as logged out and yields an empty list.
        if (!activeEmail.contains("error")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(activeEmail + companyId, Context.MODE_PRIVATE);
            // A null set means nothing has been saved yet, which gives an empty list rather than
            // an error.
            Set<String> his = sharedPreferences.getStringSet("history", null);
            if (his != null)
                for (Object h : his) {
                    HashMap<String, String> innerhis = new HashMap<>();
                    innerhis.put("ledgerId", h.toString());
                    innerhis.put("companyId", companyId);
                    history.add(innerhis);
                }
        }
        return history;
    }

    // Version releated Utils
    public static String getApplicationVersionName(Context context) {
        // Returns the installed package's versionName. It returns "" if the lookup throws, and a
        // null versionName is passed through as null.
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    // Version releated Utils
    public static int getApplicationVersionCode(Context context) {
        // Returns the installed package's versionCode, or 0 if the package lookup throws.
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }
    //create comment json object
    public static JSONObject createApprovalCommentJson(String parentType, int cid, int parentId, String commentStr){
        // Builds the comment payload from the caller's cid, parentType, parentId and comment text,
        // with fixed defaults for every other field. If building fails, an empty object is
        // returned and the error is logged.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // On the platform's org.json, putting a null value removes the key, so "dt",
            // "visible", "id", "canEditflag" and "docId" are absent from the result rather than
            // present as JSON null.
            jsonObject.put("dt", null);
            jsonObject.put("uid", 0);
            jsonObject.put("txnid", 0);
            jsonObject.put("visible", null);
            jsonObject.put("tskDtStr", "DD-MM-YYYY");
            jsonObject.put("status", 0);
            jsonObject.put("counter", 0);
            jsonObject.put("pid", 0);
            jsonObject.put("type", "");
            jsonObject.put("cid", cid);
            jsonObject.put("parentType", parentType);
            jsonObject.put("id", null);
            jsonObject.put("parentId", parentId);
            jsonObject.put("canEditflag", null);
            jsonObject.put("userName", "");
            jsonObject.put("eventName", "");
            jsonObject.put("docId", null);
            jsonObject.put("comments", commentStr);
        } catch (JSONException e){
            jsonObject = new JSONObject();
            Log.e("RealBooksHelper.class",e.getLocalizedMessage());
        }
        return jsonObject;
    }
    /**
     * Parses parentjson and scans its "tskList" array for the first task whose "pending" is 1. It
     * sets that task's "pending" to approvalStatus and returns that task object only, not the
     * whole parent. If no task matches, the last task is returned unchanged, since jsonObject is
     * reassigned on every pass. An empty list, or any parse or missing-key error, yields an empty
     * object.
     */
    public static JSONObject createApproveUnapproveTaskJson(int approvalStatus,String parentjson){

        int pendingStatus = approvalStatus;
        JSONObject jsonObject = new JSONObject();
        try {
        JSONObject jsonObject1 = new JSONObject(parentjson);
        JSONArray jsonArray1 = jsonObject1.getJSONArray("tskList");
        for(int i =0;i<jsonArray1.length();i++) {
            // jsonObject is reused as the loop variable, which is why a scan with no match leaves
            // it pointing at the last element.
            jsonObject = jsonArray1.getJSONObject(i);
            if(jsonObject.getInt("pending")==1){
                jsonObject.put("pending", pendingStatus);
                break;
            }
        }
            }
        catch (Exception e){
            // Any failure, including a task without an integer "pending", discards the partial
            // work and returns an empty object.
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
    /**
     * Returns the "id" of the first task in "tskList" with "pending" equal to 1, or null when none
     * matches. Any exception, such as a task lacking "pending", ends the whole scan with null,
     * even if a later task would have matched.
     */
    public static String getTaskId(String json){
        String tskId = null;
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonArray = new JSONObject(json).getJSONArray("tskList");
            for (int i=0;i<jsonArray.length();i++){
                jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.getInt("pending")==1){
                    tskId = jsonObject.getString("id");
                    break;
                }
            }
        }catch (Exception e){

        }
        // Callers must handle null, which covers both "no pending task" and "unreadable JSON".
        return tskId;
    }
    // Method Giving looking network stat
    public static boolean isNetworkAvailable(Activity activity) {
        // Reports true only when there is an active network and it is connected. A missing
        // connectivity service or any other exception results in false.
        boolean networkStatus = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                networkStatus = true;
            } else
                networkStatus = false;
        } catch (Exception e) {

        }
        return networkStatus;
    }

    // Fragment manager
    public static void replaceFragment(AppCompatActivity activity, Fragment fragment) {
        // The fragment's class name serves as both its tag and its back stack entry name. So every
        // instance of the same fragment class shares one entry name.
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = activity.getSupportFragmentManager();
        boolean fragmentPopped = false;
        try {
            // Flag 0 pops back to an existing entry with this name but leaves that entry on the
            // stack. The call is wrapped because it can throw, for example when state has already
            // been saved, and that case counts as "not popped".
            fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        } catch (Exception e) {
        }

        // Both outcomes commit the same transaction: the passed instance replaces the container
        // contents under the class-name tag and pushes a new back stack entry.
        if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        } else {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    /**
     * Method will give min date of selected month in selected year
     * @param month      selected month to find min date
     * @param year   selected year to find min date
     * @return  returns min date of selected month and year
     */
    public static String getMinDayOfMonth(int month, int year){
        // month is 1-based, which is why 1 is subtracted for Calendar's 0-based months. For
        // example, month 2 sets Calendar month 1, February. The result is day 01 formatted as
        // dd-MM-yyyy.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * method will give max day of selected month in selected year
     * @param month selected month to find max date
     * @param year   selected year to find max date
     * @return returns max day of selected month and year
     */
    public static String getMaxDayOfMonth(int month, int year){
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set first so getActualMaximum measures the requested month. With today's day
        // left in place, a day such as 31 would roll a shorter month into the next one. For
        // example, month 2 of a leap year yields day 29.
        calendar.set(year, month - 1, 1);
        calendar.set(year, month - 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Method which checks whether email id is valid or not using pattern
     * @param emailText entered string
     * @return true, if entered matches pattern else false
     */
    public static boolean isEmailValid(String emailText) {
        // CASE_INSENSITIVE lets [A-Z] match lowercase too. The address needs word characters, dots
        // or hyphens before "@", one or more dot-terminated domain labels, and a final alphabetic
        // label of 2 to 4 letters. A final label of 5 or more letters is rejected.
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        final Pattern emailPattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = emailPattern.matcher(emailText);
        return matcher.matches();
    }

    /**
     * method to write file to internal storage
     * @param context   to get internal storage
     * @param data  data to store
     * @param fileName  name to create folder
     * @param isSDCard  specify if you want to write to SDCard
     */
    public static void writefile(Context context, String data, String fileName, boolean isSDCard){
        // For internal storage the file is <filesDir>/<fileName>/<fileName>.txt, so the name is
        // used both for the folder and the file. With isSDCard it is <fileName>.txt at the root of
        // external storage. Existing content is overwritten, a newline is added after the data,
        // and I/O errors are only logged.
        File fileDirectory;
        if(isSDCard){
            fileDirectory = Environment.getExternalStorageDirectory();
        } else{
            fileDirectory = new File(context.getFilesDir(), fileName);
            fileDirectory.mkdirs();
        }
        File myFile = new File(fileDirectory, fileName + ".txt");
        if(!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(myFile.exists()) {
            try {
                // false opens the file for overwrite, not append, so each call replaces the
                // previous contents.
                FileOutputStream fOut = new FileOutputStream(myFile, false);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter);
                bufferedWriter.append(data);
                bufferedWriter.newLine();
                bufferedWriter.close();
                myOutWriter.close();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file at the same path writefile builds for the same arguments. Unlike writefile,
     * it never creates the folder, so a missing file surfaces as an IOException to the caller.
     */
    public static String readFile(Context context, String fileName, boolean isSDCard) throws IOException{
        String resultData = "";
        File fileDirectory;
        if(isSDCard){
            fileDirectory = Environment.getExternalStorageDirectory();
        } else{
            fileDirectory = new File(context.getFilesDir(), fileName);
        }
        File myFile = new File(fileDirectory, fileName + ".txt");
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(myFile));
        String line;

        // A '\n' is appended after every line, including the last. Content written by writefile,
        // which ends with a newline, therefore comes back with exactly one trailing newline.
        while ((line = br.readLine()) != null) {
            text.append(line);
            text.append('\n');
        }
        br.close();
        resultData = text.toString();
        return resultData;

    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
     * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dpAsPixels(Activity activity, int dp){
        Resources r = activity.getResources();
        return (int)((dp * r.getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Deletes a file or a whole directory tree depth-first. Children must go first because
     * File.delete only removes a directory once it is empty. The result of each delete is not
     * checked.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Looks up a ledger's display name by id in a cached JSON array of objects with "id" and
     * "ledgerName". It reads the history list when isHistory is true and the favourites list
     * otherwise. Ids are compared as strings.
     */
    public static String getLedgerNameFromId(Context context, String ledid, boolean isHistory){
        SharedPreferences loginCredentials = context.getSharedPreferences("loginCredentials",
                Context.MODE_PRIVATE);
        String emailId = loginCredentials.getString("storedEmailId", "error");
        String companyId = loginCredentials.getString("storedCompanyId", "");
        // The per-user preferences file name is the stored email followed by the company id, the
        // same naming populateHistoryList uses.
        SharedPreferences sharedPreferences = context.getSharedPreferences(emailId + companyId, Context.MODE_PRIVATE);
        String masterList;
        if(isHistory) {
            masterList = sharedPreferences.getString("historyMasterList", "");
        } else{
            masterList = sharedPreferences.getString("favouriteMasterList", "");
        }
        try{
            JSONArray masterListarry = new JSONArray(masterList);
            for(int i = 0; i<masterListarry.length();i++){
                JSONObject jsonObject = masterListarry.getJSONObject(i);
                if(jsonObject.getString("id").equals(ledid))
                    return capitalizeFully(jsonObject.getString("ledgerName"));
            }
        }catch (Exception e){

        }

        // A single space, not an empty string, is returned when the id is not found or the stored
        // list is missing or unparseable, since "" fails to parse as a JSONArray.
        return " ";
    }

    /**
     * Writes the given time as a decimal number plus a newline to cacheTime.txt under
     * Avator/LedgerRptDoc on external storage, replacing any earlier value. It throws if the
     * folder cannot be created. Write errors after the file exists are only logged.
     */
    public static void performLrDocCaching(String json, long time) throws Exception{
        File lrDocCacheFile = new File(Environment.getExternalStorageDirectory() + "/Avator/LedgerRptDoc");
        boolean isSuccess = true;
        if (!lrDocCacheFile.exists())
            isSuccess = lrDocCacheFile.mkdirs();
        if (!isSuccess)
            throw new Exception("Unable to create file");
        File myFile = new File(lrDocCacheFile, "cacheTime.txt");
        if(!myFile.exists()) {
            myFile.createNewFile();
        }
        if (myFile.exists()) {
            try {
                FileOutputStream fOut = new FileOutputStream(myFile, false);
                OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(fOut);
                BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter);
                // Formatting with %d and the default locale turns the long into its digit string,
                // for example 1700 becomes "1700".
                bufferedWriter.append(String.format(java.util.Locale.getDefault(), "%d", time));
                bufferedWriter.newLine();

                bufferedWriter.close();
                myOutWriter.close();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a response body in the app's internal files under Avator/UrlCache. The file is named
     * by the SHA-1 of the prefix plus the URL, so any URL string maps to a fixed-length, path-safe
     * name. Existing content is replaced, and no trailing newline is added.
     */
    public static void performURLCaching(Context context, String cacheFilePrefix, String end_url, String res) throws IOException{
        File urlCachedFile = new File(context.getFilesDir() + "/Avator/UrlCache");
        boolean isSuccess = true;
        if (!urlCachedFile.exists())
            isSuccess = urlCachedFile.mkdirs();
        if (!isSuccess)
            throw new IOException("Unable to create file");
        // Hashing the prefix together with the URL lets the same URL be cached separately for
        // different prefixes.
        File myFile = new File(urlCachedFile, sha1(cacheFilePrefix+end_url) + ".txt");
        if(!myFile.exists()) {
            myFile.createNewFile();
        }
        if (myFile.exists()) {
            try {
                FileOutputStream fOut = new FileOutputStream(myFile, false);
                OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(fOut);
                BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter);
                bufferedWriter.append(res);

                bufferedWriter.close();
                myOutWriter.close();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads back what performURLCaching stored for the same prefix and URL. It throws IOException
     * when the folder or file is missing, which callers can treat as a cache miss. Each line is
     * returned with '\n' appended, so the result gains a trailing newline the stored body did not
     * have.
     */
    public static String getCachedURLdata(Context context, String cacheFilePrefix, String end_url) throws Exception{
        File urlCacheFileDir = new File(context.getFilesDir() + "/Avator/UrlCache");
        if (!urlCacheFileDir.exists())
            throw new IOException("Folder not found");
        File urlCacheFile = new File(urlCacheFileDir, sha1(cacheFilePrefix+end_url) + ".txt");
        if(!urlCacheFile.exists())
            throw new IOException("File not found");
        StringBuilder text = new StringBuilder();
        try{
            BufferedReader br = new BufferedReader(new FileReader(urlCacheFile));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }catch (Exception e){}
        // Read errors after the file is found are swallowed, so a partly read or empty string may
        // be returned instead of an exception.
        return text.toString();
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes of the input as 40 lowercase hex characters. For
     * example, a byte 0x0a gives "a", padded to "0a", and a byte of -1 becomes 255 after masking
     * and gives "ff".
     */
    public static String sha1(String input) {
        try {
            MessageDigest msdDigest = MessageDigest.getInstance("SHA-1");
            byte[] digest = msdDigest.digest(input.getBytes("UTF-8"));
            // Lowercase hex, two characters per byte
            StringBuilder buf = new StringBuilder();
            for (byte aData : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so negative bytes do not
                // produce eight-character hex strings.
                String hex = Integer.toHexString(aData & 0xff);
                if (hex.length() == 1)
                    buf.append('0');
                buf.append(hex);
            }
            return buf.toString();
        } catch (Exception e) {
            // Exceptions are rethrown unchecked; none is expected in practice because SHA-1 and
            // UTF-8 are standard on the platform.
            throw new RuntimeException(e);
        }
    }


    /**
     * Method will send http request
     * @param urlString http url address
     * @param jParams input string to send
     * @param timeOut connection timeout for server
     * @return returns respnse  from server
     */
    public static String httpPostResponse(String urlString, String jParams, int timeOut) {
        // Sends jParams as a UTF-8 JSON body and returns the response body with line breaks
        // removed, because lines are concatenated without separators. Any failure returns null,
        // including a timeout, a connection error, or an error status that makes getInputStream
        // throw. timeOut is in milliseconds and applies to connecting.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(timeOut);
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(jParams.getBytes("utf-8"));
            os.flush();
            os.close();
            // Reading the input stream is what sends the request and waits for the response
            // status.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                out.append(line);
            }
            String jsonstr = out.toString();
            urlConnection.disconnect();
            return jsonstr;
        } catch (Exception e) {
            if (urlConnection != null)
                urlConnection.disconnect();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // Reached only through the catch block, so null always means the request or read failed.
        return null;
    }

    /**
     * Formats an amount with Western thousands grouping (groups of three digits). It keeps two
     * decimals, truncated toward zero by ROUND_DOWN. The sign is set aside, the digits are
     * grouped, then the sign is added back. For example, -1234567.899 gives "-1,234,567.89". A
     * value that truncates to zero returns "0".
     */
    public static String generateMilionFormat(BigDecimal number,boolean isDebugMode,Context context){
        BigDecimal op;
        if(!isDebugMode){
            // Both branches apply the same scale and rounding, so isDebugMode does not change the
            // digits produced here.
            op = new BigDecimal(number.toString()).setScale(2, BigDecimal.ROUND_DOWN);
        }
        else{
            op = new BigDecimal(number.toString()).setScale(2, BigDecimal.ROUND_DOWN);
        }
        // The sign is recorded and the value negated so the grouping below only ever sees digits.
        int signum = op.signum();

        if(signum < 0){
            op = op.negate();
        }
        String amt = op.toString();
        String removeDecAmt = amt;
        if(amt.indexOf(".")>0){
            removeDecAmt = amt.substring(0, amt.indexOf("."));
        }
        StringBuffer s = new StringBuffer(removeDecAmt);

        int n = s.length();
        if(s.indexOf("-")==0){
            n-=1;
        }

        // Each check inserts a comma three digits further left, counting from the end. The offsets
        // grow by 4 because n is recomputed after each insert to include the commas already
        // placed. For "1234567": insert at 7-3=4 gives "1234,567" (n=8), then at 8-7=1 gives
        // "1,234,567" (n=9), and 9 is not above 11, so grouping stops.
        if(n>3){
            s.insert(n-3,",");
            n = s.length();
        }


        if(n>7){
            s.insert(n-7,",");
            n = s.length();
        }


        if(n>11){
            s.insert(n-11,",");
            n = s.length();
        }


        if(n>15){
            s.insert(n-15,",");
            n = s.length();
        }


        if(n>19){
            s.insert(n-19,",");
            n = s.length();
        }


        if(n>23){
            s.insert(n-23,",");
            n = s.length();
        }


        if(n>27){
            s.insert(n-27,",");
            n = s.length();
        }

        if(n>31){
            s.insert(n-31,",");
            n = s.length();
        }

        if(n>35){
            s.insert(n-35,",");
            n = s.length();
        }

        // After setScale(2) the plain string always carries a point and two digits, which are
        // copied back after the grouped integer part.
        if(amt.indexOf(".")>0){
            s.append(amt.substring(amt.indexOf("."),amt.indexOf(".")+3));
        }else if(isDebugMode){
            s.append(".00");
        }
        String outFlow = s.toString();
        // A zero result is shown as "0" rather than "0.00".
        if(outFlow.equalsIgnoreCase("0.00"))
            outFlow = "0";
        if(signum<0){
            return "-"+outFlow;
        }

        return outFlow;
    }

    /**
     * Formats an amount with Indian lakh grouping: the last three digits, then groups of two.
     * Decimals are truncated to two places, and -0 amounts show as "0". If the stored
     * "comma_format" is "m", the million format is used instead. A missing or invalid setting
     * falls through to lakh grouping.
     */
    public static String generateLakhFormat(BigDecimal number,boolean isDebugMode,Context context){
        String comma_format="";
        SharedPreferences loginCredentials = context.getSharedPreferences("loginCredentials",
                Context.MODE_PRIVATE);
        String extra_params = loginCredentials.getString("storedExtraParams", "{}");
        try {
            JSONObject jsonObject = new JSONObject(extra_params);
            comma_format = jsonObject.getString("comma_format");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The setting comes from "storedExtraParams" in "loginCredentials". A parse failure or
        // missing key leaves comma_format empty, which selects lakh grouping.
        if(comma_format.equals("m"))
            return generateMilionFormat(number,isDebugMode,context);
        BigDecimal op;
        if(!isDebugMode){
            op = new BigDecimal(number.toString()).setScale(2, BigDecimal.ROUND_DOWN);
        }
        else{
            op = new BigDecimal(number.toString()).setScale(2, BigDecimal.ROUND_DOWN);
        }
        int signum = op.signum();

        if(signum < 0){
            op = op.negate();
        }
        String amt = op.toString();
        String removeDecAmt = amt;
        if(amt.indexOf(".")>0){
            removeDecAmt = amt.substring(0, amt.indexOf("."));
        }
        StringBuffer s = new StringBuffer(removeDecAmt);

        int n = s.length();
        if(s.indexOf("-")==0){
            n-=1;
        }

        // After the first comma three digits from the end, each later comma is placed two digits
        // further left, since n grows with every inserted comma. For "1234567": insert at 4 gives
        // "1234,567" (n=8), then at 8-6=2 gives "12,34,567" (n=9), and 9 is not above 9, so
        // grouping stops.
        if(n>3){
            s.insert(n-3,",");
            n = s.length();
        }


        if(n>6){
            s.insert(n-6,",");
            n = s.length();
        }


        if(n>9){
            s.insert(n-9,",");
            n = s.length();
        }


        if(n>12){
            s.insert(n-12,",");
            n = s.length();
        }


        if(n>15){
            s.insert(n-15,",");
            n = s.length();
        }


        if(n>18){
            s.insert(n-18,",");
            n = s.length();
        }


        if(n>21){
            s.insert(n-21,",");
            n = s.length();
        }

        if(n>24){
            s.insert(n-24,",");
            n = s.length();
        }

        if(amt.indexOf(".")>0){
            s.append(amt.substring(amt.indexOf("."),amt.indexOf(".")+3));
        }else if(isDebugMode){
            s.append(".00");
        }
        String outFlow = s.toString();
        if(outFlow.equalsIgnoreCase("0.00"))
            outFlow = "0";
        if(signum<0){
            return "-"+outFlow;
        }

        return outFlow;
    }

    /**
     * Method will generate a Cron expression from the given fields
     * @return     the fields joined by spaces
     */
    public static String generateCronExpression(String seconds, String minutes, String dayOfmonth, String months, String dayOfweek, String years, String ar){
        return String .format("%1$s %2$s %3$s %4$s %5$s %6$s",seconds,minutes,dayOfmonth,months,dayOfweek,years);
    }

    /**
     * Formats an amount with grouping and at least amtDecimalPlace fraction digits, using
     * "###,###,##0.##" when comma_format is "m" and "##,##,##0.##" otherwise. A stored "" or "0"
     * means 2 places. A missing "amtDecimalPlace" key raises JSONException before comma_format is
     * read, leaving 0 places and the non-"m" pattern.
     */
    public static String fractionDigits(Context context,Double amount){
        String extra_params;
        String comma_format="";
        int num=0;

        SharedPreferences loginCredentials = context.getSharedPreferences("loginCredentials",
                Context.MODE_PRIVATE);
        extra_params = loginCredentials.getString("storedExtraParams", "{}");
        try {
            JSONObject jsonObject = new JSONObject(extra_params);

            String data = jsonObject.getString("amtDecimalPlace");
            comma_format = jsonObject.getString("comma_format");

            // Zero decimal places cannot be configured: "0" is mapped to 2, like an empty value.
            if (data.equals("") || data.equals("0"))
                num = 2;
            else
                num = Integer.parseInt(data);

        }catch (JSONException e){
            e.printStackTrace();
        }
        DecimalFormat df2;
        if(comma_format.equals("m"))
            df2 = new DecimalFormat("###,###,##0.##");
        else
            df2 = new DecimalFormat("##,##,##0.##");
        // Raising the minimum above the pattern's maximum of two also raises the maximum, so for
        // example 3 places prints 12.5 as "12.500". Rounding uses DecimalFormat's default
        // half-even mode.
        df2.setMinimumFractionDigits(num);
        return df2.format(amount);
    }

    /**
     * Same decimal-place rules as fractionDigits but without grouping separators. It is used for
     * per-unit rates, where for example 150 / 4 = 37.5 prints as "37.50" with 2 places.
     */
    public static String fractionDigitsV(Context context,Double amount){
        String extra_params;
        String comma_format="";
        int num=0;

        SharedPreferences loginCredentials = context.getSharedPreferences("loginCredentials",
                Context.MODE_PRIVATE);
        extra_params = loginCredentials.getString("storedExtraParams", "{}");
        try {
            JSONObject jsonObject = new JSONObject(extra_params);

            String data = jsonObject.getString("amtDecimalPlace");
            comma_format = jsonObject.getString("comma_format");

            if (data.equals("") || data.equals("0"))
                num = 2;
            else
                num = Integer.parseInt(data);

        }catch (JSONException e){
            e.printStackTrace();
        }
        DecimalFormat df2;
        if(comma_format.equals("m"))
            df2 = new DecimalFormat("###.##");
        else
            df2 = new DecimalFormat("##.##");
        df2.setMinimumFractionDigits(num);
        return df2.format(amount);
    }

    /**
     * Formats an amount as a whole number with grouping, and num stays 0, so no fraction digits
     * are shown. Rounding is half-even, so 2.5 prints "2" and 3.5 prints "4". The pattern choice
     * follows the "m" setting, like the other formatters.
     */
    public static String fractionDigits2(Double amount,Context context){
        String extra_params;
        String comma_format="";
        int num=0;
        try {
            SharedPreferences loginCredentials = context.getSharedPreferences("loginCredentials",
                    Context.MODE_PRIVATE);
            extra_params = loginCredentials.getString("storedExtraParams", "{}");

            JSONObject jsonObject = new JSONObject(extra_params);
            comma_format = jsonObject.getString("comma_format");

        }catch (Exception e){
            e.printStackTrace();
        }
        DecimalFormat df2 = null;
        try{
            if(comma_format.equals("m"))
                df2 = new DecimalFormat("###,###,##0");
            else
                df2 = new DecimalFormat("##,##,##0");
            df2.setMinimumFractionDigits(num);
        }catch (Exception e){
            e.printStackTrace();
        }
        return df2.format(amount);
    }

    /**
     * Returns the sum of itm_amt for one voucher id from the po_item table. The id is bound as a
     * query argument rather than concatenated into the SQL. Errors are logged and give 0.
     */
    public static double itemTotalAmount(String v_id, SQLiteDatabase db){
        double item_tAmt = 0;
        try {
            // Sum of item amounts for the voucher
            String selectQuery = "SELECT sum(itm_amt) amt FROM po_item where v_id=?";

            // SUM returns a single row, so the loop reads one value.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{v_id});
            if (cursor.moveToFirst()) {
                do {
                    item_tAmt = cursor.getDouble(cursor.getColumnIndexOrThrow("amt"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception exc){
            Log.e("ItemTotalAmount : ",exc.toString());
        }
        return item_tAmt;
    }

    /**
     * Builds the request header map with "accountName" set to the stored "domain", or "0" when
     * none is stored.
     */
    public static Map<String, String> ApiHader(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginCredentials",
                Context.MODE_PRIVATE);
        String accountName = sharedPreferences.getString("domain", "0");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("accountName",accountName);
        return headers;
    }

    /**
     * The context must be an Activity. The soft input mode is set to always hidden for the window,
     * and the keyboard is closed only when a focused view with a window token exists. Any failure,
     * such as a non-Activity context, is logged and ignored.
     */
    public static void hideKeyboard(Context context){
        final InputMethodManager inputManager;
        try {
            inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles the soft keyboard, so it shows the keyboard when hidden but can hide it when already
     * shown.
     */
    public static void showKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Adds a header and one row per voucher entry to the container, optionally clearing it first.
     * Each row shows the ledger name and the formatted amount with its Dr/Cr marker. A side icon
     * opens CcBillActivity when the entry has cost-centre, bill or purchase details. Tapping the
     * row does the same as tapping the icon.
     */
    public static LinearLayout rcptListAdapter(final Activity context, LinearLayout list_container, ArrayList<VourcherListScreen3POJO> array, String ListTitle, String CostCatNames, boolean clearExistingList){
        LayoutInflater inflater = LayoutInflater.from(context);
        View hlistView = inflater.inflate(R.layout.list_container_header, null);

       if(clearExistingList){
            list_container.removeAllViews();
        }
        // The header is added only for a non-empty list. Its total starts as "0" and is
        // overwritten with the formatted sum once all rows are built.
        if(array.size()>0){
            ((TextView)hlistView.findViewById(R.id.titleDebitCredit)).setText(ListTitle);
            ((TextView)hlistView.findViewById(R.id.totalDebitCredit)).setText(String.valueOf(0));
            list_container.addView(hlistView);
        }
        // The running total adds the raw amounts, so Dr and Cr entries are summed alike. Each
        // amount must parse as a double.
        double total = 0.0;
        for(final VourcherListScreen3POJO data: array) {
            View listView = inflater.inflate(R.layout.layout_list_item_lrscreen3, null);
            ((TextView)listView.findViewById(R.id.mainTitle)).setText(capitalizeFully(data.getLedgerName()));
            ((TextView)listView.findViewById(R.id.status_DrCr)).setText(String.format("%s %s", fractionDigits(context,Double.parseDouble(data.getAmount())), data.crdr));
            final ImageView ccbill = listView.findViewById(R.id.ccbill);
            total = total + Double.parseDouble(data.getAmount());
            final boolean ccFlag, billFlag, purchaseFlag;
            {
                // When no cost category names are given and the single cost-centre list is empty,
                // the flag is false. Otherwise it is true only if the dual cost-centre parse of
                // the same data finds entries.
                ccFlag = (CostCatNames.equals("") && (getArraySingleCostCenterItemPojo(data.getVc(), context).size() == 0)) ? false : ((getArrayDualCostCenterItemPojo(data.getVc(), context)).size() != 0);
                billFlag = getArrayBillItemPojo(data.getVb(), context).size() != 0;
                purchaseFlag = getArrayPurchaseItemPojo(context, data.getPurchase()).size() != 0;
            }
            if (!ccFlag && !billFlag && !purchaseFlag) {
                ccbill.setVisibility(View.GONE);
            } else {
                ccbill.setVisibility(View.VISIBLE);
            }
            // The icon gets a listener only when at least one detail flag is set. For other rows,
            // the row click forwards to an icon with no listener, and nothing happens.
            if (ccFlag | billFlag | purchaseFlag) {
                final boolean ccFlagToSend = ccFlag, billFlagToSend = billFlag, purchaseFlagToSend = purchaseFlag;
                ccbill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View listItem) {
                        try {
                            Intent intent = new Intent(context, CcBillActivity.class);
                            intent.putExtra("screenTitle", capitalizeFully(data.getLedgerName()));
                            intent.putExtra("amountTitle", fractionDigits(context,Double.parseDouble(data.getAmount())));
                            intent.putExtra("ccFlag", ccFlagToSend);
                            intent.putExtra("billFlag", billFlagToSend);
                            intent.putExtra("purchaseFlag", purchaseFlagToSend);
                            intent.putExtra("CostCatNames", CostCatNames);
                            intent.putExtra("vbill", data.getVb());
                            intent.putExtra("cc", data.getVc());
                            intent.putExtra("purchase", data.getPurchase());
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
                        } catch (Exception exc) {
                            Log.e("Item, Bill Show View : ", exc.toString());
                        }
                    }
                });
            }
            // The row's own click sound is turned off because it forwards to the icon's
            // performClick, which plays its own sound when a listener is set.
            listView.setSoundEffectsEnabled(false);
            listView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ccbill.performClick();
                }
            });

            list_container.addView(listView);
        }
        ((TextView)hlistView.findViewById(R.id.totalDebitCredit)).setText(fractionDigits(context,total));
        (hlistView.findViewById(R.id.hader_lay1)).setVisibility(View.GONE);
        return list_container;
    }

    /**
     * Turns the purchase JSON array into item POJOs: name, unit symbol, quantity, per-unit rate,
     * discount and amount. A JSONException in a required field ("tqty", "itemId.itemName", "amt")
     * stops parsing and returns the items built so far.
     */
    private static ArrayList<PurchaseItemPOJO>getArrayPurchaseItemPojo  (Context context,String data){
        ArrayList<PurchaseItemPOJO> itemPojos = new ArrayList<>();
        JSONArray jsonArray;
        try{
            jsonArray = new JSONArray(data);
           for(int i = 0; i<jsonArray.length();i++){
               JSONObject jsonObject = jsonArray.getJSONObject(i);
               String itm_name,u_Name,qnty;

               qnty = jsonObject.getDouble("tqty")+"";
               itm_name = jsonObject.getJSONObject("itemId").getString("itemName");

               // The discount comes from the first "invQdetail" entry and falls back to "0" when
               // that array, its first entry or the key is missing.
               String disc = "0";
               try{
                   JSONObject jsonObject1 = jsonObject.getJSONArray("invQdetail").getJSONObject(0);
                   disc = jsonObject1.getString("disc");
               }catch (Exception e) {

               }

               u_Name = "";
               try{
                   JSONObject jsonObjectUnit = jsonObject.getJSONObject("itemId").getJSONObject("unitId");
                   u_Name = jsonObjectUnit.getString("symbol");
               }catch (Exception e) {

               }

               double qntyInt = jsonObject.getDouble("tqty");
               double amntInt = jsonObject.getDouble("amt");

               String new_rate = "";
               // With zero quantity the rate is the raw amount, which avoids dividing by zero.
               // Otherwise it is amount / quantity formatted with fractionDigitsV, for example 150
               // / 4 gives "37.50".
               if(qntyInt == 0)
                  new_rate = amntInt+"";
               else new_rate = fractionDigitsV(context,amntInt/qntyInt);

               itemPojos.add(new PurchaseItemPOJO(itm_name,u_Name,qnty+"",new_rate,disc ,jsonObject.getDouble("amt")));

           }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return itemPojos;
    }

    /**
     * Builds bill rows from a JSON array, skipping entries whose "status" is 0. "[]" and "" return
     * an empty list without parsing. A JSONException stops parsing and returns the bills built so
     * far.
     */
    public static ArrayList<BillItemPOJO>getArrayBillItemPojo(String data, Context context){
        ArrayList<BillItemPOJO> billPojos = new ArrayList<>();
        if(data.equals("[]") || data.equals("")){
            return billPojos;
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            for(int i = 0; i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.getInt("status")!=0){
                    String amount = "";
                    String refrenceNo = jsonObject.getString("refno");
                    String referenceType = jsonObject.getString("bill_type");
                    // A zero debit means the credit amount is shown with " Cr"; any non-zero debit
                    // is shown with " Dr". Amounts are whole numbers via fractionDigits2, for
                    // example cr "1500.4" gives "1,500 Cr". "Rs." is stripped in case the
                    // formatted text contains it.
                    if(jsonObject.getDouble("dr") == 0)
                        amount = (fractionDigits2(Double.parseDouble(jsonObject.getString("cr")),context)).replace("Rs.","")+" Cr";
                    else
                        amount = (fractionDigits2(Double.parseDouble(jsonObject.getString("dr")),context)).replace("Rs.","")+" Dr";
                    String date = jsonObject.getString("billDtStr");
                    billPojos.add(new BillItemPOJO(refrenceNo, referenceType, amount, date));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return billPojos;
    }
    /**
     * Groups cost-centre entries with non-zero status by "blockId": the first entry of a block
     * creates an item, and later entries append their cost-centre name, category and amount. The
     * lists in each item therefore stay index-aligned, which SingleccAdapter relies on.
     */
    public static ArrayList<SingleCostCenterItemPOJO> getArraySingleCostCenterItemPojo(String data, Context context) {
        ArrayList<SingleCostCenterItemPOJO> costCenterItemPojos = new ArrayList<>();
        if(data.equals("[]") || data.equals("")){
            return costCenterItemPojos;
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            for(int i = 0; i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.getInt("status")!=0){
                    String costCenterName = jsonObject.getString("ccName");
                    String profitCenter_name;
                        // A JSON null category becomes "", because getString would otherwise
                        // return the text "null".
                        if(jsonObject.isNull("costCatName"))
                        { profitCenter_name ="";}
                        else
                        {
                        profitCenter_name = jsonObject.getString("costCatName");}
                    int blockId = jsonObject.getInt("blockId");
                    String amount = "";
                    if(jsonObject.getDouble("dr") == 0)
                        amount = (fractionDigits2(jsonObject.getDouble("cr"), context)).replace("Rs.", "") + " Cr";
                    else
                        amount = (fractionDigits2(jsonObject.getDouble("dr"), context)).replace("Rs.", "") + " Dr";
                    boolean isInserted = false;
                    // Finding the existing block by scanning the list keeps blocks in the order of
                    // their first appearance.
                    for(SingleCostCenterItemPOJO item: costCenterItemPojos){
                        if(item.getBlockId() == blockId) {
                            item.addccid_name(costCenterName);
                            item.addcg_name(profitCenter_name);
                            item.addAmount(amount);
                            isInserted = true;
                        }
                    }
                    if(!isInserted){
                        costCenterItemPojos.add(new SingleCostCenterItemPOJO(blockId, profitCenter_name, costCenterName, amount));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return costCenterItemPojos;
    }
    /**
     * Groups cost-centre entries with non-zero status by "rowId". Each entry places its
     * cost-centre name at a column and adds its amount to the row.
     */
    public static ArrayList<DualCostCenterItemPOJO> getArrayDualCostCenterItemPojo(String data, Context context) {
        ArrayList<DualCostCenterItemPOJO> costCenterItemPojos = new ArrayList<>();
        if(data.equals("[]") || data.equals("")){
            return costCenterItemPojos;
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            for(int i = 0; i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.getInt("status")!=0){
                    // "colId" is 1-based in the data and converted to a 0-based column index.
                    // DualccAdapter reads column 0 as the profit centre and column 1 as the cost
                    // centre.
                    Integer columnId = jsonObject.getInt("colId")-1;
                    String rowId = jsonObject.getString("rowId");
                    String costCenterName = jsonObject.getString("ccName");
                    String amount = "";
                    if(jsonObject.getDouble("dr") == 0)
                        amount = (fractionDigits2(jsonObject.getDouble("cr"),context)).replace("Rs.","")+" Cr";
                    else
                        amount = (fractionDigits2(jsonObject.getDouble("dr"),context)).replace("Rs.","")+" Dr";
                    boolean isInserted = false;
                    // Row ids are compared as strings, and each row id appears at most once in the
                    // list, so at most one item is updated.
                    for(int j = 0; j<costCenterItemPojos.size(); j++){
                        if(costCenterItemPojos.get(j).getRowId().equals(rowId)) {
                            costCenterItemPojos.get(j).addccid_name(columnId, costCenterName);
                            costCenterItemPojos.get(j).addAmount(amount);
                            isInserted = true;
                        }
                    }
                    if(!isInserted) {
                        costCenterItemPojos.add(new DualCostCenterItemPOJO(rowId, columnId, costCenterName, amount));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return costCenterItemPojos;
    }

    /**
     * Adds one row per purchase item with name, unit, quantity, rate, discount percent, discount
     * amount and total. Amounts are formatted with generateLakhFormat, so the stored comma_format
     * still applies. An empty list leaves the container as is, apart from the optional clear.
     */
    public static LinearLayout purchaseListAdapter(final Activity context, LinearLayout list_container, ArrayList<PurchaseItemPOJO> itmPojos, boolean clearExistingList){
        LayoutInflater inflater = LayoutInflater.from(context);
        int paddingInPixels = dpAsPixels(context,10);
        if(clearExistingList){
            list_container.removeAllViews();
        }
        if (itmPojos.size()==0)
            return list_container;

        if(itmPojos.size()==0){
            TextView textView = new TextView(context);
            textView.setText(R.string.NoDataFound);
            textView.setTextColor(Color.RED);
            textView.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels);
            list_container.addView(textView);
        }
        for (PurchaseItemPOJO item : itmPojos) {
            View listView = inflater.inflate(R.layout.layout_list_purchase, null);
            listView.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels);
            TextView itemName = listView.findViewById(R.id.itemVal);
            TextView unitName = listView.findViewById(R.id.unitVal);
            TextView tQuantity = listView.findViewById(R.id.quantityVal);
            TextView rate = listView.findViewById(R.id.rateVal);
            TextView disc = listView.findViewById(R.id.discVal);
            TextView discAmt = listView.findViewById(R.id.totalDiscAmt);
            TextView totalAmount = listView.findViewById(R.id.amountVal);

            itemName.setText(item.itemName);
            unitName.setText("Unit ("+item.unit+")");
            tQuantity.setText(item.quantity);
            rate.setText(item.rate);
            // A JSON null discount arrives as the text "null" and is shown as "0 Percent".
            disc.setText(item.disc.equalsIgnoreCase("null")?"0 Percent":item.disc+"%");

            try{
                double disChange = item.disc.equalsIgnoreCase("null")?0:Double.parseDouble(item.disc);
                // The discount amount is percent times amount / 100, for example 10% of 250 gives
                // 25, shown as "25.00". A discount that does not parse as a number leaves the
                // field at its layout default.
                double discAmount = (disChange*item.amount)/100;
                discAmt.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(discAmount), false, context));
            }catch (Exception e){}

            totalAmount.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(item.amount), false, context));

            list_container.addView(listView);
        }
        return list_container;
    }

    /**
     * Clears the container and adds one row per dual cost-centre item, with the date column
     * hidden. Column 0 of the name list fills the profit-centre field and column 1 the cost-centre
     * field. Further columns are not shown.
     */
    public static LinearLayout DualccAdapter(Context context, LinearLayout list_container,ArrayList<DualCostCenterItemPOJO>array) {
        LayoutInflater inflater = LayoutInflater.from(context);
        list_container.removeAllViews();

        for (DualCostCenterItemPOJO item : array) {
            View listView = inflater.inflate(R.layout.layout_list_costcenter, null);
            listView.findViewById(R.id.dateVal).setVisibility(View.GONE);
            TextView costCenterTextView = listView.findViewById(R.id.costCenterVal);
            costCenterTextView.setGravity(Gravity.START);
            TextView profitCenterTextView = listView.findViewById(R.id.profitCenterVal);
            TextView amountTextView = listView.findViewById(R.id.amountVal);
            amountTextView.setText(item.amount);
            for (int i=0;i<item.ccid_name.size();i++) {
                if (i == 0){
                    profitCenterTextView.setText(item.ccid_name.get(i));
                }
                else if (i == 1){
                    costCenterTextView.setText(item.ccid_name.get(i));
                }
            }
            list_container.addView(listView);
        }
        return list_container;
    }

    /**
     * Clears the container and adds one row per cost centre inside each block. The block name
     * appears only on the block's first row, and a 1-pixel grey divider follows each block. Names
     * and amounts are read at the same index, relying on the parser keeping those lists aligned.
     */
    public static LinearLayout SingleccAdapter(Context context, LinearLayout list_container,ArrayList<SingleCostCenterItemPOJO>array) {
        LayoutInflater inflater = LayoutInflater.from(context);
        list_container.removeAllViews();

        for (SingleCostCenterItemPOJO item : array) {
            for (int i=0;i<item.ccid_name.size();i++) {
                View listView = inflater.inflate(R.layout.layout_list_costcenter, null);
                TextView profitCenterTextView = listView.findViewById(R.id.profitCenterVal);
                TextView costCenterTextView = listView.findViewById(R.id.costCenterVal);
                TextView amountTextView = listView.findViewById(R.id.amountVal);
                if (i == 0)
                    profitCenterTextView.setText(item.getBlockName());
                else
                    profitCenterTextView.setText("");
                costCenterTextView.setText(item.ccid_name.get(i));
                amountTextView.setText(item.amount.get(i));
                list_container.addView(listView);
            }
            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1));
            view.setBackgroundColor(Color.parseColor("#B3B3B3"));
            list_container.addView(view);
        }
        return list_container;
    }

    /**
     * Clears the container and adds one row per bill, reusing the cost-centre row layout. The
     * reference number goes in the profit-centre field, the bill type in the cost-centre field,
     * and the amount and date in their own fields.
     */
    public static LinearLayout billAdapter(Activity context, LinearLayout list_container,ArrayList<BillItemPOJO>BillItm) {
        LayoutInflater inflater = LayoutInflater.from(context);
        list_container.removeAllViews();

        for (BillItemPOJO bill : BillItm) {
            View listView = inflater.inflate(R.layout.layout_list_costcenter, null);
            TextView name = listView.findViewById(R.id.costCenterVal);
            TextView id = listView.findViewById(R.id.profitCenterVal);
            TextView amount = listView.findViewById(R.id.amountVal);
            TextView date = listView.findViewById(R.id.dateVal);
            id.setText(bill.referenceNo);
            name.setText(bill.referenceType);
            amount.setText(bill.amount);
            date.setText(bill.dateOfBill);
            list_container.addView(listView);
        }
        return list_container;
    }

    /**
     * Adds an optional header, then one row per approval task showing user, task name, comment
     * count and a status icon. A null list shows a connection error and an empty list shows "No
     * task to show". With expand, the first task's comments are also rendered into the activity's
     * lv_comment container.
     */
    public static LinearLayout approvalTaskAdapter(final Activity context, LinearLayout list_container, ArrayList<HashMap<String, String>> tskList, String tableName, boolean expand) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.list_container_header, null);
        if(tableName!=null) {
            ((TextView) headerView.findViewById(R.id.titleDebitCredit)).setText(tableName);
            ((TextView) headerView.findViewById(R.id.totalDebitCredit)).setText("");
            (headerView.findViewById(R.id.hader_lay1)).setVisibility(View.VISIBLE);
            list_container.addView(headerView);
        }

        // A null list is replaced by an empty one so the loop below can run without a null check.
        if(tskList == null){
            tskList = new ArrayList<>();
            TextView textView = new TextView(context);
            textView.setText("Unable to connect to server");
            textView.setTextColor(Color.RED);
            int paddingInPixels = dpAsPixels(context,10);
            textView.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels);
            list_container.addView(textView);
        } else {
            if(tskList.size() <= 0){
                TextView textView = new TextView(context);
                textView.setText("No task to show");
                textView.setTextColor(Color.RED);
                int paddingInPixels = dpAsPixels(context,10);
                textView.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels);
                list_container.addView(textView);
            }
        }
        boolean first = true;
        for (HashMap<String, String> list : tskList) {
            final View listView = inflater.inflate(R.layout.layout_list_approvalscreen, null);
            TextView userName = listView.findViewById(R.id.userName);
            TextView taskName = listView.findViewById(R.id.taskName);
            TextView commentCount = listView.findViewById(R.id.comment_count);
            final View commentView = listView.findViewById(R.id.comment_view);
            ImageView approval = listView.findViewById(R.id.isApproved);
            ImageView unapproved = listView.findViewById(R.id.isUnApproved);
            ImageView rejected = listView.findViewById(R.id.isRejected);

            // Every task map needs "selectedFlag": "0" shows the approved icon, "-1" the rejected
            // icon, and any other value the unapproved icon.
            if(list.get("selectedFlag").equals("0")){
                approval.setVisibility(View.VISIBLE);
            } else if(list.get("selectedFlag").equals("-1")){
                rejected.setVisibility(View.VISIBLE);
            } else{
                unapproved.setVisibility(View.VISIBLE);
            }
            userName.setText(list.get("userName"));
            taskName.setText(list.get("taskName"));
            commentCount.setText(list.get("commentCount"));
            // The raw comments JSON is stored as the comment view's tag so a click handler can
            // read it later without another lookup.
            commentView.setTag(list.get("comments"));

            // Only the first task is expanded. Its comments are parsed into maps, and if parsing
            // fails the list is cleared so commentAdapter shows "No data found".
            if(first && expand) {
                ArrayList<HashMap<String, String>> commentlist = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(list.get("comments"));
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject tempJson = arr.getJSONObject(j);
                        String comment = tempJson.getString("comments");
                        String dateOfComment = tempJson.getString("tskDtStr");
                        HashMap<String, String> shortmap = new HashMap<>();
                        shortmap.put("comment", comment.trim());
                        shortmap.put("userName", tempJson.getString("userName"));
                        shortmap.put("dateOfComment", dateOfComment);
                        commentlist.add(shortmap);
                    }
                } catch (Exception e) {
                    commentlist.clear();
                }
                commentAdapter(context, (LinearLayout) context.findViewById(R.id.lv_comment), commentlist);
                first = false;
            }

            // Tapping anywhere on the row forwards to the comment view's click.
            listView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentView.performClick();
                }
            });

            list_container.addView(listView);
        }
        return list_container;
    }

    /**
     * Clears the container and adds one row per comment map, reading its "comment", "userName" and
     * "dateOfComment" keys. An empty list shows a single "No data found" message instead.
     */
    public static LinearLayout commentAdapter(Activity context, LinearLayout list_container,ArrayList<HashMap<String, String>> commentlist) {
        LayoutInflater inflater = LayoutInflater.from(context);
        list_container.removeAllViews();

        if(commentlist.size() == 0){
            TextView textView = new TextView(context);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText("No data found");
            textView.setTextColor(Color.RED);
            int paddingInPixels = dpAsPixels(context,10);
            textView.setPadding(paddingInPixels,paddingInPixels,paddingInPixels,paddingInPixels);
            list_container.addView(textView);
        }
        for (HashMap<String, String> list : commentlist) {
            View listView = inflater.inflate(R.layout.layout_list_comments, null);
            TextView comment = listView.findViewById(R.id.comment);
            TextView userName = listView.findViewById(R.id.userNameComment);
            TextView DateOfComment = listView.findViewById(R.id.dateOfComment);

            comment.setText(list.get("comment"));
            userName.setText(list.get("userName"));
            DateOfComment.setText(list.get("dateOfComment"));
            list_container.addView(listView);
        }
        return list_container;
    }
}
