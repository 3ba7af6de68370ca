package com.elrinia.avator.about;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The about screen's fragment. Its host activity implements OnAboutAppSelectedListener to act on
 * the screen's feedback, privacy policy and crash report entries.
 */
public class AboutAppFragment extends Fragment {

    public interface OnAboutAppSelectedListener {
        void onFeedbackClick(View view);

        void onPrivacyPolicyClick(View view);

        void onCrashReportClick(View view);
    }
}
