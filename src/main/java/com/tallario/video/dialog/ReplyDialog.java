/*
 * Shows a reply input that slides up from the bottom, opens the soft keyboard and focuses the text
 * field. Publishing is left to the host: a tap on the publish view passes the view, the dialog and
 * the EditText to the ReplyListener set through setReplyListener, which must happen before that
 * tap. The dialog closes on the back key while the field has focus, or when a touch is released
 * above the bottom bar. replaceBlank turns tabs and line breaks into spaces for callers that need
 * one-line text.
 */
package com.tallario.video.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tallario.video.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 回复对话框
 */
public class ReplyDialog extends DialogFragment {
    private EditText mEd_talk;
    private View mLayout;
    /**
     * Receives the publish tap; the host sets it and decides what to do with the text and the
     * dialog.
     */
    private ReplyListener replyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme has no action bar; onCreateView then makes the window background
        // transparent so only the inflated layout shows.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    private void autoFocus() {
        //弹出软键盘
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, rather than only
        // while the field is being edited.
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Returns an empty string for null; each tab, carriage return or newline becomes one space, so
     * "a\r\nb" turns into "a  b" with two spaces.
     */
    public String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            Pattern pattern = Pattern.compile("\t|\r|\n");
            Matcher matcher = pattern.matcher(src);
            dest = matcher.replaceAll(" ");
        }
        return dest;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        mLayout = inflater.inflate(R.layout.view_reply, container);
        // A transparent window lets the area above the bottom bar show what is behind the dialog,
        // and touches there close the dialog.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.nd_dialogfragment_transparent)));
        autoFocus();

        mEd_talk = (EditText) mLayout.findViewById(R.id.ed_talk);
        View tv_published = mLayout.findViewById(R.id.tv_published);
        // Focus is taken so that the keyboard opened by autoFocus types into this field.
        mEd_talk.requestFocus();//获取焦点
        mEd_talk.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // The back key reaches this listener only while the EditText has focus; consuming
                // it dismisses the dialog in one press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ReplyDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop and event.getY are both relative to mLayout, so they can be compared
                // directly.
                int barTop = mLayout.findViewById(R.id.sl_comm_bot).getTop();
                int touchY = (int) event.getY();
                // Only a release above the bar dismisses; returning true for every event keeps
                // touches from passing through to views behind the dialog.
                if (event.getAction() == MotionEvent.ACTION_UP && touchY < barTop)
                    ReplyDialog.this.dismiss();
                return true;
            }
        });

        tv_published.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the field or dismissing is the listener's job, which is why it receives
                // the dialog and the EditText.
                replyListener.onPublished(view, ReplyDialog.this, mEd_talk);
            }
        });

        return mLayout;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts, so the slide also plays when the dialog becomes
        // visible again.
        slideToUp(mLayout);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public interface ReplyListener {
        public void onPublished(View v, DialogFragment dialog, EditText edit);
    }

    //点击回复弹出对话框bottom in

    public static void slideToUp(View view) {
        // Moves the view from one full height of itself below its place up to its final position.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(400);
        // Fill after keeps the view at its end position once the 400 ms slide finishes.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        view.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
