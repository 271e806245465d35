/*
 * Holds the settings for building push notifications. They are gathered through the nested Builder
 * and frozen into a NotificationConfig that exposes only getters. Most options come as a value
 * plus a companion "Set" flag. The Builder seeds each value with a default, and a setter flips the
 * flag to true. A reader can then tell an explicit choice from a default: vibrate is true either
 * way, but isVibrateSet is true only after setVibrate. The color setters check their input with
 * Color.parseColor and log through CLog on failure. create() snapshots whatever the Builder holds
 * at that moment.
 */
package com.tms.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class NotificationConfig {
    private String channelName;
    private String channelDescription;
    private String channelMutedName;
    private String channelMutedDescription;

    /**
     * Value/flag pairs like this one are read together: the value alone cannot show whether it
     * came from the caller or from the Builder default.
     */
    private boolean canModifyNotificationChannelByUser;
    private boolean canModifyNotificationChannelByUserSet;

    /**
     * The start and end times are "HHmm" strings. They are filled only by the five-argument
     * setDoNotDisturb when enabling, and stay null otherwise.
     */
    private boolean isDoNotDisturb;
    private boolean isDoNotDisturbSet;
    private String doNotDisturbStartTime;
    private String doNotDisturbEndTime;

    /**
     * Text for an expandable notification. It can be set with or without touching isExpandable, so
     * it may be non-null while isExpandable is false.
     */
    private String indicatorForExpand;
    private boolean isExpandable;
    private boolean isExpandableSet;
    private boolean isGroupable;
    private boolean isGroupableSet;
    private boolean isStackable;
    private boolean isStackableSet;

    private boolean isVibrate;
    private boolean isVibrateSet;
    private boolean isRing;
    private boolean isRingSet;
    private boolean isWakeLockScreen;
    private boolean isWakeLockScreenSet;

    private boolean showPopupActivity;
    private boolean showPopupActivitySet;
    private boolean showPopupActivityWhenForeground;
    private boolean showPopupActivityWhenForegroundSet;
    /**
     * A raw Class with no Set flag, so null here means no popup activity was given.
     */
    private Class popupActivity;

    private int priority;
    private boolean prioritySet;
    private int importance;
    private boolean importanceSet;

    private int smallIcon;
    private boolean smallIconSet;
    private int largeIcon;
    private boolean largeIconSet;
    private int color;
    private boolean colorSet;
    private int sound;
    private boolean soundSet;

    /**
     * Each listener below is an action string paired with a receiver class, and the Builder always
     * assigns the pair together.
     */
    private String clickListenerAction;
    private Class clickListenerReceiver;

    private String eventListenerAction;
    private Class eventListenerReceiver;

    private String interceptorAction;
    private Class interceptorReceiver;

    private boolean isColorized;
    private boolean isColorizedSet;

    /**
     * Unlike the int largeIcon, this has no Set flag. A non-null Bitmap is its own signal, and
     * both may be present at once.
     */
    private Bitmap largeIconBitmap;

    private boolean isShowThumbnail;
    private boolean isShowThumbnailSet;

    public boolean isShowLargeIconWhenExpanded() {
        return isShowLargeIconWhenExpanded;
    }

    private boolean isShowLargeIconWhenExpanded;

    private boolean isShowLargeIconWhenExpandedSet;

    public boolean isShowLargeIconWhenExpandedSet() {
        return isShowLargeIconWhenExpandedSet;
    }

    public boolean isShowThumbnailSet() {
        return isShowThumbnailSet;
    }

    public Bitmap getLargeIconBitmap() {
        return largeIconBitmap;
    }

    public boolean isColorized() {
        return isColorized;
    }

    public boolean isColorizedSet() {
        return isColorizedSet;
    }

    public Class getInterceptorReceiver() {
        return interceptorReceiver;
    }

    public String getInterceptorAction() {
        return interceptorAction;
    }

    public boolean isShowThumbnail() {
        return isShowThumbnail;
    }

    public boolean isShowPopupActivity() {
        return showPopupActivity;
    }

    public boolean isShowPopupActivityWhenForeground() {
        return showPopupActivityWhenForeground;
    }

    public boolean isShowPopupActivitySet() {
        return showPopupActivitySet;
    }

    public boolean isShowPopupActivityWhenForegroundSet() {
        return showPopupActivityWhenForegroundSet;
    }

    public Class getPopupActivity() {
        return popupActivity;
    }

    public Class getClickListenerReceiver() {
        return clickListenerReceiver;
    }

    public String getClickListenerAction() {
        return clickListenerAction;
    }

    public Class getEventListenerReceiver() {
        return eventListenerReceiver;
    }

    public String getEventListenerAction() {
        return eventListenerAction;
    }

    public boolean isCanModifyNotificationChannelByUserSet() {
        return canModifyNotificationChannelByUserSet;
    }

    public boolean isCanModifyNotificationChannelByUser() {
        return canModifyNotificationChannelByUser;
    }

    public boolean isDoNotDisturbSet() {
        return isDoNotDisturbSet;
    }

    public boolean isDoNotDisturb() {
        return isDoNotDisturb;
    }

    public String getDoNotDisturbStartTime() {
        return doNotDisturbStartTime;
    }

    public String getDoNotDisturbEndTime() {
        return doNotDisturbEndTime;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelMutedName() {
        return channelMutedName;
    }

    public String getChannelMutedDescription() {
        return channelMutedDescription;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public boolean isGroupable() {
        return isGroupable;
    }

    public boolean isStackable() {
        return isStackable;
    }

    public boolean isExpandableSet() {
        return isExpandableSet;
    }

    public boolean isGroupableSet() {
        return isGroupableSet;
    }

    public boolean isStackableSet() {
        return isStackableSet;
    }



    public boolean isVibrate() {
        return isVibrate;
    }

    public boolean isRing() {
        return isRing;
    }

    public boolean isWakeLockScreen() {
        return isWakeLockScreen;
    }

    public boolean isRingSet() {
        return isRingSet;
    }

    public boolean isVibrateSet() {
        return isVibrateSet;
    }

    public boolean isWakeLockScreenSet() {
        return isWakeLockScreenSet;
    }

    public int getPriority() {
        return priority;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isPrioritySet() {
        return prioritySet;
    }

    public boolean isImportanceSet() {
        return importanceSet;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getColor() {
        return color;
    }

    public int getSound() {
        return sound;
    }

    public boolean isSmallIconSet() {
        return smallIconSet;
    }

    public boolean isLargeIconSet() {
        return largeIconSet;
    }

    public boolean isColorSet() {
        return colorSet;
    }

    public boolean isSoundSet() {
        return soundSet;
    }

    public String getIndicatorForExpand() {
        return indicatorForExpand;
    }

    /**
     * Copies every Builder field one by one. A field added to Builder without a line here ends up
     * false, 0 or null in the config, not the Builder default. Calling this directly with a
     * Builder gives the same result as create().
     */
    public NotificationConfig(Builder builder) {
        this.isExpandable = builder.isExpandable;
        this.isGroupable = builder.isGroupable;
        this.isStackable = builder.isStackable;
        this.isVibrate = builder.isVibrate;
        this.isRing = builder.isRing;
        this.isWakeLockScreen = builder.isWakeLockScreen;
        this.showPopupActivityWhenForeground = builder.showPopupActivityWhenForeground;
        this.showPopupActivity = builder.showPopupActivity;
        this.canModifyNotificationChannelByUser = builder.canModifyNotificationChannelByUser;

        // The int values carry the Builder's -1 sentinels when unset, so callers should check the
        // matching flag rather than the number.
        this.smallIcon = builder.smallIcon;
        this.largeIcon = builder.largeIcon;
        this.color = builder.color;
        this.sound = builder.sound;
        this.priority = builder.priority;
        this.importance = builder.importance;

        // The flags are copied apart from their values. Both halves of a pair must be copied, or
        // an explicit choice would read as a default.
        this.isExpandableSet = builder.isExpandableSet;
        this.isGroupableSet = builder.isGroupableSet;
        this.isStackableSet = builder.isStackableSet;
        this.isVibrateSet = builder.isVibrateSet;
        this.isRingSet = builder.isRingSet;
        this.isWakeLockScreenSet = builder.isWakeLockScreenSet;
        this.showPopupActivityWhenForegroundSet = builder.showPopupActivityWhenForegroundSet;
        this.showPopupActivitySet = builder.showPopupActivitySet;
        this.canModifyNotificationChannelByUserSet = builder.canModifyNotificationChannelByUserSet;

        this.smallIconSet = builder.smallIconSet;
        this.largeIconSet = builder.largeIconSet;
        this.colorSet = builder.colorSet;
        this.soundSet = builder.soundSet;
        this.prioritySet = builder.prioritySet;
        this.importanceSet = builder.importanceSet;

        // The Class and Bitmap fields copy references, so the config shares those objects with the
        // Builder.
        this.indicatorForExpand = builder.indicatorForExpand;
        this.popupActivity = builder.popupActivity;
        this.channelName = builder.channelName;
        this.channelDescription = builder.channelDescription;
        this.channelMutedName = builder.channelMutedName;
        this.channelMutedDescription = builder.channelMutedDescription;
        this.clickListenerAction = builder.clickListenerAction;
        this.clickListenerReceiver = builder.clickListenerReceiver;
        this.eventListenerAction = builder.eventListenerAction;
        this.eventListenerReceiver = builder.eventListenerReceiver;
        this.interceptorAction = builder.interceptorAction;
        this.interceptorReceiver = builder.interceptorReceiver;
        this.isDoNotDisturb = builder.isDoNotDisturb;
        this.isDoNotDisturbSet = builder.isDoNotDisturbSet;
        this.doNotDisturbStartTime = builder.doNotDisturbStartTime;
        this.doNotDisturbEndTime = builder.doNotDisturbEndTime;
        this.isColorized = builder.isColorized;
        this.isColorizedSet = builder.isColorizedSet;
        this.largeIconBitmap = builder.largeIconBitmap;
        this.isShowThumbnail = builder.isShowThumbnail;
        this.isShowThumbnailSet = builder.isShowThumbnailSet;
        this.isShowLargeIconWhenExpanded = builder.isShowLargeIconWhenExpanded;
        this.isShowLargeIconWhenExpandedSet=builder.isShowLargeIconWhenExpandedSet;

    }

    /**
     * Collects options through chained setters that each return this. A Builder can keep changing
     * after create(), and only later create() calls see the change. Every Set flag starts false.
     */
    public static class Builder {
        private boolean isExpandable = false;
        private boolean isExpandableSet;
        private boolean isGroupable = false;
        private boolean isGroupableSet;
        /**
         * Stackable is the only layout option here that defaults to true; expandable and groupable
         * default to false.
         */
        private boolean isStackable = true;
        private boolean isStackableSet;

        private boolean isVibrate = true;
        private boolean isVibrateSet;
        private boolean isRing = true;
        private boolean isRingSet;
        private boolean isWakeLockScreen = true;
        private boolean isWakeLockScreenSet;

        /**
         * Popup display defaults to off, but the foreground-only option defaults to on. Enabling
         * the popup alone therefore limits it to the foreground unless the two-argument overload
         * says otherwise.
         */
        private boolean showPopupActivityWhenForeground = true;
        private boolean showPopupActivityWhenForegroundSet;
        private boolean showPopupActivity = false;
        private boolean showPopupActivitySet;
        private boolean canModifyNotificationChannelByUser = true;
        private boolean canModifyNotificationChannelByUserSet;
        private boolean isDoNotDisturb = false;
        private boolean isDoNotDisturbSet;
        private boolean isColorized = false;
        private boolean isColorizedSet;
        private boolean isShowThumbnail = false;
        private boolean isShowThumbnailSet;
        private boolean isShowLargeIconWhenExpanded=true;
        private boolean isShowLargeIconWhenExpandedSet;

        /**
         * -1 marks "no resource chosen" for the icon and sound ints. The flags, not the values,
         * record whether a setter ran.
         */
        private int smallIcon = -1;
        private boolean smallIconSet;
        private int largeIcon = -1;
        private boolean largeIconSet;
        /**
         * A color stored as -1 is also an opaque ARGB value. colorSet is what tells a chosen color
         * from this default.
         */
        private int color = -1;
        private boolean colorSet;
        private int sound = -1;
        private boolean soundSet;
        /**
         * The priority and importance setters are private, so only code inside Builder can change
         * these defaults or set their flags.
         */
        private int priority = 2;
        private boolean prioritySet;
        private int importance = 4;
        private boolean importanceSet;
        private Bitmap largeIconBitmap = null;

        private String indicatorForExpand;
        private Class popupActivity;
        private String channelName;
        private String channelDescription;
        private String channelMutedName;
        private String channelMutedDescription;

        private String clickListenerAction;
        private Class  clickListenerReceiver;

        private String eventListenerAction;
        private Class eventListenerReceiver;

        private String interceptorAction;
        private Class interceptorReceiver;

        private String doNotDisturbStartTime;
        private String doNotDisturbEndTime;

        /* set NotificationManagerCompat notification importance level, default value is IMPORTANT_HIGH
         * 0 : IMPORTANT_NONE
         * 1 : IMPORTANT_MIN
         * 2 : IMPORTANT_LOW
         * 3 : IMPORTANT_DEFAULT
         * 4 : IMPORTANT_HIGH */
        private Builder setImportance(int importance) {
            // Any int is stored without a range check, and the flag is raised even for the default
            // value 4.
            this.importance = importance;
            this.importanceSet = true;
            return this;
        }

        /* set NotificationCompat notification priority level, default value is 2 (Notification.PRIORITY_MAX) */
        private Builder setPriority(int priority) {
            // Like setImportance, this stores the value as given and marks it explicit.
            this.priority = priority;
            this.prioritySet = true;
            return this;
        }

        public NotificationConfig create() {
            // Each call makes a new config from the current state, so two configs from one Builder
            // can differ if setters run between the calls.
            return new NotificationConfig(this);
        }

        /* enable expandable notification message (default value is false) */
        public Builder setExpandable(boolean isExpandable) {
            // Leaves indicatorForExpand unchanged, so text from an earlier call survives.
            this.isExpandable = isExpandable;
            this.isExpandableSet = true;
            return this;
        }

        /**
         * Sets the flag and the indicator text in one step; a null text overwrites any earlier
         * one.
         */
        public Builder setExpandable(boolean isExpandable, String indicatorForExpand) {
            this.isExpandable = isExpandable;
            this.indicatorForExpand = indicatorForExpand;
            this.isExpandableSet = true;
            return this;
        }

        /**
         * Changes only the text. Neither isExpandable nor isExpandableSet is touched, so this
         * alone does not turn expansion on.
         */
        public Builder setExpandablePlaceholder(String indicatorForExpand) {
            this.indicatorForExpand = indicatorForExpand;
            return this;
        }

        /* enable grouped notification message (default value is false) */
        public Builder setGroupable(boolean isGroupable) {
            this.isGroupable = isGroupable;
            this.isGroupableSet = true;
            return this;
        }

        public Builder setStackable(boolean isStackable) {
            this.isStackable = isStackable;
            this.isStackableSet = true;
            return this;
        }

        @Deprecated
        public Builder setSmallIcon(int smallIcon) {
            // Stores the resource and marks it explicit. It also logs an error on every call,
            // pointing to the TMS_SET_ICON manifest meta-data as the place to declare the icon.
            this.smallIcon = smallIcon;
            this.smallIconSet = true;
            CLog.e("Please declare <meta-data android:name=\"TMS_SET_ICON\" ../> on your AndroidManifest.xml");
            return this;
        }

        public Builder setLargeIcon(int largeIcon) {
            // Records a resource id. It is kept apart from the Bitmap overload below and does not
            // clear it.
            this.largeIcon = largeIcon;
            this.largeIconSet = true;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            // Keeps the Bitmap reference without raising largeIconSet, so the int icon and its
            // flag stay as they were.
            this.largeIconBitmap = largeIcon;
            return this;
        }

        /* set notification color; non-zero values are validated before being accepted */
        public Builder setColor(int color) {
            // Zero is accepted directly and marked explicit, skipping the parse check used for
            // every other value.
            if (color == 0) {
                this.color = color;
                this.colorSet = true;
            } else {
                try {
                    // Masks to the low 24 bits and formats them as six uppercase hex digits. For
                    // example, 0xFF336699 becomes "#336699", which parses, so the full original
                    // int, alpha included, is stored.
                    Color.parseColor(String.format("#%06X", 0xFFFFFF & color));
                    this.color = color;
                    this.colorSet = true;
                } catch (Exception e) {
                    // On failure the color field keeps its previous value, but colorSet drops to
                    // false, so an earlier valid color no longer counts as chosen.
                    CLog.e("Unknown color [" + color + "]");
                    this.colorSet = false;
                }
            }
            return this;
        }

        public Builder setColor(String color) {
            try {
                // Parses strings such as "#FF0000", giving 0xFFFF0000 with full alpha, or
                // "#80FF0000" with an explicit alpha byte.
                this.color = Color.parseColor(color);
                this.colorSet = true;
            } catch (Exception e) {
                CLog.e("Unknown color [" + color + "]");
                // As with the int overload, a bad string clears the flag and leaves the old value
                // in place.
                this.colorSet = false;
            }
            return this;
        }

        @Deprecated
        public Builder setSound(int sound) {
            // The value is stored and flagged even when it is 0. Only a non-zero resource triggers
            // the manifest warning below.
            this.sound = sound;
            this.soundSet = true;
            if(sound != 0)
                CLog.e("Please declare <meta-data android:name=\"TMS_SET_NOTI_SOUND\" ../> on your AndroidManifest.xml");
            return this;
        }

        public Builder setShowPopupActivityWhenForegroundStateOnly(boolean isShowPopupActivityWhenForeground) {
            // Changes only the foreground restriction; whether the popup is shown at all stays as
            // before.
            this.showPopupActivityWhenForeground = isShowPopupActivityWhenForeground;
            this.showPopupActivityWhenForegroundSet = true;
            return this;
        }

        public Builder setShowPopupActivity(boolean isShowPopupActivity) {
            this.showPopupActivity = isShowPopupActivity;
            this.showPopupActivitySet = true;
            return this;
        }

        public Builder setShowPopupActivity(boolean isShowPopupActivity, boolean isShowPopupActivityWhenForeground) {
            // Sets both popup options and both flags together, the same as calling the two single
            // setters in turn.
            this.showPopupActivity = isShowPopupActivity;
            this.showPopupActivityWhenForeground = isShowPopupActivityWhenForeground;
            this.showPopupActivitySet = true;
            this.showPopupActivityWhenForegroundSet = true;
            return this;
        }

        public Builder setPopupActivity(Class popupActivity) {
            // Has no flag. Passing null clears an earlier choice, and the config then reports no
            // popup activity.
            this.popupActivity = popupActivity;
            return this;
        }

        public Builder setChannelName(String name) {
            // The four channel texts below have no Set flags, so null in the config means the
            // caller gave none.
            this.channelName = name;
            return this;
        }

        public Builder setChannelDescription(String description) {
            this.channelDescription = description;
            return this;
        }

        public Builder setMutedChannelName(String name) {
            this.channelMutedName = name;
            return this;
        }

        public Builder setMutedChannelDescription(String description) {
            this.channelMutedDescription = description;
            return this;
        }

        public Builder setCanModifyChannelByUser(boolean can) {
            // Records an explicit choice; the default already allows user changes.
            this.canModifyNotificationChannelByUser = can;
            this.canModifyNotificationChannelByUserSet = true;
            return this;
        }

        public Builder setClickListener(String clickListenerAction, Class receiver) {
            // The action and receiver are replaced together, so a second call overwrites both,
            // even with nulls.
            this.clickListenerAction = clickListenerAction;
            this.clickListenerReceiver= receiver;
            return this;
        }

        public Builder setEventListener(String eventListenerAction, Class receiver) {
            // Same pairing rule as setClickListener: one call sets both halves.
            this.eventListenerAction = eventListenerAction;
            this.eventListenerReceiver = receiver;
            return this;
        }

        public Builder setInterceptor(String interceptorAction, Class receiver) {
            // Same pairing rule: action and receiver are stored as one unit.
            this.interceptorAction = interceptorAction;
            this.interceptorReceiver = receiver;
            return this;
        }

        /* enable Do Not Disturb (default value is false) */
        public Builder setDoNotDisturb(boolean isDoNotDisturb) {
            // Leaves any start and end times from an earlier call in place, whatever the flag is
            // set to.
            this.isDoNotDisturb = isDoNotDisturb;
            this.isDoNotDisturbSet = true;
            return this;
        }

        /* start and end times are stored as "HHmm" strings */
        public Builder setDoNotDisturb(boolean isDoNotDisturb, int startH, int startM, int endH, int endM) {
            // Marks the flag explicit for both true and false.
            this.isDoNotDisturb = isDoNotDisturb;
            this.isDoNotDisturbSet = true;
            if( isDoNotDisturb )
            {
                // Formats the hours and minutes as zero-padded "HHmm" strings, e.g. 22, 0 gives
                // "2200" and 7, 30 gives "0730". There is no range check, so 9, 123 gives "09123".
                // When isDoNotDisturb is false, earlier times are kept unchanged.
                this.doNotDisturbStartTime = String.format("%02d%02d", startH, startM);
                this.doNotDisturbEndTime = String.format("%02d%02d", endH, endM);
            }
            return this;
        }

        /* enable colorize for push message (default value is false) */
        private Builder setColorized(boolean isColorized) {
            // Private like setImportance, so only code inside Builder can raise isColorizedSet.
            this.isColorized = isColorized;
            this.isColorizedSet = true;
            return this;
        }

        /* set enable vibration push message (default value is true) */
        public Builder setVibrate(boolean isVibrate) {
            // Passing the default true still marks the choice explicit through the flag.
            this.isVibrate = isVibrate;
            this.isVibrateSet = true;
            return this;
        }

        /* set enabled ring push message (default value is true) */
        public Builder setRing(boolean isRing) {
            // Flagged the same way as vibrate, so a reader can tell an explicit true from the
            // default.
            this.isRing = isRing;
            this.isRingSet = true;
            return this;
        }

        /* set enabled wake screen for push message (default value is true) */
        public Builder setWakeLockScreen(boolean isWakeLockScreen) {
            // The flag rises on any call, including one that repeats the default true.
            this.isWakeLockScreen = isWakeLockScreen;
            this.isWakeLockScreenSet = true;
            return this;
        }

        /* set enabled thumbnail on push message (default value is false) */
        public Builder setShowThumbnail(boolean isShowThumbnail) {
            // Thumbnail display defaults to off; the flag marks any explicit call.
            this.isShowThumbnail = isShowThumbnail;
            this.isShowThumbnailSet = true;
            return this;
        }

        /* show the large icon when the notification is expanded (default value is true) */
        public Builder setShowLargeIconWhenExpanded(boolean isShowWhenExpanded) {
            // Defaults to true, so only the flag shows whether the caller confirmed or turned off
            // the large icon when expanded.
            this.isShowLargeIconWhenExpanded = isShowWhenExpanded;
            this.isShowLargeIconWhenExpandedSet = true;
            return this;
        }
    }
}
