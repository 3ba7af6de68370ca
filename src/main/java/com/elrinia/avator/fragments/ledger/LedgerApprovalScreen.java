/*
 * Shows the approval tasks passed in as a JSON string extra, one row per task, and shows a task's
 * user comments when asked. onCreate turns each entry of tskList into a map holding a selection
 * state, the task name, the user name, and a count plus a JSON copy of the task's non-system
 * comments. It then hands that list to RealBooksHelper.approvalTaskAdapter. commentClick parses a
 * JSON array held in the clicked view's tag into comment maps for RealBooksHelper.commentAdapter.
 * In both places, entries whose type is "sys", in any letter case, are left out.
 */
package com.elrinia.avator.fragments.ledger;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinia.avator.CrashReport.TopExceptionHandler;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerApprovalScreen extends AppCompatActivity {
    String LOG_DBG = getClass().getSimpleName();

    /**
     * Reads the fields type, comments, userName and tskDtStr of each comment from the tag; comment
     * text is trimmed before display.
     */
    public void commentClick(View view){
        LinearLayout llComment =findViewById(R.id.lv_comment);
        ArrayList<HashMap<String, String>> commentArray=new ArrayList<>();
        if (view.getTag()!=null && !view.getTag().toString().equals("")) {
            String tag = view.getTag().toString();
            try {
                JSONArray jsonArray = new JSONArray(tag);
                for (int index=0;index<jsonArray.length();index++){
                    JSONObject commentObj = jsonArray.getJSONObject(index);
                    String type = commentObj.getString("type");
                    if(type.equalsIgnoreCase("sys")){continue;}
                    String comment = commentObj.getString("comments");
                    String userName = commentObj.getString("userName");
                    String dateOfComment = commentObj.getString("tskDtStr");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("comment", comment.trim());
                    map.put("userName", userName);
                    map.put("dateOfComment", dateOfComment);
                    commentArray.add(map);
                }
            } catch (Exception e) {
                // Any parse error discards all comments collected so far, so the panel shows none
                // rather than a partial list.
                commentArray.clear();
            }
            RealBooksHelper.commentAdapter(this, llComment, commentArray);
        }else{
            // A null or empty tag still calls the adapter, with an empty list.
            RealBooksHelper.commentAdapter(this, llComment, commentArray);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default handler, so from here on uncaught exceptions on any
        // thread go to TopExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        setContentView(R.layout.activity_approval_screen);
        ((TextView)findViewById(R.id.screenTitle)).setText(getResources().getString(R.string.ApprovalTasks));
        findViewById(R.id.right_title).setVisibility(View.GONE);

        LinearLayout lvApproval = findViewById(R.id.lvApproval);

        ArrayList<HashMap<String, String>> approvalArray = new ArrayList<>();
        // Defaults to "", which fails to parse as JSON, is logged, and leaves the task list empty.
        String approvalJson = getIntent().getExtras().getString("approvalJson", "");
        try {
            JSONObject jsonObject = new JSONObject(approvalJson);
            JSONArray approvalList = jsonObject.getJSONArray("tskList");
            for (int index=0; index<approvalList.length();index++){
                HashMap<String, String> map = new HashMap<>();
                JSONObject approvalObject = approvalList.getJSONObject(index);
                // A pending value of "0" or "-1" is kept as selectedFlag; any other value, e.g.
                // "2", becomes "1".
                if(approvalObject.getString("pending").equals("0")){
                    map.put("selectedFlag", "0");
                } else if(approvalObject.getString("pending").equals("-1")){
                    map.put("selectedFlag", "-1");
                } else {
                    map.put("selectedFlag", "1");
                }
                // A null name or userName becomes an empty string.
                String taskName = approvalObject.isNull("name")?"":approvalObject.getString("name");
                map.put("taskName", taskName);
                String userName = approvalObject.isNull("userName")?"":approvalObject.getString("userName");
                map.put("userName", userName);
                JSONArray commentArray = approvalObject.isNull("tskComm")?
                        new JSONArray():approvalObject.getJSONArray("tskComm");
                // Only non-system comments are kept, e.g. three comments with one of type "sys"
                // give commentCount "2"; the filtered array is stored as a JSON string under
                // comments.
                JSONArray filteredCommentArray = new JSONArray();
                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject jsonObj = commentArray.getJSONObject(i);
                    String type = jsonObj.getString("type");
                    if(type.equalsIgnoreCase("sys")){continue;}
                    filteredCommentArray.put(jsonObj);
                }
                String commentCount = ""+filteredCommentArray.length();
                map.put("commentCount", commentCount);
                map.put("comments", ""+filteredCommentArray.toString());
                approvalArray.add(map);
            }
        }catch (Exception e){
            // On a parse error, rows built before it are kept and still shown.
            Log.e(LOG_DBG, e.getLocalizedMessage());
        }
        RealBooksHelper.approvalTaskAdapter(this, lvApproval, approvalArray, null, true);
        // The empty-list view is hidden whatever the number of tasks.
        findViewById(R.id.emptylist).setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
