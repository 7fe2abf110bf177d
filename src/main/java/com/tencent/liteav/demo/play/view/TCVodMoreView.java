/*
 * Builds a vertical panel entirely in code: a horizontal radio group with one button per entry of
 * SPEEDS, then a mirror check box and a hardware-acceleration check box. Each user change goes to
 * the Callback set with setCallback. The panel starts at 1.0 speed, mirror off and acceleration
 * on, and every initial value is set before its listener is attached, so building the panel
 * reports nothing. updatePlayType shows or hides the speed and mirror rows by play type.
 */
package com.tencent.liteav.demo.play.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallario.video.R;

/**
 * The "more" panel of the full-screen controller: playback speed, mirror and hardware
 * acceleration. Changes go to the Callback.
 */
public class TCVodMoreView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Button order follows this array, and the first entry, 1.0, is the one checked at start.
     */
    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f};
    private Callback mCallback;
    private RadioGroup mSpeedGroup;
    private CheckBox mCbMirror;
    private CheckBox mCbHw;

    public interface Callback {
        void onSpeedChange(float speedLevel);

        void onMirrorChange(boolean mirror);

        void onHWAcceleration(boolean enable);
    }

    public TCVodMoreView(Context context) {
        this(context, null);
    }

    public TCVodMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        mSpeedGroup = new RadioGroup(context);
        mSpeedGroup.setOrientation(HORIZONTAL);
        for (float speed : SPEEDS) {
            RadioButton rb = new RadioButton(context);
            rb.setId(generateViewId());
            // The label comes from float-to-string concatenation, so 1.0f shows as "1.0X" and
            // 1.25f as "1.25X".
            rb.setText(speed + "X");
            rb.setTextColor(Color.WHITE);
            // The boxed Float is stored so the listener reads the speed back directly instead of
            // parsing the label.
            rb.setTag(speed);
            mSpeedGroup.addView(rb);
        }
        // Checked before the listener is set, so the starting speed is never reported to a
        // callback.
        mSpeedGroup.check(mSpeedGroup.getChildAt(0).getId());
        mSpeedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mCallback != null) {
                    // Finds the checked button inside the group and unboxes its tag; a change made
                    // while no callback is set is dropped and not replayed later.
                    mCallback.onSpeedChange((Float) group.findViewById(checkedId).getTag());
                }
            }
        });
        addView(mSpeedGroup);
        mCbMirror = addSwitch(R.string.superplayer_mirror, false);
        mCbHw = addSwitch(R.string.superplayer_hw_acceleration, true);
    }

    /**
     * setChecked runs before the listener is attached, so the default does not fire
     * onCheckedChanged; the box is returned so that onCheckedChanged can tell the two boxes apart
     * by identity.
     */
    private CheckBox addSwitch(int text, boolean checked) {
        CheckBox cb = new CheckBox(getContext());
        cb.setText(text);
        cb.setTextColor(Color.WHITE);
        cb.setChecked(checked);
        cb.setOnCheckedChangeListener(this);
        addView(cb);
        return cb;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Speed and mirror apply to on-demand video (type 1) only; live keeps the acceleration switch.
     */
    public void updatePlayType(int type) {
        // Any type other than 1 hides the row, for example 2 (live) or 3 (time-shift).
        mSpeedGroup.setVisibility(type == 1 ? VISIBLE : GONE);
        mCbMirror.setVisibility(type == 1 ? VISIBLE : GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (mCallback == null) {
            return;
        }
        // Compared by reference against the two boxes built in the constructor; a change from any
        // other button is ignored.
        if (button == mCbMirror) {
            mCallback.onMirrorChange(checked);
        } else if (button == mCbHw) {
            mCallback.onHWAcceleration(checked);
        }
    }
}
