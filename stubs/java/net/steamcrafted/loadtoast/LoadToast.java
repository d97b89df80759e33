/*
 * Stand-in for the LoadToast library (net.steamcrafted:loadtoast), which no registry here serves.
 * The plainest form of it: show() puts the text in a bar at the top of the activity, in the given
 * colours, and success() takes it away. It draws no spinner, so the progress colour is not used.
 */
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {

    private final Activity mActivity;
    private final TextView mText;

    public LoadToast(Context context) {
        mActivity = (Activity) context;
        mText = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        mText.setGravity(Gravity.CENTER);
    }

    public void setText(String message) {
        mText.setText(message);
    }

    public void setBackgroundColor(int color) {
        mText.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setProgressColor(int color) {
    }

    public void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (mText.getParent() == null && content != null) {
            content.addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void success() {
        if (mText.getParent() != null) {
            ((ViewGroup) mText.getParent()).removeView(mText);
        }
    }
}
