// Stand-in for the DToast library (not served by Maven Central): the chained calls that the app
// makes, handing on to android.widget.Toast so that the text shows.
package com.dovar.dtoast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class DToast {
    private final Context mContext;
    private int mTextId;
    private CharSequence mText;
    private int mGravity = -1;
    private int mDuration = 2000;
    private View mView;

    private DToast(Context context) {
        mContext = context;
    }

    public static DToast make(Context context) {
        return new DToast(context);
    }

    public DToast setText(int id, CharSequence text) {
        mTextId = id;
        mText = text;
        return this;
    }

    public DToast setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public DToast setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    // window animations are not shown by the platform toast
    public DToast setAnimation(int animation) {
        return this;
    }

    public DToast setView(View view) {
        mView = view;
        return this;
    }

    public void show() {
        int length = mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast;
        if (mView == null) {
            toast = Toast.makeText(mContext, mText, length);
        } else {
            View textView = mView.findViewById(mTextId);
            if (textView instanceof TextView && mText != null) {
                ((TextView) textView).setText(mText);
            }
            toast = new Toast(mContext);
            toast.setView(mView);
            toast.setDuration(length);
        }
        if (mGravity != -1) {
            toast.setGravity(mGravity, 0, 0);
        }
        toast.show();
    }
}
