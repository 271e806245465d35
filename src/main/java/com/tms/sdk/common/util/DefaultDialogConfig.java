/*
 * Carries popup dialog settings as value and Set flag pairs for the boolean and int options. The
 * button texts, click actions and receiver classes have no flag. The class offers only getters,
 * and each returns its field as stored.
 */
package com.tms.sdk.common.util;

/**
 * Popup dialog (DefaultDialog) settings; TMS.setDefaultDialogConfig stores only the values marked as set.
 */
public class DefaultDialogConfig {
    /**
     * Unset fields keep the Java defaults of false and 0. The matching Set flag is what tells a
     * chosen false or 0 apart from one not given.
     */
    private boolean isCancellable;
    private boolean isCancellableSet;
    private boolean isHasShadow;
    private boolean isHasShadowSet;
    private boolean isDimOnOutside;
    private boolean isDimOnOutsideSet;
    private boolean isHasTransition;
    private boolean isHasTransitionSet;
    private boolean isShowOnLockScreen;
    private boolean isShowOnLockScreenSet;
    /**
     * The corner style is an int code whose values are not defined here.
     */
    private int cornerStyle;
    private boolean cornerStyleSet;
    /**
     * Colours are held as ints, and the Set flag is needed because 0 is itself a colour, fully
     * transparent.
     */
    private int backgroundColor;
    private boolean backgroundColorSet;
    private int titleTextColor;
    private boolean titleTextColorSet;
    /**
     * Text sizes are plain ints; this class fixes no unit for them.
     */
    private int titleTextSize;
    private boolean titleTextSizeSet;
    private int contentTextColor;
    private boolean contentTextColorSet;
    private int contentTextSize;
    private boolean contentTextSizeSet;
    private int leftButtonTextColor;
    private boolean leftButtonTextColorSet;
    private int leftButtonTextSize;
    private boolean leftButtonTextSizeSet;
    private int leftButtonBackgroundColor;
    private boolean leftButtonBackgroundColorSet;
    private int rightButtonTextColor;
    private boolean rightButtonTextColorSet;
    private int rightButtonTextSize;
    private boolean rightButtonTextSizeSet;
    private int rightButtonBackgroundColor;
    private boolean rightButtonBackgroundColorSet;
    /**
     * The button texts carry no Set flag, so a reader can only check them against null.
     */
    private String leftButtonText;
    private String rightButtonText;
    /**
     * Each button's click is described by an action string and a receiver class, kept separately
     * for the left and right buttons.
     */
    private String leftButtonClickListenerAction;
    private String rightButtonClickListenerAction;
    /**
     * Raw Class fields with no type argument; they name the receivers for the button clicks.
     */
    private Class leftButtonClickListenerReceiver;
    private Class rightButtonClickListenerReceiver;

    /**
     * The Set getters report whether the value beside them was given; read a value only when its
     * flag is true.
     */
    public boolean isCancellable() {
        return isCancellable;
    }

    public boolean isCancellableSet() {
        return isCancellableSet;
    }

    public boolean isHasShadow() {
        return isHasShadow;
    }

    public boolean isHasShadowSet() {
        return isHasShadowSet;
    }

    public boolean isDimOnOutside() {
        return isDimOnOutside;
    }

    public boolean isDimOnOutsideSet() {
        return isDimOnOutsideSet;
    }

    public boolean isHasTransition() {
        return isHasTransition;
    }

    public boolean isHasTransitionSet() {
        return isHasTransitionSet;
    }

    public boolean isShowOnLockScreen() {
        return isShowOnLockScreen;
    }

    public boolean isShowOnLockScreenSet() {
        return isShowOnLockScreenSet;
    }

    public int getCornerStyle() {
        return cornerStyle;
    }

    public boolean isCornerStyleSet() {
        return cornerStyleSet;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isBackgroundColorSet() {
        return backgroundColorSet;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public boolean isTitleTextColorSet() {
        return titleTextColorSet;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public boolean isTitleTextSizeSet() {
        return titleTextSizeSet;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public boolean isContentTextColorSet() {
        return contentTextColorSet;
    }

    public int getContentTextSize() {
        return contentTextSize;
    }

    public boolean isContentTextSizeSet() {
        return contentTextSizeSet;
    }

    public int getLeftButtonTextColor() {
        return leftButtonTextColor;
    }

    public boolean isLeftButtonTextColorSet() {
        return leftButtonTextColorSet;
    }

    public int getLeftButtonTextSize() {
        return leftButtonTextSize;
    }

    public boolean isLeftButtonTextSizeSet() {
        return leftButtonTextSizeSet;
    }

    public int getLeftButtonBackgroundColor() {
        return leftButtonBackgroundColor;
    }

    public boolean isLeftButtonBackgroundColorSet() {
        return leftButtonBackgroundColorSet;
    }

    public int getRightButtonTextColor() {
        return rightButtonTextColor;
    }

    public boolean isRightButtonTextColorSet() {
        return rightButtonTextColorSet;
    }

    public int getRightButtonTextSize() {
        return rightButtonTextSize;
    }

    public boolean isRightButtonTextSizeSet() {
        return rightButtonTextSizeSet;
    }

    public int getRightButtonBackgroundColor() {
        return rightButtonBackgroundColor;
    }

    public boolean isRightButtonBackgroundColorSet() {
        return rightButtonBackgroundColorSet;
    }

    /**
     * These text getters may return null, since the fields have no default of their own.
     */
    public String getLeftButtonText() {
        return leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public String getLeftButtonClickListenerAction() {
        return leftButtonClickListenerAction;
    }

    public String getRightButtonClickListenerAction() {
        return rightButtonClickListenerAction;
    }

    /**
     * Returns the receiver class for a left button click, or null when the field has not been
     * filled.
     */
    public Class getLeftButtonClickListenerReceiver() {
        return leftButtonClickListenerReceiver;
    }

    public Class getRightButtonClickListenerReceiver() {
        return rightButtonClickListenerReceiver;
    }
}
