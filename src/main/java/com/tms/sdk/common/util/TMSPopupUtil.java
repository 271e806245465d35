/*
 * Collects the legacy popup's look and behavior in mapData. Each setter stores one value under its
 * ITMSConsts key and replaces any earlier value for that key. Nothing is written until saveMapData
 * turns the whole map into a JSON object and commits it to prefs under PREF_POPUP_SETTING.
 * setParmSetting must run first, because saveMapData, getWebLinkUrl, getActivity and getMsgId all
 * read the stored context. Colors are kept as int arrays in r, g, b(, a) order.
 */
package com.tms.sdk.common.util;

import android.app.Activity;
import android.content.Context;

import com.tms.sdk.ITMSConsts;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Settings of the old popup layout (TMSPopup), kept in a map under the popup keys of ITMSConsts
 * and saved to prefs by saveMapData.
 */
public class TMSPopupUtil implements ITMSConsts {
	/**
	 * Values mix Integer, Boolean, String, String[], int[], Object[] and listener objects, keyed
	 * by the popup constants.
	 */
	private final HashMap<String, Object> mapData = new HashMap<String, Object>();
	private Context context;
	private String packageName;

	public interface btnEventListener extends Serializable {
		void onClick();
	}

	public interface touchEventListener extends Serializable {
		void onTouch();
	}

	public void setParmSetting(Context context) {
		this.context = context;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void saveMapData() {
		// Uses a fresh Prefs on each call. The map is not cleared afterward, so a later save
		// writes the earlier settings again along with any new ones.
		new Prefs(context).putString(PREF_POPUP_SETTING, new JSONObject(mapData).toString());
	}

	public Activity getActivity() {
		// Returns null when the context is not an Activity, for example an Application context, or
		// when setParmSetting has not been called yet.
		return context instanceof Activity ? (Activity) context : null;
	}

	public String getWebLinkUrl() {
		// An absent URL reads as the empty string, as Prefs.getString returns.
		return new Prefs(context).getString(PREF_WEB_LINK_URL);
	}

	public String getMsgId() {
		// Needs an Activity context: otherwise getActivity returns null and this line throws
		// NullPointerException. A missing extra gives null.
		return getActivity().getIntent().getStringExtra(KEY_MSG_ID);
	}

	public void setBottomBackColor(int r, int g, int b, int a) {
		// Background colors take alpha as a fourth element, e.g. (255, 0, 0, 128) stores [255, 0,
		// 0, 128]; the text-color setters store only three.
		mapData.put(BOTTOM_BACKGROUND_COLOR, new int[] { r, g, b, a });
	}

	public void setBottomBackImgResource(String res) {
		mapData.put(BOTTOM_BACKGROUND_RES_ID, res);
	}

	public void setBottomBtnImageResource(String... res) {
		// When the caller passes an array to a varargs setter, the map keeps that same array, so
		// changing it before saveMapData changes what is written.
		mapData.put(BOTTOM_BTN_RES_ID, res);
	}

	public void setBottomBtnTextColor(int r, int g, int b) {
		mapData.put(BOTTOM_BTN_TEXT_COLOR, new int[] { r, g, b });
	}

	public void setBottomBtnTextName(String... names) {
		mapData.put(BOTTOM_BTN_TEXT_NAME, names);
	}

	public void setBottomBtnTextSize(int size) {
		mapData.put(BOTTOM_BTN_TEXT_SIZE, size);
	}

	public void setBottomRichBtnCount(int count) {
		// The counts are stored apart from the button arrays, and nothing here checks that they
		// agree in length.
		mapData.put(BOTTOM_RICH_BTN_COUNT, count);
	}

	public void setBottomTextBtnCount(int count) {
		mapData.put(BOTTOM_TEXT_BTN_COUNT, count);
	}

	public void setBottomTextViewFlag(Boolean flag) {
		// A null Boolean is stored as a null value, and the key still exists in the map.
		mapData.put(BOTTOM_BTN_TEXT_STATE, flag);
	}

	public void setContentBackColor(int r, int g, int b, int a) {
		mapData.put(CONTENT_BACKGROUND_COLOR, new int[] { r, g, b, a });
	}

	public void setContentBackImgResource(String res) {
		mapData.put(CONTENT_BACKGROUND_RES_ID, res);
	}

	public void setContentTextColor(int r, int g, int b) {
		mapData.put(CONTENT_TEXT_COLOR, new int[] { r, g, b });
	}

	public void setContentTextSize(int size) {
		mapData.put(CONTENT_TEXT_SIZE, size);
	}

	public void setLayoutXMLRichResId(String res) {
		mapData.put(XML_LAYOUT_RICH_RES_ID, res);
	}

	public void setLayoutXMLTextResId(String res) {
		mapData.put(XML_LAYOUT_TEXT_RES_ID, res);
	}

	public void setPopUpBackColor(int r, int g, int b, int a) {
		mapData.put(POPUP_BACKGROUND_COLOR, new int[] { r, g, b, a });
	}

	public void setPopupBackImgResource(String res) {
		mapData.put(POPUP_BACKGROUND_RES_ID, res);
	}

	public void setRichBottomBtnClickListener(Object... listeners) {
		mapData.put(BOTTOM_BTN_RICH_CLICKLISTENER, listeners);
	}

	public void setRichLinkTouchListener(touchEventListener listener) {
		mapData.put(WEB_LINK_RICH_TOUCHLISTENER, listener);
	}

	public void setTextBottomBtnClickListener(Object... listeners) {
		mapData.put(BOTTOM_BTN_TEXT_CLICKLISTENER, listeners);
	}

	public void setTopBackColor(int r, int g, int b, int a) {
		mapData.put(TOP_BACKGROUND_COLOR, new int[] { r, g, b, a });
	}

	public void setTopBackImgResource(String res) {
		mapData.put(TOP_BACKGROUND_RES_ID, res);
	}

	public void setTopLayoutFlag(Boolean flag) {
		mapData.put(TOP_LAYOUT_FLAG, flag);
	}

	public void setTopTitleImgResource(String res) {
		mapData.put(TOP_TITLE_RES_ID, res);
	}

	public void setTopTitleName(String name) {
		mapData.put(TOP_TITLE_TEXT_DATA, name);
	}

	public void setTopTitleTextColor(int r, int g, int b) {
		mapData.put(TOP_TITLE_TEXT_COLOR, new int[] { r, g, b });
	}

	public void setTopTitleTextSize(int size) {
		mapData.put(TOP_TITLE_SIZE, size);
	}

	public void setTopTitleType(String type) {
		mapData.put(TOP_TITLE_TYEP, type);
	}

	public void setXMLRichButtonTagName(String... names) {
		mapData.put(XML_RICH_BUTTON_TAG_NAME, names);
	}

	public void setXMLRichButtonType(String... types) {
		mapData.put(XML_RICH_BUTTON_TYPE, types);
	}

	public void setXMLTextButtonTagName(String... names) {
		mapData.put(XML_TEXT_BUTTON_TAG_NAME, names);
	}

	public void setXMLTextButtonType(String... types) {
		mapData.put(XML_TEXT_BUTTON_TYPE, types);
	}

	public void setXmlAndDefaultFlag(Boolean flag) {
		mapData.put(XML_AND_DEFAULT_FLAG, flag);
	}
}
