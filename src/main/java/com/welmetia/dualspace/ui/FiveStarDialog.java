/*
 * Shows a five-star rating prompt whose stars recolour when tapped and whose action row changes
 * with the score. Each star stores its list position as its tag. A tap passes that index to
 * setRating, which repaints the stars, reveals the action row and picks which buttons to show. The
 * close, cancel and submit buttons run listeners that the caller installs; the dialog does not
 * dismiss itself.
 */
package com.welmetia.dualspace.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetia.dualspace.R;

import java.util.ArrayList;

import ad.config.StatisticsManager;

public class FiveStarDialog extends Dialog {
    private TextView cancelButton;
    private TextView submitButton;
    private TextView closeButton;
    private View starContent;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    /**
     * Holds the star views from left to right, so positions 0 to 4 match the tags set in initViews
     * and the indices setRating reads.
     */
    private ArrayList<ImageView> stars = new ArrayList<>();
    private View operationContent;
    private Context context;

    public FiveStarDialog(Context context) {
        super(context, R.style.dialog);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_five_star);
        this.context = context;
        closeButton = (TextView) findViewById(R.id.tv_close);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        starContent = findViewById(R.id.ll_star_content);
        operationContent = findViewById(R.id.rl_operation_content);

        firstStar = (ImageView) findViewById(R.id.iv_star_1);
        secondStar = (ImageView) findViewById(R.id.iv_star_2);
        thirdStar = (ImageView) findViewById(R.id.iv_star_3);
        fourthStar = (ImageView) findViewById(R.id.iv_star_4);
        fifthStar = (ImageView) findViewById(R.id.iv_star_5);
        stars.add(firstStar);
        stars.add(secondStar);
        stars.add(thirdStar);
        stars.add(fourthStar);
        stars.add(fifthStar);
        int i = 0;
        for (ImageView ivStar : stars) {
            // The tag is the star's position, so the same listener body can tell which star was
            // tapped.
            ivStar.setTag(i);
            ivStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    setRating(index);
                }
            });
            i++;
        }
        setCanceledOnTouchOutside(false);
    }

    private void setRating(int index) {
        if (index < stars.size()) {
            for (ImageView ivStar : stars) {
                ivStar.setBackgroundResource(R.drawable.five_star_g);
            }
            // All stars are reset first and then 0..index are filled, so the display stays right
            // when a lower star is tapped after a higher one. For example, tapping the third star
            // (index 2) gives stars 0, 1 and 2 the five_star_y drawable and leaves stars 3 and 4
            // as five_star_g.
            for (int i = 0; i <= index; i++) {
                stars.get(i).setBackgroundResource(R.drawable.five_star_y);
            }
            operationContent.setVisibility(View.VISIBLE);
            // Only the last star (index 4 of 5) counts as full praise. Each such tap sends the
            // five_star_click statistic, hides cancel and labels the main button submit. Any lower
            // score shows cancel and labels the main button feedback.
            if (index == stars.size() - 1) {
                StatisticsManager.getInstance().sendStatistics("five_star_praise", "five_star_click", false);
                cancelButton.setVisibility(View.GONE);
                submitButton.setText(R.string.submit);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.feedback);
            }
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setSubmitListener(View.OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }

}
