/*
 * Android bound service that turns sensor samples into messages posted through MainMessenger.
 * onCreate looks up the SensorManager and default accelerometer, onBind registers this object as
 * the accelerometer listener, and onDestroy unregisters it. onSensorChanged handles one event at a
 * time and branches on the sensor type. Accelerometer samples drive a moving/still state kept in
 * the shared ActionState.Actions.currentState. Magnetic-field samples, when delivered, drive a
 * timed detector that compares per-slot average magnitudes against shaftForwardPattern and posts a
 * popup message when a whole cycle matches.
 */
package com.meltara.device.sensorservice;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.meltara.model.MessageType;
import com.meltara.model.WebViewMessage;
import com.meltara.settings.ActionState;
import com.meltara.log.Logger;
import com.meltara.icignalmain.MainMessenger;

public class ICSensorService extends Service implements SensorEventListener {

    private static final String TAG = ICSensorService.class.getSimpleName();


    protected static volatile ICSensorService instance = null;


    // binder
    private final IBinder binder = new SensorBinder();
    /**
     * Has no methods of its own, so binding only serves to start accelerometer listening in
     * onBind.
     */
    public final class SensorBinder extends Binder {}


    // sensor
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Starts at 0, so the first accelerometer sample sees a very large interval and computes a
     * speed near zero.
     */
    private long lastSampleTime;

    // current AccelerometerValue
    private float x;
    private float y;
    private float z;

    private float lastAccelX;
    private float lastAccelY;
    private float lastAccelZ;

    private float speed;
    /**
     * Speed above this counts as moving. For example, a change of 2.0 in x+y+z over 200 ms gives 2
     * / 200 * 10000 = 100, which is not above 100 and so still counts as slow.
     */
    private int speedThreshold = 100;


    /**
     * Set while a slow-speed hold is being timed. It is cleared by any fast sample and stays set
     * after a still report until the next fast sample.
     */
    public static boolean motionHeld;
    private long motionHoldStart;
    /**
     * 30000 ms: slow samples must continue this long after the hold starts before still is
     * reported.
     */
    private static int motionHoldMillis = 30000;


    // sensor message type
    private void sendMotionData(String motionType) {

        // Updates the shared state before sending, so the next sample's checks already see the new
        // state. The message uses what 712101 with the state string as obj. A RemoteException is
        // logged and not rethrown.
        ActionState.Actions.currentState = motionType;

        Logger.verbose("[sendMotionData] speed: " + speed + "   accAction: " + ActionState.Actions.currentState);

        Message tempMsg = Message.obtain(null, 712101, 0, 0);
        tempMsg.obj = motionType;
        try {
            MainMessenger.messenger.send(tempMsg);
        } catch (RemoteException e) {
            Log.e(TAG, "[motionTrigger] RemoteException: " + e.getMessage());
        }
    }


    // sensor magnetic field

    private double  magnitudeRef = 0;

    /**
     * Magnitude of the previous magnetic sample. Zero means no sample has been taken yet, so the
     * next sample only seeds it.
     */
    private double  magnitudeBaseline = 0;
    private double  prevX = 0, prevY = 0, prevZ = 0;

    private String  patternLabel = "";
    private String  shaftXLabel = "ShaftX", shaftYLabel = "ShaftY", shaftZLabel = "ShaftZ";
    private int     patternIndex = 0;

    private int     pulseValue = 0;

    private double  minMagnitude = 0, maxMagnitude = 0;

    private double  magnitudeSum = 0;
    private double  magPrevAverage = 0;
    private double  magMiddle = 0;
    private double  magAverage = 0;

    // magPatternRef 는 사이클의 첫 펄스에서 구한 magAverage 값
    private double  magPatternRef = 0;

    /**
     * Minimum jump in magnitude between consecutive samples, in µT, that opens a cycle.
     */
    private double  magGapThreshold = 10;
    /**
     * Jump that opened the current cycle, reused in detectPulse as the tolerance for calling a
     * slot unchanged.
     */
    private double  magGapValue = 0;

    /**
     * True when the opening jump's sign agrees with the first pattern bit. detectPulse uses it to
     * decide which direction of change reads as 0.
     */
    private boolean shaftForward = false;

    private int     bitCount = 0;
    private boolean cycleActive = false;
    private long    cycleStartTime = 0;
    private long    lastCycleTime = 0;

    /**
     * Slot length. With the 5-entry pattern, samples are collected for 500 ms after the cycle
     * starts and the cycle is closed from 600 ms on.
     */
    private int     bitIntervalMillis = 100;
    private int     pulseIndex = 0;

    private int     pulseGapMillis = 500;
    private int     cycleGapMillis = 1000;

    private int     bitOffset = 0;
    private int     pulseCountLimit = 10;

    /**
     * Length sets the cycle timing, and each entry is the bit expected for the matching slot.
     */
    private int[]   shaftForwardPattern = {1, 0, 1, 0, 1};
    private int[]   shaftPattern = {1, 0, 1, 0, 1, 0, 1, 0, 1, 0};

    private boolean patternDetected = false;

    private int sampleCount = 0;
    private int sequenceCount = 0;

    private int patternHits = 0;


    /**
     * Compares a slot average with the first slot's average. If they differ by less than the gap,
     * it returns pulseValue, which is the first slot's bit, so a similar level reads as the same
     * bit. Example: ref 60, avg 45, gap 12, forward: extent 15 ≥ 12 and > 0, so it returns 0. In
     * reverse mode the same numbers give 1.
     */
    private static int detectPulse(boolean shaftForward, double magGapValue, int pulseValue, double magPatternRef, double magAverage) {
        int detectPulseValue;
        double extent = magPatternRef - magAverage;

        if (Math.abs(extent) < magGapValue) {
            detectPulseValue = pulseValue;
        } else {
            if (shaftForward) {
                if (extent > 0) { detectPulseValue = 0; } else { detectPulseValue = 1; }
            } else {
                if (extent < 0) { detectPulseValue = 0; } else { detectPulseValue = 1; }
            }
        }

        return detectPulseValue;
    }



    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "[onBind]");

        // Registration happens only when the device has an accelerometer.
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "[onUnbind]");
        // Does not unregister, so listening continues until onDestroy.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "[onCreate]");
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Null when the device has no accelerometer, which onBind checks.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "[onDestroy]");
        super.onDestroy();
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Holds the service's monitor for the whole update, so each event's field updates finish
        // before the next begins.
        synchronized(this) {
            long currentTime = System.currentTimeMillis();

            // Both sensor types report three axes, so the values are read before branching.
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];


            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:

                    // Magnitude 계산
                    double magnitude = Math.sqrt(x * x + y * y + z * z);

                    // The first magnetic sample only records the baseline and axes.
                    if (magnitudeBaseline == 0) {
                        magnitudeBaseline = magnitude;
                        prevX = x; prevY = y; prevZ = z;
                        break;
                    }


                    // 차이 계산
                    double magGabValueXYZ = magnitude - magnitudeBaseline;
                    double magGabValueX = x - prevX;
                    double magGabValueY = y - prevY;
                    double magGabValueZ = z - prevZ;
                    // Size of the jump from the previous sample, not from a fixed reference,
                    // because the baseline moves every sample.
                    double magGapValueTemp = Math.abs(magGabValueXYZ);


                    // 어떠한 변동이 1구간 시작한다면!
                    if( cycleActive==false && magGapValueTemp >= magGapThreshold ) {

                        Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] START ==============================================");
                        Logger.verbose("[TYPE_MAGNETIC_FIELD][StartCycle] x = %s [uT],   magGabValueX = %s [uT]", x, magGabValueX);
                        Logger.verbose("[TYPE_MAGNETIC_FIELD][StartCycle] y = %s [uT],   magGabValueY = %s [uT]", y, magGabValueY);
                        Logger.verbose("[TYPE_MAGNETIC_FIELD][StartCycle] z = %s [uT],   magGabValueZ = %s [uT]", z, magGabValueZ);
                        Logger.verbose("[TYPE_MAGNETIC_FIELD][StartCycle] teslaXYZ = %s [uT],   magGabValueXYZ = %s [uT]", magnitude, magGabValueXYZ);

                        // 시작 값들 셋팅
                        cycleStartTime = currentTime;
                        patternIndex = 0;
                        pulseIndex = 0;
                        magPrevAverage = 0;
                        magAverage = 0;

                        pulseValue = 0;     // pulseValue 초기화
                        magPatternRef = 0;  // magAverage 값이 같은 수준일때 값이 동일하다는 가정하에 첫번째 값을 기준으로 정함


                        // 시작하여 펄서를 검출함
                        cycleActive = true;
                        magGapValue = magGapValueTemp;
                        // && binds tighter than ||. Example: pattern[0] = 1 and a jump of +12
                        // gives forward, while -12 gives reverse.
                        if( 0 < magGabValueXYZ && shaftForwardPattern[patternIndex]==1
                                || 0 > magGabValueXYZ && shaftForwardPattern[patternIndex]==0 ) {
                            shaftForward = true;
                        } else {
                            shaftForward = false;
                        }

                        Logger.debug(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] magGabMaxShaftForward = %s", shaftForward);
                    }



                    // 1구간 안에서 펄스별 값을 모음
                    if (cycleStartTime+shaftForwardPattern.length*bitIntervalMillis >= currentTime) {
                        // Closes the previous slot once the current time passes the start of slot
                        // pulseIndex. On the first sample pulseIndex is 0, so this fires at once
                        // with nothing yet to judge.
                        if( cycleStartTime+bitIntervalMillis*pulseIndex <= currentTime ) {

                            // 한개의 펄스에 대한 패턴 확인!!
                            if( magAverage != 0 ) {

                                // 최초는 기준값만 설정함
                                int detectPulseValue;
                                // The first judged slot sets the reference level instead of being
                                // compared.
                                if( patternIndex==0 ) {
                                    pulseValue = shaftForwardPattern[patternIndex];
                                    detectPulseValue = pulseValue;
                                    magPatternRef = magAverage;             // 최초의 한번의 average 값으르 그 펄서의 대표값으로 선정 처음만
                                } else {
                                    detectPulseValue = detectPulse(shaftForward, magGapValue, pulseValue, magPatternRef, magAverage);
                                }

                                Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] magComparePatternIndex = %s,   detectPulseValue = %s", patternIndex, detectPulseValue);

                                // 검출한 펄서가 규칙과 맞는지
                                if ( shaftForwardPattern.length > patternIndex ) {
                                    if (shaftForwardPattern[patternIndex] == detectPulseValue) {
                                        Logger.debug(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] pattern same ~~~");
                                    } else {
                                        // After a mismatch, sampling still continues on timing
                                        // alone. The cleared flag is what blocks the popup at the
                                        // end of the cycle.
                                        cycleActive = false;
                                        Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] pattern Not OK !!!!!!!!!!!!! ㅜㅜ");
                                    }
                                }

                                patternIndex += 1;
                            }
                            pulseIndex += 1;
                            bitCount = 0;
                            minMagnitude = 0; maxMagnitude = 0;
                            magnitudeSum = 0;
                            magMiddle = 0; magAverage = 0;

                            // 1주기 안에 펄스가 새로 시작하면 바로 초기화를 해주어야 함
                            minMagnitude = magnitude;
                            maxMagnitude = magnitude;

                            Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] magPulseIndex = %s", pulseIndex);
                        }

                        bitCount += 1;
                        magnitudeSum += magnitude;

                        minMagnitude = (minMagnitude<magnitude) ? minMagnitude : magnitude;
                        maxMagnitude = (maxMagnitude>magnitude) ? maxMagnitude : magnitude;
                        magMiddle = (maxMagnitude+minMagnitude)/2;
                        // Running mean of the slot, which detectPulse compares with the reference.
                        magAverage = magnitudeSum/bitCount;

                        Logger.verbose("[TYPE_MAGNETIC_FIELD][StartCycle] teslaXYZ = %s,   magAddGabValue = %s,   magMiddleGabValue = %s,   magAverageGabValue = %s,   magBitCount = %s,   currentTime = %s", magnitude, magnitudeSum, magMiddle, magAverage, bitCount, currentTime);
                    }

                    // 1구간 종료 ---- 시작은 1구간 시작과 동일
                    if (cycleStartTime+shaftForwardPattern.length*bitIntervalMillis+bitIntervalMillis <= currentTime) {

                        if( magAverage != 0 ) {
                            int detectPulseValue = detectPulse(shaftForward, magGapValue, pulseValue, magPatternRef, magAverage);
                            Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] magComparePatternIndex = %s,   detectPulseValue = %s", patternIndex, detectPulseValue);

                            // 펄서가 일치하면 action ... 여기서 메시지 보내거나 명령을 내면 됨
                            // A mismatch in an earlier slot left the cycle inactive, so only a
                            // cycle whose every slot matched sends the popup.
                            if ( shaftForwardPattern.length > patternIndex ) {
                                if (cycleActive && shaftForwardPattern[patternIndex] == detectPulseValue) {

                                    // Popup request sent with what 711452 and the WebViewMessage
                                    // as obj.
                                    WebViewMessage webViewMessage = new WebViewMessage();
                                    webViewMessage.type = MessageType.EM_POPUP.toString();
                                    webViewMessage.url = "http://qacloud.example/beacon/mbl/demo/national/pos";
                                    Message tempMsg = Message.obtain(null, 711452, 0, 0);
                                    tempMsg.obj = webViewMessage;

                                    Logger.verbose("[sendWebView] message: " + webViewMessage.type + " getContent: " + webViewMessage.content);
                                    try {
                                        MainMessenger.messenger.send(tempMsg);
                                    } catch (RemoteException e) {
                                        Log.e(TAG, "[motionTrigger] RemoteException: " + e.getMessage());
                                    }

                                    Logger.debug(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] pattern All same ~~~~~~~~~~~~~~~~~~~~~~~~~~~~ OK");
                                } else {
                                    Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] pattern Not OK !!!!!!!!!!!!! ㅜㅜ");
                                }
                            }

                            // Time only grows, so this end test stays true on later samples.
                            // Clearing the average stops the cycle from being judged again.
                            magAverage = 0;
                        }

                        // Unconditional, so the next large jump can open a fresh cycle.
                        cycleActive = false;
                        Logger.info(TAG, "[TYPE_MAGNETIC_FIELD][StartCycle] END ==============================================");
                    }



                    // 다음 연산을 위해 Magnitude와 X, Y ,Z를 업데이트하여야 한다.
                    magnitudeBaseline = magnitude;
                    prevX = x; prevY = y; prevZ = z;

                    break;

                case Sensor.TYPE_ACCELEROMETER:
                    long timeSinceLastSample = currentTime - lastSampleTime;

                    // Processes at most one sample per 100 ms. Faster samples leave the stored
                    // axes and time untouched.
                    if (timeSinceLastSample > 100) {
                        lastSampleTime = currentTime;

                        // Uses the change in the sum of the axes, not a vector difference, so
                        // opposite changes on two axes cancel.
                        speed = Math.abs(x+y+z-lastAccelX-lastAccelY-lastAccelZ) / timeSinceLastSample * 10000;

                        lastAccelX = x;
                        lastAccelY = y;
                        lastAccelZ = z;

                        if (speed > speedThreshold) {
                            // Any fast sample cancels a running still hold, but moving is only
                            // sent on a change from still.
                            motionHeld = false;
                            if (ActionState.Actions.currentState.equals(ActionState.Actions.stillState)) {
                                sendMotionData(ActionState.Actions.movingState);
                            }
                        } else {
                            // Slow samples matter only while moving. Returning here exits the
                            // whole method and releases the lock.
                            if (!ActionState.Actions.currentState.equals(ActionState.Actions.movingState)) return;

                            // Starts the hold timer once, on the first slow sample after moving.
                            if (!motionHeld) {
                                motionHeld = true;
                                motionHoldStart = currentTime;
                            }
                            // Keeps sending still on each slow sample past 30 s until the state
                            // changes. After the state switches to still, the check above returns
                            // early.
                            if (currentTime-motionHoldStart >= motionHoldMillis)
                                sendMotionData(ActionState.Actions.stillState);
                        }
                    }
            }
        }
    }
}
