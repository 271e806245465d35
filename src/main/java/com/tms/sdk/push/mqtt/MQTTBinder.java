/*
 * Holds one process-wide MQTT connection to the push server and turns each arriving message into a
 * broadcast to PushReceiver. withInfo must run first: it stores the client id, builds the server
 * address and takes the application key as both topic and password. It then creates a ConnectInfo,
 * or reconnects or replaces the existing one. ConnectInfo.start connects, subscribes on success
 * and reports onConnect; a close message posted on the main looper later disconnects, closes and
 * reports onFinish. clientId, topic, the ConnectInfo and the close message id are static and
 * shared.
 */
package com.tms.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tms.sdk.common.security.SelfSignedSocketFactory;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;

public class MQTTBinder {
	
	/**
	 * Action of the broadcast that carries an arrived payload to PushReceiver.
	 */
	public static final String ACTION_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
	
	/**
	 * Names passed to DataKeyUtil.getDBKey to read the key material and its password for ssl
	 * connections.
	 */
	private static final String DB_SSL_SIGN_PASS = "ssl_sign_pass";
	private static final String DB_SSL_SIGN_KEY = "ssl_sign_key";
	
    /**
     * Set only by newInstance; until then getInstance logs an error and returns null.
     */
    private static MQTTBinder instance = null;
    private Prefs pref;

    /**
     * Preference key holding the last close message id, so ids keep rising across process
     * restarts.
     */
    private static String KEY_HANDLER_CLOSE_ID ="KEY_HANDLER_CLOSE_ID";
    /**
     * The what value of the close message. withInfo advances it on each call, so a close queued
     * under an older id no longer matches handleMessage and is ignored.
     */
    private static int HANDLER_CLOSE_ID = 0;
    private static ConnectInfo child;
    private static String clientId;
    private static String topic;    
    private String url;
    
    private static final String MQTT_PROTOCOL_SSL = "ssl";
    public Context ctx;

	/**
	 * Upper bound for currentCnt in onFailure.
	 */
	private static final int MQTT_RETRY_CNT = 1;

    @SuppressWarnings("deprecation")
    private MQTTBinder(Context context){
        this.ctx = context;
    }

    public static MQTTBinder getInstance(){
        if(instance == null){
            CLog.e("MQTTBinder is null");
        }
        return instance;
    }
    /**
     * Keeps the first context given; later calls return the existing binder and ignore their
     * context.
     */
    public static MQTTBinder newInstance(Context context){
        if(instance == null)
            instance = new MQTTBinder(context);
        return instance;
    }
    /**
     * Returns the static connection, which withInfo may replace or set to null.
     */
    public ConnectInfo getChild() { return child; }
    
    /**
     * onConnect follows a successful subscribe; onFinish follows closeClient releasing the client.
     */
    public interface IMQTTServiceCallback{
        void onConnect(ConnectInfo child);
        void onFinish();
    }

    /**
     * One MQTT client with its options, address, keep-alive and callback. withInfo compares
     * protocol, url and keepAlive to decide whether it can be reused.
     */
    public static class ConnectInfo{
        private Context context;
        public String protocol;
        private String url;
        private int keepAlive;
        /**
         * Counts failed connect attempts; onSuccess resets it to 0.
         */
        public int currentCnt;

        private MqttAsyncClient client;
        private MqttConnectOptions option;
        private IMQTTServiceCallback callback;

        /**
         * Closes the connection when the scheduled close message arrives.
         */        
        private Handler closeMQTTHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == HANDLER_CLOSE_ID){
                	// Also drops any other queued close with the same id, so a burst of schedules
                	// leads to one close.
                	this.removeMessages(HANDLER_CLOSE_ID);                	
                	ConnectInfo.this.close();
                }
            }
        };

        /**
         * Receives the outcome of connect. On success it subscribes to the topic at QoS 1 and
         * reports onConnect. On failure it waits two seconds on the calling thread, then counts
         * the attempt and closes.
         */
        private IMqttActionListener actionCallback = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token){
                try{
                    // reset
                    currentCnt = 0;

                    // Connected: subscribe to the application topic.
                    client.subscribe(new String[] { topic }, new int[] { 1 });
                    // onConnect is reached only when subscribe did not throw.
                    if(callback != null) callback.onConnect(child);
                } catch (MqttException e) {
                    CLog.e("[[ onSuccess ]] " + MLog.getMessageByResponseCode(e.toString()));
                }
            }
            
			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

				// Something has gone wrong and you have not really connected to the server.
				if (exception != null) {
					CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI() + " " + MLog.getMessageByResponseCode(exception.toString()));
				} else {
					CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI());
				}

				try {
					Thread.sleep(2000);
				} catch (Exception e) {}

				CLog.d("[[ onFailure ]] currentCnt(" + currentCnt + ")");
				// With MQTT_RETRY_CNT at 1, the first failure raises currentCnt to 1 and the next
				// resets it to 0; both paths call close.
				if (MQTT_RETRY_CNT > currentCnt) {
					currentCnt++;
					try {
						close();
					} catch (Exception e) {
						CLog.w("[[ onFailure ]] retryConnect: " + e.getMessage());
					}
				} else {
					try {
						currentCnt = 0;
						close();
					} catch (Exception e) {
						CLog.w(e.getMessage());
					}
				}

			}
        };

        /**
         * Schedules the close millSec plus 5 seconds from now, e.g. 60000 closes after 65000 ms.
         * The id is read at call time, so a later withInfo makes this message stale.
         */
        public void closeToAfterMillisecond(long millSec){
            closeMQTTHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_ID,(millSec + 5000));
        }

        /**
         * Drops pending closes with the current id and leaves the connection open.
         */
        public void cancelListener(){
            closeMQTTHandler.removeMessages(HANDLER_CLOSE_ID);
        }

        private MqttCallback mqttCallback = new MqttCallback() {

            @Override
            public void connectionLost(Throwable cause) {
                if(cause != null){
                    CLog.w("[[ connectionLost ]]" + MLog.getMessageByResponseCode(cause.toString()));
                } else {
                    CLog.w("[[ connectionLost ]]");
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if(message == null){
                    CLog.w("[[ messageArrived ]] message is empty");
                    return;
                }
                if(message.getPayload() == null){
                    CLog.w("[[ messageArrived ]] message payload is empty");
                    return;
                }
                String payloadString = new String(message.getPayload());

                Intent intent = new Intent(context, PushReceiver.class);
                intent.setAction(ACTION_RECEIVED_MSG);
                intent.putExtra("org.mosquitto.android.mqtt.MSG", payloadString);
                context.sendBroadcast(intent);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        };

        /**
         * Only stores settings; start builds the options and client itself when client is null.
         */
        private ConnectInfo(Context context, String protocol, String url, int keepAlive){
            this.context = context;
            this.protocol = protocol;
            this.url = url;
            this.keepAlive = keepAlive;
        }

        /**
         * Builds the connect options. For ssl it first sets a socket factory from the stored key
         * and password; if that fails it logs and returns, leaving the options without the
         * remaining settings.
         */
        private void addOption(){
            option = new MqttConnectOptions();
            if(MQTT_PROTOCOL_SSL.equals(protocol)){
                try {
                    String key = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_KEY);
                    String pass = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_PASS);
                    option.setSocketFactory(SelfSignedSocketFactory.getSSLSocketFactory(new ByteArrayInputStream(key.getBytes()), pass));
                } catch (Exception e) {
                    CLog.e("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }
            }

            option.setCleanSession(true);
            // A negative keep-alive or a blank client id throws IllegalArgumentException out of
            // addOption; a null client id passes the check.
            if (this.keepAlive < 0) throw new IllegalArgumentException();
            option.setKeepAliveInterval(this.keepAlive);
            if (MQTTBinder.clientId != null) {
                if (MQTTBinder.clientId.trim().equals("")) {
                    throw new IllegalArgumentException();
                }
            }
            option.setUserName(MQTTBinder.clientId);
            // Relies on withInfo having set topic before this runs.
            option.setPassword(topic.toCharArray());
            option.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
        }

        /**
         * Memory persistence keeps no in-flight state across process restarts. If construction
         * fails, client is left unassigned and the error is logged.
         */
        private void prepareClient(String url){
            try {
                this.client = new MqttAsyncClient(url, MQTTBinder.clientId, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());

            } catch (MqttException e) {
                CLog.e(MLog.getMessageByResponseCode(e.toString()));
            }
        }

        /**
         * Reconnect path for unchanged settings. When connected, it disconnects and starts again
         * on success; otherwise it starts at once. With no client it does nothing, and a failed
         * disconnect leaves the connection as it was.
         */
        private void beforeStopAfterRun() {
            if (client != null) {
                boolean isConnect = client.isConnected();
                CLog.i("[[ beforeStopAfterRun ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        client.disconnect(MQTTBinder.clientId, new IMqttActionListener() {
                            public void onSuccess(IMqttToken asyncActionToken) {
                                CLog.d("[[ beforeStopAfterRun, onSuccess ]] ");
                                start();
                            }

                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                CLog.d("[[ beforeStopAfterRun, onFailure ]] " + exception);
                            }
                        });
                    } catch (MqttException e) {
                        CLog.w("[[ beforeStopAfterRun ]] " + MLog.getMessageByResponseCode(e.toString()));
                    } catch (Exception e) {
                    }
                } else {
                    start();
                }
            }
        }

        /**
         * Closes the client, releases it and reports onFinish.
         */
        private void closeClient(){
            try{
                client.close();
                CLog.i("[[ close, isConnect ]] " + client.isConnected());
            } catch (MqttException e){
                CLog.w("Client is not close: " + e.getMessage());
            } finally {
                // Cleared even when close threw, so the next start builds a fresh client.
                client = null;
                if(callback != null) callback.onFinish();
            }
        }

        /**
         * Disconnects first when connected; either way the client is then closed and released,
         * and onFinish is reported.
         */
        private void close(){
            if(client != null){
                boolean isConnect = client.isConnected();
                CLog.i("[[ close ]] isConnect: " + isConnect);
                if(isConnect) {
                    try {
                        client.disconnect(MQTTBinder.clientId, new IMqttActionListener() {
                            public void onSuccess(IMqttToken asyncActionToken) {
                            	CLog.d("[[ close, onSuccess ]] ");
                                closeClient();
                            }
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            	// A failed disconnect keeps the client and does not report
                            	// onFinish.
                            	CLog.d("[[ close, onFailure ]] ");
                            }
                        });

                    } catch (MqttException e) {
                        CLog.w("[[ close ]] " + MLog.getMessageByResponseCode(e.toString()));
                    } catch (Exception e){
                    }
                } else {
                    closeClient();
                }
            }else {
                CLog.w("[[ disconnect ]] client is null");
            }
        }
        
        /**
         * Used when withInfo replaces this ConnectInfo. Unlike close, it only acts on a connected
         * client and never reports onFinish, and its listener clears the client of this old
         * object, not of the new one.
         */
        private void forceClose(){
            if(client != null){
                boolean isConnect = client.isConnected();
                CLog.i("[[ close ]] isConnect: " + isConnect);
                if(isConnect) {
                    try {
                        client.disconnect(MQTTBinder.clientId, new IMqttActionListener() {
                            public void onSuccess(IMqttToken asyncActionToken) {
                            	CLog.d("[[ close, onSuccess ]] ");
                                try{
                                    client.close();
                                } catch (MqttException e){
                                } finally {
                                    client = null;
                                }
                            }
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            	CLog.d("[[ close, onFailure ]] ");
                            }
                        });

                    } catch (MqttException e) {
                        CLog.w("[[ forceClose ]] " + MLog.getMessageByResponseCode(e.toString()));
                    } catch (Exception e){
                    }
                }
            }else {
                CLog.w("[[ forceClose ]] client is null");
            }
        }
       
        /**
         * Synchronized with the public start, so two calls cannot build two clients on one
         * ConnectInfo. An existing client is reused with its existing options; only a null client
         * gets new ones.
         */
        private synchronized void start(){
            try {
                if(client == null){
                    addOption();
                    prepareClient(url);
                    // prepareClient has logged why the client could not be made.
                    if(client == null) return;
                }

                client.setCallback(mqttCallback);
                // connect is asynchronous; actionCallback receives the outcome.
                client.connect(option, MQTTBinder.clientId, actionCallback);
            } catch (MqttSecurityException e) {
                CLog.e("[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                CLog.e("[[ start ]] " + MLog.getMessageByResponseCode(e.toString()));
            }
        }
        
        /**
         * A null callback keeps the one set earlier.
         */
        public synchronized void start(IMQTTServiceCallback callback){

            if(callback != null) this.callback = callback;
            start();
        }
    }

    public void withInfo(String clientName, String protocol, String host, int port,int keepAlive) {
        MQTTBinder.clientId = clientName;
        this.url = protocol + "://" + host + ":" + port;
        topic = TMSUtil.getApplicationKey(ctx);
    	this.pref = new Prefs(ctx);

        // With no connection yet, one is created with options and client but is not connected.
        if (child == null) {
            child = new ConnectInfo(ctx, protocol, url, keepAlive);
            child.addOption();
            child.prepareClient(url);
        }else {
            // A child with a null protocol is closed and dropped, and this path returns before the
            // close id is advanced.
            if(child.protocol == null){
                CLog.w("The protocol already created is empty.");
                child.close();
                child = null;
                return;
            }

            // Same settings reuse the client through beforeStopAfterRun, which reconnects it.
            if(child.protocol.equals(protocol) && child.url.equals(url) && child.keepAlive == keepAlive){
                child.beforeStopAfterRun();
            } else {
                // Protocol, address or keep-alive changed: close the old connection and create a
                // new one.
                child.forceClose();
                child = new ConnectInfo(ctx, protocol, url, keepAlive);
                child.addOption();
                child.prepareClient(url);
            }
        }

        // Advances the close id from its stored value, taking 1000 when none is stored, so stored
        // 1000 gives 1001. Past 1000000 the id wraps back to 1000.
        int closeId = pref.getInt(KEY_HANDLER_CLOSE_ID,1000);
        HANDLER_CLOSE_ID = closeId + 1;
        if(HANDLER_CLOSE_ID > 1000000) HANDLER_CLOSE_ID = 1000;

        pref.putInt(KEY_HANDLER_CLOSE_ID,HANDLER_CLOSE_ID);
    }
}
