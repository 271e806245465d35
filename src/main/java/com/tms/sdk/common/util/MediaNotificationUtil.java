package com.tms.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colours for the colorized notification styles, taken from the picture: its average colour as the
 * background and black or white text, whichever reads on it.
 */
public class MediaNotificationUtil {
	private final int backgroundColor;
	private final int primaryTextColor;

	public MediaNotificationUtil(Context context, Bitmap bitmap) {
		// Filtered scaling to one pixel averages the whole picture; the OR forces full alpha, so a
		// transparent picture still gives an opaque background.
		backgroundColor = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0) | 0xFF000000;
		double luminance = 0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor) + 0.114 * Color.blue(backgroundColor);
		// Luminance runs 0 to 255; pure yellow gives 0.299*255 + 0.587*255 ≈ 226, so black text.
		primaryTextColor = luminance > 128 ? Color.BLACK : Color.WHITE;
	}

	public int getPrimaryTextColor() {
		return primaryTextColor;
	}

	public int getSecondaryTextColor() {
		// Primary's RGB with alpha 0xB3, about 70% opacity.
		return (primaryTextColor & 0x00FFFFFF) | 0xB3000000;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
