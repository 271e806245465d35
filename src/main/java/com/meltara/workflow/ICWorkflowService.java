/*
 * Turns beacon, Wi-Fi and location scan results into a timed schedule of workflows and runs each
 * one when its execution time arrives. processData merges the workflows found for the three scan
 * sources, sets an executionDate for each from its timestamp and the wait for its ENTER, EXIT or
 * lost-signal state, and merges them into workflowScheduleList. A single java.util.Timer is then
 * armed for the earliest entry. Its task runs every due workflow, removes it, and re-arms for the
 * rest. The static tracking maps carry signals between scans so that a signal missing from a new
 * scan can be marked as lost.
 */
package com.meltara.workflow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.meltara.api.BeaconApi;
import com.meltara.settings.ActionState;
import com.meltara.log.Logger;
import com.meltara.model.BeaconInfo;
import com.meltara.model.DeviceStatus;
import com.meltara.model.GeoPoint;
import com.meltara.model.TriggerType;
import com.meltara.model.WifiScanInfo;
import com.meltara.model.Workflow;
import com.meltara.util.ApiUtils;
import com.meltara.device.logservice.ICLogService;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.ICMainService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.callback.ResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Workflow 를 관리하는 서비스
 */

public class ICWorkflowService extends Service {
	
	/**
	 * Log tag taken from the simple class name.
	 */
	final static String TAG = ICWorkflowService.class.getSimpleName();

	// Inner Class - WorkflowServiceBinder Start ///////////////////////////
	public final class WorkflowServiceBinder extends Binder {
	}
	
	/**
	 * WorkflowServiceBinder declares no members, so a bound client receives a Binder that exposes
	 * no methods of this service.
	 */
	private final IBinder binder = new WorkflowServiceBinder();
	// Inner Class - WorkflowServiceBinder End ///////////////////////////
	
	// 기본 변수 선언 Start ///////////////////////////
	protected Context mContext;
	
	/**
	 * Obtained in onCreate and used there only to register the resume-next-task listener.
	 */
	private MainMessenger icignalMainManager;

	/**
	 * Volatile so that the unsynchronized first check in getInstance sees a fully built instance
	 * published by another thread.
	 */
	protected static volatile ICWorkflowService instance = null;
	
	/**
	 * Replaced with a new Timer on each arming, because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	private Timer scheduleTimer;

	private TimerTask scheduleTimerTask;

	/**
	 * Keyed by beacon uniqueId and kept across scans, so a beacon absent from the latest scan can
	 * be found here and marked as lost.
	 */
	public static ConcurrentHashMap<String, BeaconInfo> beaconDataInfoMap = new ConcurrentHashMap<String, BeaconInfo>();					// 추적 중인 비콘 정보
	/**
	 * While false, processData may send one location rule request; it is set to true when that
	 * request is sent.
	 */
	public static boolean geofenceWorkflowStarted = false;
	public static boolean locationRequestPending = false;
	/**
	 * Reference locations for the move and one-hour checks in processData; the geofence location
	 * is preferred when set, otherwise the request location is used, and if both are null the
	 * first request is made.
	 */
	public static Location workflowGeofenceLocation = null;
	public static Location workflowRequestLocation = null;
	
	/**
	 * Smallest and largest signed geofence distance in metres seen since processData last reset
	 * them to 0; 0 also means unset.
	 */
	public static int realMinDistance = 0;
	public static int realMaxDistance = 0;
	
	/**
	 * Day of month of the last Wi-Fi reset; it starts at 0, which never equals a real day.
	 */
	private static int wifiStartDay;
	public static ConcurrentHashMap<String, WifiScanInfo> wifiDataInfoMap = new ConcurrentHashMap<String, WifiScanInfo>();					// 추적 중인 와이파이 정보
	
	/**
	 * Every read or write of this list, including the timer task, synchronizes on the list itself.
	 */
	public static ArrayList<Workflow> workflowScheduleList = new ArrayList<Workflow>();
	// 기본 변수 선언 End ///////////////////////////

	
	/**
	 * alarm start
	 */
	private void startScheduleListTimer() {
		// Callers must only arm with a non-empty list, because get(0) below throws on an empty
		// one; both callers check the size first.
		synchronized(workflowScheduleList) {
			
			sortScheduleList(workflowScheduleList);

			// After sorting, index 0 holds the earliest entry, so the delay is its executionDate
			// minus now, e.g. 10:00:30 minus 10:00:10 gives 20000 ms.
			long setScheduleTime = workflowScheduleList.get(0).executionDate - new Date().getTime();
			
			// A time that has already passed becomes 0, so an overdue entry fires at once instead
			// of being rejected for a negative delay.
			if (setScheduleTime < 0) setScheduleTime = 0;

			Logger.info(TAG, "[startScheduleListTimer] workflowScheduleList.size()= %s    setScheduleTime= %s", workflowScheduleList.size(), setScheduleTime);
			
			scheduleTimerTask = new TimerTask() {
				public void run() {
					// Taking the same lock as processData keeps a firing task from running while a
					// scan pass is rebuilding the list.
					synchronized(workflowScheduleList) {
						
						long currentTime = new Date().getTime();

						// Due entries are gathered first, because removing from
						// workflowScheduleList while iterating over it would throw
						// ConcurrentModificationException.
						ArrayList<Workflow> removeScheduleList = new ArrayList<Workflow>();

						for (Workflow workflow : workflowScheduleList) {
							if (currentTime >= workflow.executionDate) {
								removeScheduleList.add(workflow);
							}
						}
						
						for (Workflow workflow : removeScheduleList) {
							
							Logger.warn(TAG, "[startScheduleListTimer] workflow:    [TriggerType= %s]    Wfid= %s    Major= %s    Minor= %s    Rssi= %s    BeforeStatus= %s  ->  DetectedStatus= %s    ExecutionDate= %s    SignalWaitTime= %s    currentTime= %s",
									workflow.triggerType, workflow.workflowId, workflow.major, workflow.minor, Integer.toString(workflow.rssi), workflow.beforeStatus, workflow.detectedStatus, workflow.executionDate, workflow.signalWaitTime, currentTime);
							
							WorkflowExecutor.executeWorkflow(workflow);

							// After an EXIT workflow runs, its tracking entry is dropped from both
							// maps (both keyed by workflow.uniqueId), so a later sighting counts
							// as new.
							if (workflow.detectedStatus.equals(DeviceStatus.EXIT.toString())) {
								synchronized (beaconDataInfoMap) {
									if (beaconDataInfoMap.containsKey(workflow.uniqueId)) {
										beaconDataInfoMap.remove(workflow.uniqueId);
									}
								}
								synchronized (wifiDataInfoMap) {
									if (wifiDataInfoMap.containsKey(workflow.uniqueId)) {
										wifiDataInfoMap.remove(workflow.uniqueId);
									}
								}
							}

							workflowScheduleList.remove(workflow);

						}
						
						// Re-arms for the next earliest entry; with an empty list no timer remains
						// until processData arms one.
						if (workflowScheduleList.size() > 0) {
							cancelScheduleTimer();
							startScheduleListTimer();
						}

					}
				}
			};
			
			scheduleTimer = new Timer();
			scheduleTimer.schedule(scheduleTimerTask, setScheduleTime);
		}
	}
	
	/**
	 * 실행 시간 순으로 정렬
	 */
	private void sortScheduleList(ArrayList<Workflow> scheduleList) {
		// Sorts ascending by executionDate; equal dates keep their relative order because
		// Collections.sort is stable.
		Collections.sort(scheduleList, new Comparator<Workflow>() {
			@Override
			public int compare(Workflow lhs, Workflow rhs) {
				if (lhs.executionDate < rhs.executionDate) {
					return -1;
				}
				if (lhs.executionDate > rhs.executionDate) {
					return 1;
				}
				return 0;
			}
		});
	}
	
	/**
	 * alarm stop
	 */
	public final void cancelScheduleTimer() {
		// Null before the first arming; a timer whose task has already run can still be cancelled
		// without harm.
		if (scheduleTimer != null) {
			scheduleTimer.cancel();
		}
	}
	
	/**
	 * Sets workflow.detectedStatus to ENTER, EXIT or "OTHER" from the distance between the
	 * location and the workflow's area, and copies the location time into workflow.timeStamp. On
	 * ENTER or EXIT it also widens realMinDistance and realMaxDistance. A locationType other than
	 * RADIAL or POLYGONAL leaves detectedStatus unchanged and records a distance of 0.
	 */
	private static void decisionGeofenceWorkflowStatus(Workflow workflow, Location location) {
		int distance = 0;
		float results[] = new float[1];
		
		workflow.timeStamp = location.getTime();

		if (ActionState.geofenceLogEnabled) Logger.info(TAG, "[decisionGeofenceWorkflowStatus] ---------------------------------------------------------------------------");
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] location type: " + workflow.locationType);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] Workflow division: " + workflow.workflowDivision);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] Workflow type: " + workflow.workflowType);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] Workflow status: " + workflow.workflowStatus);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] workflow ID: " + workflow.workflowId + "_" + workflow.workflowId);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] SignalWaitTime: " + workflow.signalWaitTime);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] BreakSignalWaitTime: " + workflow.breakSignalWaitTime);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] TimeStamp: " + workflow.timeStamp);
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] geofenceDataInfo Accuracy: " + location.getAccuracy() + " 미터");
		if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus] geofenceDataInfo getTime: " + location.getTime());
		
		// A signed distance to the edge is used, negative inside the circle: centre distance minus
		// radius, truncated to whole metres.
		if (workflow.locationType.equals("RADIAL")) {
			Location.distanceBetween(
					location.getLatitude(), 
					location.getLongitude(), 
					workflow.latitude, 
					workflow.longitude, 
					results);

			distance = (int) results[0];
			distance = distance - workflow.radius;
			
			if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus][RADIAL] 워크플로우 지점 : " + workflow.latitude + ", " + workflow.longitude + ", 반경: " + workflow.radius + " 미터");
			if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus][RADIAL] Distance from geofenceDataInfo to RADIAL: " + distance + " (m)");

			// ENTER needs the point to be deeper inside than signalStrength, e.g. 80 m from the
			// centre with radius 100 gives -20, and 20 > 10 with signalStrength 10.
			if (distance < 0 && -distance > workflow.signalStrength) {

				if (ActionState.geofenceLogEnabled) Logger.error(TAG, "[decisionGeofenceWorkflowStatus][RADIAL] ENTER");
				workflow.detectedStatus = DeviceStatus.ENTER.toString();

			} else if (distance > 0 && distance > (workflow.breakSignalStrength + location.getAccuracy())) {
				
				if (ActionState.geofenceLogEnabled) Logger.error(TAG, "[decisionGeofenceWorkflowStatus][RADIAL] EXIT");
				// EXIT needs the point to be beyond breakSignalStrength plus the fix accuracy,
				// e.g. 150 m with radius 100 gives 50, above 20 + 15 = 35.
				workflow.detectedStatus = DeviceStatus.EXIT.toString();

			} else {
				
				if (ActionState.geofenceLogEnabled) Logger.error(TAG, "[decisionGeofenceWorkflowStatus][RADIAL] OTHER");
				// The band between the two thresholds returns early, so it never updates the min
				// and max distances.
				workflow.detectedStatus = "OTHER";
				
				return;
			}
		} else if (workflow.locationType.equals("POLYGONAL")) {

			
			// The polygon vertices are looked up by locationId, and distanceToPath measures from
			// the point to that vertex path.
			ArrayList<GeoPoint> polygonList = ICMainService.dataManager.getPolygonLocationList(workflow.locationId);
			
			if (ActionState.geofenceLogEnabled) { for (GeoPoint polygonPoint : polygonList) {Logger.debug("[decisionGeofenceWorkflowStatus][POLYGONAL] polygon Point: " + polygonPoint.toString()); }}
			
			double polygonDistance = GeodesicDistance.distanceToPath(polygonList, location.getLatitude(), location.getLongitude());

			if (ActionState.geofenceLogEnabled) Logger.debug("[decisionGeofenceWorkflowStatus][POLYGONAL] Distance from geofenceDataInfo to POLYGONAL: " + polygonDistance + " (m)");

			// containsPoint is given longitude before latitude, the reverse of the order passed to
			// distanceToPath.
			if (PolygonContainment.containsPoint(polygonList, location.getLongitude(), location.getLatitude()) && polygonDistance > workflow.signalStrength) {

				if (ActionState.geofenceLogEnabled) Logger.error(TAG, "[decisionGeofenceWorkflowStatus][POLYGONAL] ENTER");
				workflow.detectedStatus = DeviceStatus.ENTER.toString();
				
				// Negated so that an inside point, as in the RADIAL branch, records a negative
				// distance.
				polygonDistance = -polygonDistance;
				
			} else if (!PolygonContainment.containsPoint(polygonList, location.getLongitude(), location.getLatitude()) && polygonDistance > (workflow.breakSignalStrength + location.getAccuracy())) {
				
				if (ActionState.geofenceLogEnabled) Logger.error(TAG, "[decisionGeofenceWorkflowStatus][POLYGONAL] EXIT");

				workflow.detectedStatus = DeviceStatus.EXIT.toString();
				
			} else {

				if (ActionState.geofenceLogEnabled) Logger.error(TAG, "[decisionGeofenceWorkflowStatus][POLYGONAL] OTHER");

				workflow.detectedStatus = "OTHER";
				
				return;
			}

			distance = (int) polygonDistance;
		}

		// Because 0 also means unset, the first distance after a reset is always taken, and a real
		// distance of 0 is overwritten by the next one.
		if (realMinDistance == 0 || realMinDistance > distance) {
			realMinDistance = distance;
		}
		
		if (realMaxDistance == 0 || realMaxDistance < distance) {
			realMaxDistance = distance;
		}
		
		if (ActionState.geofenceLogEnabled) Logger.info(TAG, "[decisionGeofenceWorkflowStatus] realMinDistance: " + realMinDistance + " 미터, realMaxDistance: " + realMaxDistance + " 미터");
		if (ActionState.geofenceLogEnabled) Logger.info(TAG, "[decisionGeofenceWorkflowStatus] ---------------------------------------------------------------------------");
	}
	

	
	
	/**
	 * creation ic workflow manager instance
	 */
	public static ICWorkflowService getInstance(Context context) {
		// Double-checked locking: only the first caller builds the instance under the class lock;
		// later calls return it without locking.
		if (instance == null) {
			synchronized (ICWorkflowService.class) {
				if (instance == null) {
					Logger.error(TAG, "instance creation");
					instance = new ICWorkflowService(context);
				}
			}
		}
		return instance;
	}

	/**
	 * instance 생성 시 context 할당
	 * @param context
	 */
	private ICWorkflowService(Context context) {
		// Kept in mContext for instances built through getInstance; instances started by the
		// platform use the empty constructor and leave it null.
		this.mContext = context;
	}

	/**
	 * empty constructor
	 */
	public ICWorkflowService() {
	}

	/**
	 * on binding
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.error(TAG, "[onBind]");
		return binder;
	}

	/**
	 * unbinding
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.error(TAG, "[onUnbind]");

		return super.onUnbind(intent);
	}

	/**
	 * on create
	 */
	@Override
	public void onCreate() {
		Logger.error(TAG, "[onCreate]");
		super.onCreate();

		// Registration of the resume notifier below depends on this manager.
		icignalMainManager = MainMessenger.getInstance(this);

		// Clears WorkflowExecutor.accountId each time the service is created.
		WorkflowExecutor.accountId = null;

		// Notifier 설정

		//////// resumeNextTask Notifier Start ////////
		icignalMainManager.setResumeNextTaskNotifier(new ResultListener() {
			@Override
			public final void onResult(String taskJsonString) {
				Logger.error(TAG, "[resumeNextTaskNotifier][onResumeNextTaskNotifier] taskJsonString: " + taskJsonString);

				// Passes the JSON task string unchanged to WorkflowRunner.resumeNextTask.
				WorkflowRunner.resumeNextTask(taskJsonString);
			}
		});
		//////// resumeNextTask Notifier End ////////

	}

	/**
	 * on destroy
	 */
	@Override
	public void onDestroy() {
		Logger.error(TAG, "[onDestroy]");
		super.onDestroy();
		
		// Clears the tracking maps and the schedule, so beacons and Wi-Fi seen before are treated
		// as new after a restart.
		synchronized(beaconDataInfoMap) {
			if (beaconDataInfoMap.size() > 0) {
				beaconDataInfoMap.clear();
			}
		}
		synchronized(wifiDataInfoMap) {
			if (wifiDataInfoMap.size() > 0) {
				wifiDataInfoMap.clear();
			}
		}
		synchronized(workflowScheduleList) {
			if (workflowScheduleList.size() > 0) {
				workflowScheduleList.clear();
			}
		}
	}

	/**
	 * Runs one scan pass, collecting workflows from beacons, then the location, then Wi-Fi, and
	 * scheduling them. The whole pass holds the schedule list lock and then each source's lock, so
	 * it cannot overlap with a firing timer task. Each workflow gets an executionDate from its
	 * timestamp and its state, is merged into workflowScheduleList by workflowId, and the timer is
	 * re-armed if any entries remain.
	 */
	public final void processData(ConcurrentHashMap<String,BeaconInfo> beaconDataInfoHashMap, Location geofenceDataInfo, ConcurrentHashMap<String,WifiScanInfo> wifiDataInfoHashMap) {
		
		synchronized(workflowScheduleList) {
			
			ArrayList<Workflow> activeWorkflowList = new ArrayList<Workflow>();
			
			// Locking the caller's map keeps it from being changed by anything else that
			// synchronizes on the same map while it is copied into the tracking map.
			synchronized(beaconDataInfoHashMap) {
				activeWorkflowList.addAll(getActiveBeaconWorkflowList(beaconDataInfoHashMap));
			}
			
			
			// A null location skips the geofence checks entirely; only beacon and Wi-Fi workflows
			// are collected in that case.
			if (geofenceDataInfo != null) {
				synchronized(geofenceDataInfo) {
					ArrayList<Workflow> workflowList = new ArrayList<Workflow>();
					boolean requestWorkflow = false;
					Location lastSavedLocation;
					float results[] = new float[1];

					// The request and geofence locations differ only in which one is used as the
					// reference; the checks against them are the same.
					if (workflowGeofenceLocation == null) {

						if (workflowRequestLocation == null) {

							if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] 최초요청");
							// With no saved reference at all, the first location always triggers a
							// request.
							requestWorkflow = true;

						} else {

							lastSavedLocation = workflowRequestLocation;

							Location.distanceBetween(lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude(), geofenceDataInfo.getLatitude(), geofenceDataInfo.getLongitude(), results);
							int distanceFromWorkflowToBetterLocation = (int) results[0];
							if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 없고 distanceFromWorkflowToBetterLocation : " + distanceFromWorkflowToBetterLocation + " 미터");

							long intervalFromWorkflowToBetterLocation = (geofenceDataInfo.getTime() - lastSavedLocation.getTime());
							if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 없고 workflow 를 전달 받은 시점으로 부터 " + (intervalFromWorkflowToBetterLocation / 60000) + " 분 소요");

							// geofence 이동 or 1시간
							if (results[0] >= ActionState.AccuracyConfig.distanceThreshold) {
								if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 없고 " + ActionState.AccuracyConfig.distanceThreshold + " (m) 를 벗어남");

								requestWorkflow = true;
							}

							// A new request is also flagged once the fix time is at least
							// 3,600,000 ms (one hour) after the reference time, even without
							// moving.
							if (geofenceDataInfo.getTime() - lastSavedLocation.getTime() >= (1 * 60 * 60 * 1000)) {
								if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 없고 workflow 를 받아온 시점으로 부터 1시간 소요");

								requestWorkflow = true;
							}

						}

					} else {

						lastSavedLocation = workflowGeofenceLocation;

						// Movement is measured as a straight-line distance in metres and compared
						// with ActionState.AccuracyConfig.distanceThreshold.
						Location.distanceBetween(lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude(), geofenceDataInfo.getLatitude(), geofenceDataInfo.getLongitude(), results);
						int distanceFromWorkflowToBetterLocation = (int) results[0];
						if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 있고 distanceFromWorkflowToGeofenceDataInfo: " + distanceFromWorkflowToBetterLocation + " realMaxDistance:" + realMaxDistance);

						long intervalFromWorkflowToBetterLocation = (geofenceDataInfo.getTime() - lastSavedLocation.getTime());
						if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 있고 workflow 를 요청한 시점으로 부터 " + (intervalFromWorkflowToBetterLocation / 60000) + " 분 소요");

						// geofence 이동 or 1시간
						if (results[0] >= ActionState.AccuracyConfig.distanceThreshold) {
							if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 있고  " + ActionState.AccuracyConfig.distanceThreshold + " (m) 를 벗어남");

							requestWorkflow = true;
						}

						if (geofenceDataInfo.getTime() - lastSavedLocation.getTime() >= (1 * 60 * 60 * 1000)) {
							if (ActionState.geofenceLogEnabled) Logger.debug("[getActiveGeofenceWorkflowlist] workflow 가 있고 workflow 를 받아온 시점으로 부터 1시간 소요");

							requestWorkflow = true;
						}

					}

					// 거리계산을 위해 초기화
					realMinDistance = 0;
					// Resetting both to 0 starts the min/max tracking over for this pass, before
					// any geofence decision updates them.
					realMaxDistance = 0;

					// Only one request is sent while geofenceWorkflowStarted is false; that pass
					// adds no geofence workflows, because workflowList stays empty.
					if (geofenceWorkflowStarted == false && requestWorkflow == true) {
						geofenceWorkflowStarted = true;

						ICLogService.geofenceLocation = geofenceDataInfo;
						
						BeaconApi.requestWorkflowLocationRule(geofenceDataInfo);

					} else {

						if (geofenceWorkflowStarted == false) {
							// Stored geofence workflows are loaded only while no request has been
							// started; once geofenceWorkflowStarted is true, workflowList stays
							// empty here.
							workflowList = ICMainService.dataManager.getGeofenceWorkflowLocations();
						}
						
						if (workflowList.size() > 0) {
							ICLogService.geofenceLocation = geofenceDataInfo;
						}
					}

					// An empty list adds nothing, so on a request pass only beacon and Wi-Fi
					// workflows go on to scheduling.
					activeWorkflowList.addAll(workflowList);
				}
			}
			
			
			synchronized(wifiDataInfoHashMap) {
				activeWorkflowList.addAll(getActiveWifiWorkflowList(wifiDataInfoHashMap));
			}
			

			Logger.info(TAG, "[processData] activeWorkflowList.size: %s", activeWorkflowList.size());

				Logger.error(TAG, "[processData] Make schedule list ====================== START");

				for (Workflow workflow : activeWorkflowList) {

					// Entries without a workflowId are skipped, because they could not be matched
					// against the schedule.
					if (workflow.workflowId == null || workflow.workflowId.equals("") || workflow.workflowId.length() == 0) {
						continue;
					}

					// Workflow 조건(기기 상태와 조건)이 맞는지 확인
					if (workflow.triggerType.equals(TriggerType.GEOFENCE)) {
						// Only GEOFENCE workflows are decided here; beacon and Wi-Fi workflows
						// keep the detectedStatus they came back with.
						decisionGeofenceWorkflowStatus(workflow, geofenceDataInfo);
					}

					// Workflow executionDate 값을 정하기 위해서 사용.
					Calendar calendar = Calendar.getInstance();
					// Every delay below is counted from the workflow's own timeStamp, not from the
					// current time.
					calendar.setTimeInMillis(workflow.timeStamp);

					// 신호가 사라진 경우(-999)는 설정된 대기 시간 후 실행
					if (workflow.rssi == -999) {
						// A lost signal (rssi -999) uses idleTimeoutSec whatever its status, e.g.
						// with a timeStamp of 10:00:00 and 60 s it runs at 10:01:00.
						calendar.add(Calendar.SECOND, ActionState.AccuracyConfig.idleTimeoutSec);
						workflow.executionDate = calendar.getTimeInMillis();
						
					} else if (workflow.detectedStatus.equals(DeviceStatus.ENTER.toString())) {
						// ENTER waits signalWaitTime seconds, e.g. 10:00:00 plus 30 gives
						// 10:00:30.
						calendar.add(Calendar.SECOND, workflow.signalWaitTime);
						workflow.executionDate = calendar.getTimeInMillis();
						
					} else if (workflow.detectedStatus.equals(DeviceStatus.EXIT.toString())) {
						// EXIT waits breakSignalWaitTime seconds from its timeStamp.
						calendar.add(Calendar.SECOND, workflow.breakSignalWaitTime);
						workflow.executionDate = calendar.getTimeInMillis();
					} else {
						// OTHER (between the enter and exit thresholds) changes no state, so it
						// neither runs nor replaces a pending ENTER or EXIT entry.
						continue;
					}

					Logger.debug("[processData] workflow.getDetectedStatus = %s    workflow.getExecutionDate = %s", workflow.detectedStatus, workflow.executionDate);

					// 동일 워크플로우가 있는지 확인
					boolean duplicateCheck = false;

					// A new state for a scheduled workflowId replaces that entry; the same state
					// keeps the existing entry and its earlier executionDate, so repeated scans do
					// not keep pushing the run back.
					for (int i = 0; i <  workflowScheduleList.size(); i++) {
						if (workflow.workflowId.equals(workflowScheduleList.get(i).workflowId)) {
							if (!workflow.detectedStatus.equals(workflowScheduleList.get(i).detectedStatus)) {
								workflowScheduleList.set(i, workflow);
							}
							duplicateCheck = true;
						}
					}

					if (!duplicateCheck) {
						workflowScheduleList.add(workflow);
					}

				} 

				Logger.debug("[processData] workflowScheduleList.size= %s", workflowScheduleList.size());

				// Re-arming from the sorted list picks up any earlier entry added in this pass.
				if (workflowScheduleList.size() > 0) {
					cancelScheduleTimer();
					startScheduleListTimer();
				}
				
				Logger.error(TAG, "[processData] Make schedule list ====================== END");
		}
	}
	
	/**
	 * DB 에서 현재 beacon 중 워크플로우 가져오기
	 *
	 * @param beaconDataInfoHashMap
	 * @return
	 */
	private static ArrayList<Workflow> getActiveBeaconWorkflowList(ConcurrentHashMap<String, BeaconInfo> beaconDataInfoHashMap) {
		// Copies the scanned beacons into beaconDataInfoMap, marks tracked beacons absent from
		// this scan as lost, and collects their stored workflows. A beacon that is not yet known
		// is inserted and its rules are requested instead. A known beacon with no workflows stops
		// being tracked.
		ArrayList<BeaconInfo> beaconInfoList = new ArrayList<BeaconInfo>();
		ArrayList<Workflow> workflowList = new ArrayList<Workflow>();

		// 스캔된 비콘 정보를 beaconDataInfoMap 에 Add 또는 Update 진행
		Logger.error(TAG, "[getActiveBeaconWorkflowList] beaconDataInfoHashMap.size: " + beaconDataInfoHashMap.size());

		for (String uniqueId : beaconDataInfoHashMap.keySet()) {
			BeaconInfo beaconDataInfo = new BeaconInfo();

			beaconDataInfo = beaconDataInfoHashMap.get(uniqueId);
			
			Logger.debug("[getActiveBeaconWorkflowList] beaconDataInfoMap: (size: %s)   (UniqueId: %s)   (Rssi: %s)  (TimeStamp: %s)", beaconDataInfoHashMap.size(), beaconDataInfo.uniqueId, beaconDataInfo.rssi, beaconDataInfo.timeStamp);


			synchronized(beaconDataInfoMap) {
				// Every scanned beacon is tracked; there is no filter like the Wi-Fi SSID check.
				beaconDataInfoMap.put(beaconDataInfo.uniqueId, beaconDataInfo);
			}

		}

		synchronized(beaconDataInfoMap) {
			
			Logger.error(TAG, "[getActiveBeaconWorkflowList] beaconDataInfoList.size: " + beaconDataInfoMap.size());

			if (beaconDataInfoMap.size() > 0) {

				long currentTime = new Date().getTime();

				for (String uniqueId : beaconDataInfoMap.keySet()) {

					BeaconInfo beaconData = new BeaconInfo();
					beaconData = beaconDataInfoMap.get(uniqueId);

					// 사라진 신호는 -999 로 표시
					if (!beaconDataInfoHashMap.containsKey(beaconData.uniqueId)) {

						Logger.info(TAG, "[getActiveBeaconWorkflowList] Disappeared beaconDataInfo.getUniqueId()" + beaconData.uniqueId);

						// A missing beacon keeps its entry but gets rssi -999 and the current
						// time, which processData then schedules with idleTimeoutSec.
						beaconData.rssi = -999;
						beaconData.timeStamp = currentTime;

						beaconDataInfoMap.put(beaconData.uniqueId, beaconData);
					}

					// A return of 0 from updateBeaconSignal means nothing was updated; the beacon
					// is then inserted and its rules requested, and it contributes no workflows on
					// this pass.
					if (ICMainService.dataManager.updateBeaconSignal(beaconData.uniqueId, beaconData.rssi, beaconData.timeStamp) == 0) {

						// beacon 정보 localdb 에 저장
						ICMainService.dataManager.insertBeacon(beaconData);
						
						// workflow 리스트 가져오기 - 시작 //
						BeaconApi.requestWorkFlowRule(beaconData, TriggerType.BEACON);
					} else {

						// localDB 에 저장된 워크플로우 조회
						ArrayList<Workflow> activeList = new ArrayList<Workflow>();
						// Lookup uses the beacon's uniqueId and its (possibly just reset)
						// timestamp.
						activeList.addAll(ICMainService.dataManager.getWorkflowInfoList(beaconData.uniqueId, beaconData.timeStamp, TriggerType.BEACON));

						if (activeList.size() > 0) {
							workflowList.addAll(activeList);

							Logger.debug("[getActiveBeaconWorkflowList][ADD] beaconDataInfoListMap: (size: %s)   (UniqueId: %s)   (Rssi: %s)  (TimeStamp: %s)", beaconDataInfoMap.size(), beaconData.uniqueId, beaconData.rssi, beaconData.timeStamp);

						} else {
							beaconInfoList.add(beaconData);
						}
					}
				}

				// Removal happens after the loop so that the key set is not changed while it is
				// being walked.
				for (BeaconInfo beaconData : beaconInfoList) {
					// 워크플로우가 없는 항목은 리스트 목록에서 삭제
					beaconDataInfoMap.remove(beaconData.uniqueId);

					Logger.info(TAG, "[getActiveBeaconWorkflowList][REMOVE] beaconDataInfoListMap: (size: %s)   (UniqueId: %s)   (Rssi: %s)  (TimeStamp: %s)", beaconDataInfoMap.size(), beaconData.uniqueId, beaconData.rssi, beaconData.timeStamp);
				}
			}
		}
		return workflowList;
	}
	


	/**
	 * DB 에서 현재 wifi 중 워크플로우 가져오기
	 *
	 * @param wifiDataInfoHashMap
	 * @return
	 */
	private static ArrayList<Workflow> getActiveWifiWorkflowList(ConcurrentHashMap<String, WifiScanInfo> wifiDataInfoHashMap) {
		
		// Does for Wi-Fi what getActiveBeaconWorkflowList does for beacons, keyed by bssid, with
		// two additions: a daily reset, and an SSID filter on what gets tracked.
		synchronized (wifiDataInfoHashMap) {
			ArrayList<WifiScanInfo> wifiInfoList = new ArrayList<WifiScanInfo>();
			ArrayList<Workflow> workflowList = new ArrayList<Workflow>();
	
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DATE);
			
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
	
			Logger.error(TAG, "[getActiveWifiWorkflowList] wifiStartDay = " + wifiStartDay + "   currentDay = " + day + "   currentHour = " + hour);
			
			// 날짜가 바뀌고 3시 이후면 와이파이 데이터 초기화
			if (wifiStartDay != day) {
				// A reset happens on the first call at or after 03:00 on a new day, e.g. with
				// wifiStartDay 14, a call on the 15th at 02:00 does nothing and one at 03:10
				// resets and stores 15.
				if (hour >= 3) {
					wifiStartDay = day;
					ICDeviceService.wifiDataResetRequired = true;
				}
			}
			
			// The flag may also be set elsewhere through ICDeviceService; it is cleared before the
			// reset, so the reset runs once per setting.
			if (ICDeviceService.wifiDataResetRequired) {
				Logger.info(TAG, "[getActiveWifiWorkflowList] Clear wifi data");
				ICDeviceService.wifiDataResetRequired = false;
				
				// Clears both the stored Wi-Fi table and the tracking map, so every network is
				// treated as new afterwards.
				ICMainService.dataManager.clearWifiTable();
				
				if (wifiDataInfoMap.size() > 0) {
					wifiDataInfoMap.clear();
				}
			}
			
			
			if (ActionState.wifiLogEnabled) Logger.error(TAG, "[getActiveWifiWorkflowList] wifiDataInfoListMap.size: " + wifiDataInfoMap.size());
	
			if (ActionState.wifiLogEnabled) Logger.error(TAG, "[getActiveWifiWorkflowList] wifiDataInfoHashMap.size: " + wifiDataInfoHashMap.size());
	
			for (String bssid : wifiDataInfoHashMap.keySet()) {
				
				WifiScanInfo wifiInfo = new WifiScanInfo();
	
				wifiInfo = wifiDataInfoHashMap.get(bssid);
				
				Logger.debug("[getActiveWifiWorkflowList] wifiDataInfoHashMap: (size: %s)   (Ssid: %s)   (Bssid: %s)   (Rssi: %s)  (TimeStamp: %s)", wifiDataInfoHashMap.size(), wifiInfo.ssid, wifiInfo.bssid, wifiInfo.rssi, wifiInfo.timeStamp);
	
				// An access point is tracked only when its bssid is not null and at least one
				// wifiMatchSsids entry accepts its SSID; if the list is null or empty, no new
				// access point is added.
				synchronized(wifiDataInfoMap) {
					// 와이파이 이름을 비교하여 추적 여부를 결정함
					if ((wifiInfo.bssid != null) && (ActionState.AccuracyConfig.wifiMatchSsids != null) && (ActionState.AccuracyConfig.wifiMatchSsids.size() > 0)) {
						for (String wifiNameSelected : ActionState.AccuracyConfig.wifiMatchSsids) {
							
							if (ApiUtils.matchesRegex(wifiInfo.ssid, wifiNameSelected)) {
								// Several matching patterns write the same bssid key, so the
								// access point is stored only once.
								wifiDataInfoMap.put(wifiInfo.bssid, wifiInfo);
							}
						}						
					}
				}
			}
			
			// This second pass runs over all tracked access points, including those kept from
			// earlier scans.
			synchronized(wifiDataInfoMap) {
				Logger.error(TAG, "[getActiveWifiWorkflowList] wifiDataInfoListMap.size: " + wifiDataInfoMap.size());
	
				if (wifiDataInfoMap.size() > 0) {
	
					long currentTime = new Date().getTime();
					
					for (String bssid: wifiDataInfoMap.keySet()) {
						
						WifiScanInfo wifiData = new WifiScanInfo();
						wifiData = wifiDataInfoMap.get(bssid);
	
						// 사라진 신호 찾기
						if (!wifiDataInfoHashMap.containsKey(wifiData.bssid)) {
	
							Logger.info(TAG, "[getActiveWifiWorkflowList] Disappeared wifiDataInfo.getBssid()" + wifiData.bssid);
	
							// A lost access point gets rssi -999 and the current time, the same as
							// a lost beacon.
							wifiData.rssi = -999;
							wifiData.timeStamp = currentTime;
	
							wifiDataInfoMap.put(wifiData.bssid, wifiData);
						}
	
						// localDB 에 공유 가능한 진입한 workflow 항목이 있는지 검사 하여서 해당항목이 있으면 리스트에 추가함 //
						if (ICMainService.dataManager.updateWifiSignal(wifiData.bssid, wifiData.rssi, wifiData.timeStamp) == 0) {
	
							// wifi 정보 localdb 에 저장
							ICMainService.dataManager.insertWifi(wifiData);
	
							// workflow 리스트 가져오기 - 시작 //
							BeaconApi.requestWorkflowWifiRule(wifiData, TriggerType.WIFI);
						} else {
	
							// Workflows are looked up by bssid and timestamp; a known access point
							// with none is removed after the loop.
							ArrayList<Workflow> activeList = new ArrayList<Workflow>();
							activeList.addAll(ICMainService.dataManager.getWifiWorkflowInfoList(wifiData.bssid, wifiData.timeStamp, TriggerType.WIFI));
	
							if (activeList.size() > 0) {
								workflowList.addAll(activeList);
	
								Logger.debug("[getActiveWifiWorkflowList][ADD] wifiDataInfoListMap: (size: %s)   (Bssid: %s)   (Rssi: %s)  (TimeStamp: %s)", wifiDataInfoMap.size(), wifiData.bssid, wifiData.rssi, wifiData.timeStamp);
	
							} else {
								wifiInfoList.add(wifiData);
							}
						}
					}
				
				for (WifiScanInfo wifiData: wifiInfoList) {
					// 워크플로우가 없는 항목은 리스트 목록에서 삭제
					wifiDataInfoMap.remove(wifiData.bssid);
	
					Logger.info(TAG, "[getActiveWifiWorkflowList][REMOVE] wifiDataInfoListMap: (size: %s)   (Bssid: %s)   (Rssi: %s)  (TimeStamp: %s)", wifiDataInfoMap.size(), wifiData.bssid, wifiData.rssi, wifiData.timeStamp);
				}
				
			}
			}
			
			return workflowList;
		}
	}
}
