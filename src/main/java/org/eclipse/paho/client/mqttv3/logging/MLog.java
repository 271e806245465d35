package org.eclipse.paho.client.mqttv3.logging;

/**
 * Log text for the MQTT client's exceptions (not part of the Paho client library).
 */
public class MLog {
	/**
	 * The readable message of an MqttException text (its reason code and message).
	 */
	public static String getMessageByResponseCode(String exceptionText) {
		// Returns the text unchanged; no lookup by reason code happens here.
		return exceptionText;
	}
}
