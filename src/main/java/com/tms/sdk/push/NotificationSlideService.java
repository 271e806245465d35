/*
 * Shows a push message whose content carries a list of image URLs as one notification the user can
 * page through with back, next and close buttons, loading each image over the network with Volley
 * and caching bitmaps by URL. Every button press is a new start command that reads the same extras
 * again, moves the shared slide index, finds or fetches that URL's bitmap, and rebuilds the
 * notification under one fixed id. The URL list, bitmap map, payload and index are static and
 * shared between commands, while each command ends with stopSelf, whose onDestroy clears and nulls
 * that state. Image callbacks can therefore run after that clearing, so they null-check the shared
 * state and post with their own copy of the extras.
 */
package com.tms.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.tms.sdk.R;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.MediaNotificationUtil;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.view.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started-only service; every command finishes with stopSelf, so a later command is handled by a
 * new instance that reads the static state.
 */
public class NotificationSlideService extends Service {
	
	/**
	 * One id for both startForeground and every notify call, so each slide step replaces the same
	 * notification instead of adding one.
	 */
	public final static int NOTIFICATION_ID = 235;
	
	/**
	 * Intent actions this service handles in onStartCommand; PREV, NEXT and STOP are wired to the
	 * buttons of the expanded slide view.
	 */
	public static final String ACTION_START = "NotificationSlideService.ACTION_START";
	public static final String ACTION_STOP = "NotificationSlideService.ACTION_STOP";
	public static final String ACTION_NEXT = "NotificationSlideService.ACTION_NEXT";
	public static final String ACTION_PREV = "NotificationSlideService.ACTION_PREV";
	public static final String ACTION_CLICK = "NotificationSlideService.ACTION_CLICK";
	
	/**
	 * An extra holding "Y" turns on thumbnail mode for the large icon; any other value or a
	 * missing extra leaves it off.
	 */
	public static final String EXTRA_KEY_HAS_THUMBNAIL = "EXTRA_KEY_HAS_THUMBNAIL";
	
	/**
	 * Request codes keep the back, next and close PendingIntents apart, so updating one does not
	 * replace another.
	 */
	public static final int REQUEST_CODE_PREV = 1;
	public static final int REQUEST_CODE_NEXT = 2;
	public static final int REQUEST_CODE_STOP = 3;
	public static final int REQUEST_CODE_CLICK = 4;
	
	
	/**
	 * Image URLs in the order of the payload's "img" array; slides are indexed into it by
	 * position.
	 */
	private static List<String> imageUrlList;
	/**
	 * Bitmaps keyed by image URL, filled by load callbacks; it is what lets a slide be shown again
	 * without a new request.
	 */
	private static HashMap<String, Bitmap> cashedResource;
	/**
	 * Extras of the latest command, read by onDestroy for the badge broadcast before it is
	 * cleared.
	 */
	private static Bundle payloadBundle;
	
	/**
	 * Per instance and only ever set to true, so it starts false for each new instance and
	 * reflects only that instance's commands.
	 */
	private boolean hasThumbnail = false;
	
	/**
	 * The index of the current slide within imageUrlList. Static like the list, because each
	 * command stops the service and the next button press reaches a new instance; START sets it
	 * back to 0.
	 */
	private static int position;
	
	
	/**
	 * Binding is not supported; returning null means the service is reached only through start
	 * intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Creates the shared collections only when absent, so a map refilled by a late callback is
	 * kept rather than replaced.
	 */
	@Override
    public void onCreate() {
        super.onCreate();
        if(cashedResource == null)
        	cashedResource = new HashMap<>();
        
        if(imageUrlList == null)
        	imageUrlList = new ArrayList<>();
	}
	
	/**
	 * Runs after the stopSelf at the end of each command, which makes it the point where the
	 * shared slide state is torn down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		CLog.d("NotificationSlideService onDestroy()");

		// The badge broadcast carries the payload extras, so it has to be sent before
		// payloadBundle is cleared and nulled below.
		if(TMSUtil.isNotificationToGroupable(getApplicationContext())) {
			Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
			badgeIntent.setAction("pushreceiver.badge.action");
			badgeIntent.putExtra("pushreceiver.badge.type", PushReceiver.BADGE_TYPE_CANCELED);

			badgeIntent.putExtras(payloadBundle);
			sendBroadcast(badgeIntent);
		}

		// Clearing and nulling the statics means a later command starts from empty collections,
		// and pending callbacks must cope with null.
		if(imageUrlList != null) {
			imageUrlList.clear();
			imageUrlList = null;
		}

		if(cashedResource != null) {
			cashedResource.clear();
			cashedResource = null;
		}
		
		if(payloadBundle != null) {
			payloadBundle.clear();
			payloadBundle = null;
		}
		
		// Leaves the foreground state; true asks the system to remove the notification given to
		// startForeground as well.
		stopForeground(true);
		stopSelf();
	}
	
	/**
	 * Reads the payload, rebuilds the URL list, acts on the action, then always calls stopSelf and
	 * returns START_NOT_STICKY, so a killed process does not restart the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Makes sure both collections exist before getImageUrlList and the cache lookups below use
		// them.
		if(cashedResource == null)
        	cashedResource = new HashMap<>();
        
        if(imageUrlList == null)
        	imageUrlList = new ArrayList<>();
        
		if(intent != null) {
			String action = intent.getAction();

			CLog.d("NotificationSlideService startId : " + startId + " action : " + action);
			
			payloadBundle = intent.getExtras();
			// The image loader answers after this command's stopSelf, when onDestroy has cleared
			// and nulled payloadBundle, so its callbacks post with their own copy of the extras.
			final Bundle payload = intent.getExtras();
			// Only the exact string "Y" enables thumbnail mode; the flag is never turned off again
			// in this instance.
			String hasThumbnailValue = intent.getStringExtra(EXTRA_KEY_HAS_THUMBNAIL);
			if("Y".equals(hasThumbnailValue)) {
				hasThumbnail = true;
			}
			PushMsg pushMsg = new PushMsg(payloadBundle);
			// Returns the same static list refilled, or null when the content has no usable "img"
			// array, in which case no action runs and only stopSelf follows.
			imageUrlList = getImageUrlList(pushMsg);
			
			if(imageUrlList != null && imageUrlList.size() > 0) {
				// START resets the slide to the first URL and begins prefetching the later images
				// before showing the first one.
				if(ACTION_START.equals(action)) {
					position = 0;
					// Prefetch starts at index 2, so images 0 and 1 are loaded on demand by this
					// branch and by the first NEXT.
					getImageListByAsync(imageUrlList);
					
					String imageUrlTemp = imageUrlList.get(position);
					if(TextUtils.isEmpty(imageUrlTemp)) {
						CLog.i("imageUrl is not loaded / " + position);
					} else {
						// A cached first image is shown at once and the notification is made
						// foreground with it.
						if(cashedResource != null && cashedResource.containsKey(imageUrlTemp)) {
							notifyNotificationWithImage(cashedResource.get(imageUrlTemp), true, payloadBundle);
						} else {
							// Without a cached image, a notification with no slide bitmap is
							// posted and made foreground right away, then replaced when the first
							// image arrives.
							notifyNotificationWithImage(null, true, payloadBundle);
							String imageUrl = imageUrlList.get(0);
							if(TextUtils.isEmpty(imageUrl)) {
								CLog.i("imageUrl is not loaded / " + position);
							} else {
								RequestQueue requestQueue = QueueManager.getInstance().getRequestQueue();
								ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
								// Each request gets its own ImageLoader and BitmapLruCache, so
								// reuse across commands rests only on cashedResource.
								imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
						            @Override
						            public void onErrorResponse(final VolleyError error) {
						            	CLog.e("onErrorResponse:"+error.getMessage());
						            	// When the first image fails, a text-style notification is
						            	// posted in its place without calling startForeground
						            	// again.
						            	notifyNotification(false, payload);
						            }
						 
						            @Override
						            public void onResponse(final ImageLoader.ImageContainer response, final boolean flag) {
						               // Volley's ImageLoader first calls onResponse synchronously
						               // with a null bitmap when the image is not in its memory
						               // cache; this return skips that call and waits for the real
						               // one.
						               if(response == null || response.getBitmap() == null) {
						            	   return;
						               }

						               final Bitmap bitmap = response.getBitmap();
						               if(imageUrl != null) {
						            	   CLog.d("getImageListByAsync() image 0 is cashed " + imageUrl);
						            	   // The map may have been nulled by onDestroy by the time
						            	   // the response comes; then the bitmap is still shown
						            	   // but not cached.
						            	   if(cashedResource != null) {
						            		   if(bitmap != null) {
						            			   cashedResource.put(imageUrl, bitmap);
						            		   }
						            	   }
						               }
						               // Reposts under the same id without startForeground,
						               // replacing the placeholder with the loaded image.
						               notifyNotificationWithImage(bitmap, false, payload);
						            }
								});
							}
						}
					}
				} else if(ACTION_PREV.equals(action)) {
					
					// Steps back with wraparound: with 4 URLs, position 0 becomes -1 and then 3.
					position--;
					if(position< 0) {
						position = imageUrlList.size()-1;
					}
					final String imageUrl = imageUrlList.get(position);
					CLog.i("notifyNotificationWithImage " + imageUrl + "(" + position + ")");
					if(TextUtils.isEmpty(imageUrl)) {
						CLog.i("imageUrl is not loaded / " + position);
					} else {
						// A cached bitmap is shown directly; otherwise the image is requested and
						// shown when it arrives.
						if(cashedResource != null && cashedResource.containsKey(imageUrl)) {
							notifyNotificationWithImage(cashedResource.get(imageUrl), false, payloadBundle);
						} else {
							RequestQueue requestQueue = QueueManager.getInstance().getRequestQueue();
							ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
							imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
					            @Override
					            public void onErrorResponse(final VolleyError error) {
					            	CLog.e("onErrorResponse:" + error.getMessage());
					            	
					            	// onDestroy may have nulled the list by now; then there is nothing to step to.
					            	if(imageUrlList == null || imageUrlList.isEmpty()) {
					            		return;
					            	}
					            	// A failed load skips one more slide in the same direction and
					            	// shows it only if it is already cached; otherwise nothing is
					            	// reposted, but position stays moved.
					            	position--;
									if(position< 0) {
										position = imageUrlList.size()-1;
									}

									String imageUrlErrorCatch = imageUrlList.get(position);
					            	if(cashedResource != null && cashedResource.containsKey(imageUrlErrorCatch)) {
					            		notifyNotificationWithImage(cashedResource.get(imageUrlErrorCatch), false, payload);
					            	}
					            }
					 
					            @Override
					            public void onResponse(final ImageLoader.ImageContainer response, final boolean flag) {
					               if(response == null || response.getBitmap() == null) {
					            	   return;
					               }
					               
					               final Bitmap bitmap = response.getBitmap();
					               if(imageUrl != null) {
					            	   CLog.d("getImageListByAsync() image " + position + " is cashed " + imageUrl);
					            	   if(cashedResource != null) {
					            		   if(bitmap != null) {
					            			   cashedResource.put(imageUrl, bitmap);
					            		   }
					            	   }
					               }
					               notifyNotificationWithImage(bitmap, false, payload);
					            }
							});
						}
					}
				} else if(ACTION_NEXT.equals(action)) {
					
					// Steps forward with wraparound: with 4 URLs, position 3 becomes 4 and then 0.
					position++;
					if(position >= imageUrlList.size()) {
						position = 0;
					}
					final String imageUrl = imageUrlList.get(position);
					CLog.i("notifyNotificationWithImage " + imageUrl + "(" + position + ")");
					
					if(TextUtils.isEmpty(imageUrl)) {
						CLog.i("imageUrl is not loaded / " + position);
					} else {
						if(cashedResource != null && cashedResource.containsKey(imageUrl)) {
							notifyNotificationWithImage(cashedResource.get(imageUrl), false, payloadBundle);
						} else {
							RequestQueue requestQueue = QueueManager.getInstance().getRequestQueue();
							ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
							imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
					            @Override
					            public void onErrorResponse(final VolleyError error) {
					            	CLog.e("onErrorResponse:" + error.getMessage());
					            	
					            	// onDestroy may have nulled the list by now; then there is nothing to step to.
					            	if(imageUrlList == null || imageUrlList.isEmpty()) {
					            		return;
					            	}
					            	position++;
									if(position >= imageUrlList.size()) {
										position = 0;
									}
									
					            	String imageUrlErrorCatch = imageUrlList.get(position);
					            	// For example, a failed load at position 1 of 4 moves position
					            	// to 2 and shows image 2 only when the prefetch has cached it.
					            	if(cashedResource != null && cashedResource.containsKey(imageUrlErrorCatch)) {
					            		notifyNotificationWithImage(cashedResource.get(imageUrlErrorCatch), false, payload);
					            	}
					            }
					 
					            @Override
					            public void onResponse(final ImageLoader.ImageContainer response, final boolean flag) {
					               if(response == null || response.getBitmap() == null) {
					            	   return;
					               }
					               
					               final Bitmap bitmap = response.getBitmap();
					               if(imageUrl != null) {
					            	   CLog.d("getImageListByAsync() image " + position + " is cashed" + imageUrl);
					            	   if(cashedResource != null) {
					            		   if(bitmap != null) {
					            			   cashedResource.put(imageUrl, bitmap);
					            		   }
					            	   }
					               }
					               notifyNotificationWithImage(bitmap, false, payload);
					            }
							});
						}
					}
				} else if(ACTION_STOP.equals(action)) {
					// handled by stopSelf() below
				}
			}
			
		} else {
			CLog.i("intent is null");
		}
		
		// Each command ends here, STOP included, which is why STOP needs no code of its own.
		stopSelf();
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Parses the message contents as JSON, reads its "img" value as a string and parses that as a
	 * JSON array of URLs; contents {"img":"[\"u1\",\"u2\"]"} yield [u1, u2].
	 */
	private List<String> getImageUrlList(final PushMsg pushMsg) {
		if(imageUrlList == null) {
			imageUrlList = new ArrayList<>();
		}
		// The static list is reused and emptied, so URLs from an earlier message never mix with
		// this one's.
		imageUrlList.clear();
		
		JSONObject contentJson = null;
		JSONArray imgJsonArray = null;
		String contents = pushMsg.contents;
		try {
			if(!TextUtils.isEmpty(contents)) {
				contentJson = new JSONObject(contents);
				
				// img : Image url list of image slide
				String imgJsonStr = contentJson.getString("img");
				// getString throws JSONException when "img" is missing, which lands in the catch
				// and returns null.
				if(!TextUtils.isEmpty(imgJsonStr)) {
					imgJsonArray = new JSONArray(imgJsonStr);

					for(int i=0; i<imgJsonArray.length(); i++) {
						imageUrlList.add(imgJsonArray.getString(i));
					}
				} else {
					// Null rather than an empty list signals no slide content; onStartCommand then
					// stores null and skips every action.
					return null;
				}
			} else {
				return null;
			}
       
		} catch (JSONException e) {
			e.printStackTrace();
			
			return null;
		}
		
		// The returned list is the static field itself, so the caller's assignment changes nothing
		// on success.
		return imageUrlList;
	}
	
	/**
	 * Fires background loads for URLs from index 2 onward that are non-empty and not cached yet,
	 * each result going only into cashedResource; for 5 URLs it requests indices 2, 3 and 4.
	 */
	private void getImageListByAsync(final List<String> list) {
		
		for(int i=2; i<list.size(); i++) {
			final String tempUrl = list.get(i);

			// Reads cashedResource without a null check, so it relies on onStartCommand having
			// created the map just before.
			if(!TextUtils.isEmpty(tempUrl) && !cashedResource.containsKey(tempUrl)) {
				RequestQueue requestQueue = QueueManager.getInstance().getRequestQueue();
				ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
					
				final int index = i;
				imageLoader.get(tempUrl, new ImageLoader.ImageListener() {
		            @Override
		            public void onErrorResponse(final VolleyError error) {
		            	CLog.e("onErrorResponse:" + error.getMessage());
		            }
		 
		            @Override
		            public void onResponse(final ImageLoader.ImageContainer response, final boolean flag) {
		               if(response == null || response.getBitmap() == null) {
		            	   return;
		               }
		               
		               final Bitmap bitmap = response.getBitmap();
		               if(tempUrl != null) {
		            	   CLog.d("getImageListByAsync() image " + index + " loading is complete " + tempUrl);
		            	   // Unlike the slide callbacks, this one recreates a nulled map so a late
		            	   // prefetch result is still kept; onCreate and onStartCommand then reuse
		            	   // that map instead of replacing it.
		            	   if(cashedResource == null) {
		            		   cashedResource = new HashMap<>();
		            	   }
		            	   if(bitmap != null) {
		            		   cashedResource.put(tempUrl, bitmap);
		            	   }
		               }
		            }
				});
			} else {
				CLog.i("imageUrl is not loaded / " + position);
			}
		}
	}
	
	/**
	 * Posts a plain text-style notification from the payload under the shared id, optionally
	 * making the service foreground with it; a null bundle stops the service instead.
	 */
	private void notifyNotification(final boolean useStartForegound, final Bundle bundle) {
		if(bundle != null) {
			final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			final PushMsg pushMsg = new PushMsg(bundle);

			// setOnlyAlertOnce keeps repeated updates under the same id from sounding or vibrating
			// again.
			final NotificationCompat.Builder notiBuilder = NotificationUtil.getInstance().getNotificationForTextStyle(getApplicationContext(), bundle, true, hasThumbnail);
			notiBuilder.setOnlyAlertOnce(true);
			
			Notification noti = notiBuilder.build();
			if(useStartForegound) {
				startForeground(NOTIFICATION_ID, noti);
			}

			nm.notify(NOTIFICATION_ID, noti);
			
		} else {
			CLog.i("payload is null");
			stopSelf();
		}
		
	}
	
	/**
	 * Builds and posts the slide notification for one bitmap, which may be null while the first
	 * image is still loading; a null bundle stops the service instead.
	 */
	private void notifyNotificationWithImage(final Bitmap bitmap, final boolean useStartForegound, final Bundle bundle) {
		if(bundle != null) {
            final PushMsg pushMsg = new PushMsg(bundle);

            final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			NotificationCompat.Builder notiBuilder = null;
			// On Lollipop and later a custom expanded slide layout with buttons is attached; older
			// releases get the library's image-style notification and no slide controls.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean appliedTextTypeResourceView = false;

                // Style "F" picks the full-image builder, "Y" a second builder; any other value,
                // or none, picks the text style, the only case that also gets the custom collapsed
                // view below.
                if(!TextUtils.isEmpty(pushMsg.getStyle())) {
                    if ("F".equals(pushMsg.getStyle())) {
                        notiBuilder = NotificationUtil.getInstance().getNotificationBuilderForFullImageStyle(getApplicationContext(), bundle, bitmap, true, hasThumbnail);
                        appliedTextTypeResourceView = false;
                    } else if ("Y".equals(pushMsg.getStyle())) {
                        notiBuilder = NotificationUtil.getInstance().getNotificationBuilderForYoutubeStyle(getApplicationContext(), bundle, bitmap, true, hasThumbnail);
                    } else {
                        notiBuilder = NotificationUtil.getInstance().getNotificationForTextStyle(getApplicationContext(), bundle, true, hasThumbnail);
                        appliedTextTypeResourceView = true;
                    }
                } else {
                    notiBuilder = NotificationUtil.getInstance().getNotificationForTextStyle(getApplicationContext(), bundle, true, hasThumbnail);
                    appliedTextTypeResourceView = true;
                }

                // A non-empty configured context message replaces the push text in the collapsed
                // view; the expanded view keeps pushMsg.notiMsg.
                String notiMsgForContentText = pushMsg.notiMsg;
                if(!StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(getApplicationContext()))) {
                    notiMsgForContentText = TMSUtil.getBigNotiContextMsg(getApplicationContext());
                }
                String appName = TMSUtil.getApplicationName(getApplicationContext());
				int smallIcon = NotificationUtil.getInstance().getSmallIcon(getApplicationContext());
                String when = DateUtil.getNotificationWhenTime();
                // In thumbnail mode the large icon is the stored thumbnail; otherwise
                // NotificationUtil derives it from the slide bitmap.
                Bitmap largeIconBitmap = null;
                if(hasThumbnail) {
                    largeIconBitmap = TMSUtil.getThumbnailBitmap(getApplicationContext());
                } else {
                    largeIconBitmap = NotificationUtil.getInstance().getLargeIcon(getApplicationContext(), bitmap);
                }

                // Palette colors are taken from the slide bitmap only when colorizing applies and
                // a bitmap exists; otherwise only the app-name color is set, and background and
                // content colors stay 0.
                int colorForAppName = 0;
                int colorForBackGround = 0;
                int colorForContentText = 0;
                if(NotificationUtil.getInstance().isColorize(pushMsg) && NotificationUtil.getInstance().hasPaletteApi() && bitmap != null) {
                    MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(getApplicationContext(), bitmap);
                    colorForAppName = mediaNotificationUtil.getPrimaryTextColor();
                    colorForContentText = mediaNotificationUtil.getSecondaryTextColor();
                    colorForBackGround = mediaNotificationUtil.getBackgroundColor();
                } else {
                    colorForAppName = NotificationUtil.getInstance().getColor(getApplicationContext());
                }

                // The collapsed custom view is built only for the text style, using a separate
                // layout on Samsung devices.
                if(appliedTextTypeResourceView) {
					RemoteViews collapsedView = null;
					if(NotificationUtil.getInstance().isSamsungDevice()) {
						collapsedView = new RemoteViews(getPackageName(), R.layout.notification_collapsed_samsung);
					} else {
						collapsedView = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
					}

					// Background and text colors are applied only with a bitmap, matching the case
					// where the palette values were computed above.
					if(NotificationUtil.getInstance().isColorize(pushMsg) && NotificationUtil.getInstance().hasPaletteApi()) {
						if(bitmap != null) {
							collapsedView.setInt(R.id.notification_relativelayout_container, "setBackgroundColor", colorForBackGround);
							collapsedView.setTextColor(R.id.notification_textview_title, colorForAppName);
							collapsedView.setTextColor(R.id.notification_textview_description, colorForContentText);
							collapsedView.setTextColor(R.id.notification_textview_time, colorForContentText);
							collapsedView.setTextColor(R.id.notification_textview_dot, colorForContentText);
						}
					}

					collapsedView.setTextViewText(R.id.notification_textview_title, NotificationUtil.getInstance().getCharSequenceWithHtml(pushMsg.notiTitle));
                    collapsedView.setTextViewText(R.id.notification_textview_description, NotificationUtil.getInstance().getCharSequenceWithHtml(notiMsgForContentText));
                    collapsedView.setTextViewText(R.id.notification_textview_appName, appName);
                    collapsedView.setTextViewText(R.id.notification_textview_time, when);
                    collapsedView.setImageViewResource(R.id.notification_imageview_smallIcon, smallIcon);

                    // A value of 0 means no color was chosen, so the layout's default tint is
                    // kept.
                    if(colorForAppName != 0) {
                        collapsedView.setTextColor(R.id.notification_textview_appName, colorForAppName);
                        collapsedView.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", colorForAppName);
                        collapsedView.setInt(R.id.notification_imageview_expand, "setColorFilter", colorForAppName);
                    }
                    if(largeIconBitmap != null) {
                        collapsedView.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                        collapsedView.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIconBitmap);
                    }
                    // Custom collapsed and heads-up views are set only from Android N on; below
                    // that the builder's own collapsed view stays.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        notiBuilder.setCustomContentView(collapsedView);
                        notiBuilder.setCustomHeadsUpContentView(collapsedView);
                    }
                }


                // The expanded slide view is attached in every style on Lollipop and later, again
                // with a Samsung-specific layout.
                RemoteViews slideExpandedView = null;
				if(NotificationUtil.getInstance().isSamsungDevice()) {
					slideExpandedView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_samsung);
				} else {
					slideExpandedView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded);
				}

				if(NotificationUtil.getInstance().isColorize(pushMsg) && NotificationUtil.getInstance().hasPaletteApi()) {
					if(bitmap != null) {
						slideExpandedView.setInt(R.id.notification_relativelayout_container, "setBackgroundColor", colorForBackGround);
						slideExpandedView.setTextColor(R.id.notification_textview_title, colorForAppName);
						slideExpandedView.setTextColor(R.id.notification_textview_description, colorForContentText);
						slideExpandedView.setTextColor(R.id.notification_textview_time, colorForContentText);
						slideExpandedView.setTextColor(R.id.notification_textview_dot, colorForContentText);
					}
				}

				slideExpandedView.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_up_fill);
                slideExpandedView.setTextViewText(R.id.notification_textview_title, NotificationUtil.getInstance().getCharSequenceWithHtml(pushMsg.notiTitle));
                slideExpandedView.setTextViewText(R.id.notification_textview_description, NotificationUtil.getInstance().getCharSequenceWithHtml(pushMsg.notiMsg));
                slideExpandedView.setTextViewText(R.id.notification_textview_appName, appName);
                slideExpandedView.setTextViewText(R.id.notification_textview_time, when);
                slideExpandedView.setImageViewResource(R.id.notification_imageview_smallIcon, smallIcon);

                if(colorForAppName != 0) {
                    slideExpandedView.setTextColor(R.id.notification_textview_appName, colorForAppName);
                    slideExpandedView.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", colorForAppName);
                    slideExpandedView.setInt(R.id.notification_imageview_expand, "setColorFilter", colorForAppName);
                }

                // The large icon shows in the expanded view only when that setting is on; with
                // thumbnails shown it uses largeIconBitmap, otherwise a plain large icon, and with
                // the setting off the view is hidden.
                if(TMSUtil.isShowLargeIconWhenExpanded(getApplicationContext())) {
                    if(TMSUtil.isShowThumbnail(getApplicationContext())) {
                        if(largeIconBitmap != null) {
                            slideExpandedView.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                            slideExpandedView.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIconBitmap);
                        }
                    } else {
                        final Bitmap largeIcon = NotificationUtil.getInstance().getLargeIcon(getApplicationContext());
                        if(largeIcon != null) {
                            slideExpandedView.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
                            slideExpandedView.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIcon);
                        }
                    }
                } else {
                    slideExpandedView.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
                }
                
                // Each button re-sends the full payload, so the next command can rebuild the URL
                // list and notification without other stored state.
                Intent slideBackIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
                slideBackIntent.setAction(ACTION_PREV);
                slideBackIntent.putExtras(bundle);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code, so the buttons always carry the latest payload.
                PendingIntent slideBackPending =
                        PendingIntent.getService(
                                getApplicationContext(),
                                REQUEST_CODE_PREV,
                                slideBackIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                slideExpandedView.setOnClickPendingIntent(R.id.notification_relativelayout_back, slideBackPending);

                Intent slideNextIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
                slideNextIntent.setAction(ACTION_NEXT);
                slideNextIntent.putExtras(bundle);
                PendingIntent slideNextPending =
                        PendingIntent.getService(
                                getApplicationContext(),
                                REQUEST_CODE_NEXT,
                                slideNextIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                slideExpandedView.setOnClickPendingIntent(R.id.notification_imageview_next, slideNextPending);

                Intent slideStopIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
                slideStopIntent.setAction(ACTION_STOP);
                slideStopIntent.putExtras(bundle);
                PendingIntent slideStopPending =
                        PendingIntent.getService(
                                getApplicationContext(),
                                REQUEST_CODE_STOP,
                                slideStopIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                slideExpandedView.setOnClickPendingIntent(R.id.notification_relativelayout_close, slideStopPending);

                // With a null bitmap the image view keeps its layout content, which is what the
                // START placeholder shows.
                if(bitmap != null) {
                    slideExpandedView.setImageViewBitmap(R.id.notification_imageview, bitmap);
                }

                // The custom big view replaces the builder's expanded content, so the slide
                // controls appear only when the notification is expanded.
                notiBuilder.setCustomBigContentView(slideExpandedView);

			} else {
				notiBuilder = NotificationUtil.getInstance().getNotificationForImageStyle(getApplicationContext(), bundle, bitmap, hasThumbnail);
			}
			
			// The foreground notification is built before setOnlyAlertOnce(true) is applied. The notify call
			// below then posts a second build of the same builder under the same id.
			if(useStartForegound) {
				startForeground(NOTIFICATION_ID, notiBuilder.build());
			}
			
			// Applied before the final notify so stepping through slides updates the notification
			// silently.
			notiBuilder.setOnlyAlertOnce(true);
			
			nm.notify(NOTIFICATION_ID, notiBuilder.build());
		} else {
			CLog.i("payload is null");
			stopSelf();
		}
	}
	
}
