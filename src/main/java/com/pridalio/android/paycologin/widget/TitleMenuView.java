/*
 * Inflates a title-bar layout into itself and forwards taps on its left and right areas to a
 * single listener as TitleSide values. The centre text view is set through setCenterTitle. The
 * listener may be set or replaced at any time, and taps while none is set are ignored.
 */
package com.pridalio.android.paycologin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridalio.android.paycologin.ResourceIds;

/**
 * Title bar of the auth web view: a back button on the left, the page title in the centre and a
 * close button on the right.
 */
public class TitleMenuView extends FrameLayout {

    /**
     * Names the tapped area; the centre title has neither a value here nor a click handler.
     */
    public enum TitleSide {
        LEFT, RIGHT
    }

    public interface TitleClickListener {
        void onTitleClick(TitleSide titleSide);
    }

    private TitleClickListener titleClickListener;
    private final TextView centerTitle;

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated views as children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.com_pridalio_android_paycologin_title_menu_view, this, true);
        centerTitle = (TextView) findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_main_center_title);
        findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_titlebar_left_button_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still receives
                // clicks.
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick(TitleSide.LEFT);
                }
            }
        });
        findViewById(ResourceIds.ViewIds.com_pridalio_android_paycologin_main_right_icon_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick(TitleSide.RIGHT);
                }
            }
        });
    }

    /**
     * Passing null stops forwarding taps.
     */
    public void setTitleClickListener(TitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    public void setCenterTitle(String title) {
        centerTitle.setText(title);
    }
}
