package com.welmetia.dualspace.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmetia.dualspace.R;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.base.BaseActivity;

import ad.config.StatisticsManager;
import ad.config.ViewId;

/**
 * A text field whose text is sent as feedback.
 */
public class FeedbackActivity extends BaseActivity {

    @ViewId(value = R.id.et_feedback)
    EditText feedbackText;

    @ViewId(value = R.id.btn_submit)
    Button submitButton;

    public static Intent createIntent() {
        return new Intent(SuperBoostApplication.getContext(), FeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the listener, because the @ViewId fields are filled inside
        // setContentView.
        setContentView(R.layout.activity_feedback);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only spaces counts as empty and is not sent.
                String text = feedbackText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed text goes out with the event. The screen closes right after, without
                // waiting for any result.
                StatisticsManager.getInstance().sendStatisticsWithExt(StatisticsManager.FeedbackEvents.group,
                        StatisticsManager.FeedbackEvents.submit, text, false);
                finish();
            }
        });
    }
}
