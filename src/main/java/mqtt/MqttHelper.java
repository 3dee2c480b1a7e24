/*
 * Keeps one process-wide MQTT connection over websockets and subscribes it to topics derived from
 * the categories callers pass in. Categories expand into TOPICS_2_SUBSCRIBE, the wanted set, while
 * TOPICS_SUBSCRIBED records what the current connection has actually subscribed. A subscribe
 * request while disconnected starts connect(), and the connectComplete callback then subscribes
 * every wanted topic, including after automatic reconnects. If connecting fails on certificate
 * trust, the broker URI is switched once to the ws URL and a new client is built. Removing the
 * last wanted topic disconnects, except for the QR-login category.
 */
package mqtt;

import android.util.Log;

import application.productme.R;
import application.productmedev.MyApplication;

import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttHelper {

    /**
     * Created on the first inst() call; public, so it can also be read or replaced directly.
     */
    public static MqttHelper inst;
    private static final String TAG = "MQTT1";
    /**
     * Null until a trust failure sets it to the ws URL; once set, every later client in the
     * process uses it.
     */
    private static String BROKER_URI;
    private static final String USERNAME = "pmclient";
    private static final String PASSWORD = "MQTT_PASSWORD_PLACEHOLDER";
    private MqttAndroidClient mqttAndroidClient;
    /**
     * Topics callers want, in insertion order without duplicates; kept across disconnects so a
     * later connect resubscribes them.
     */
    private final ArrayList<String> TOPICS_2_SUBSCRIBE = new ArrayList<>();
    /**
     * Cleared on each connectComplete because a clean session starts with no broker-side
     * subscriptions.
     */
    private final ArrayList<String> TOPICS_SUBSCRIBED = new ArrayList<>();
    private IMqttActionListener actionListener = null;
    /**
     * Set when the ws fallback starts and reset by a successful connect, so a failure streak
     * triggers at most one fallback.
     */
    private boolean triedFallback = false;

    /**
     * Returns the fallback URI if one was set, otherwise reads the wss URL resource on each call.
     */
    private static String getBrokerUri(){
        if (BROKER_URI != null){
            return BROKER_URI;
        }
        return String.format(MyApplication.getAppCntx().getResources().getString(R.string.mqttUrlWss));
    }

    public static MqttHelper inst() {
        if (inst == null) {
            inst = new MqttHelper();
        }
        return inst;
    }

    public void subscribeToCategory(String category) {
        if (category == null) {
            return;
        }
        try {
            for (String topic : MqttTopicsHelper.createTopics(category)) {
                // Skips duplicates, null and empty topics, so repeated calls for one category add
                // nothing.
                if (!TOPICS_2_SUBSCRIBE.contains(topic) && topic != null && !topic.isEmpty()) {
                    TOPICS_2_SUBSCRIBE.add(topic);
                }
            }

            // When not connected, subscribing waits: connect() completes asynchronously and
            // connectComplete subscribes the whole wanted list.
            if (mqttAndroidClient == null || !mqttAndroidClient.isConnected()) {
                connect();
            } else {
                subscribeToTOPICS();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception during subscribeToCategory()", e);
        }
    }

    public void unsubscribeFromCategory(String category){
        ArrayList<String> topicsSubscribedFromCategory = MqttTopicsHelper.createTopics(category);
        for (String topic : topicsSubscribedFromCategory){
            // Only topics still wanted are removed and unsubscribed; topics never added are
            // ignored.
            if (TOPICS_2_SUBSCRIBE.contains(topic)){
                TOPICS_2_SUBSCRIBE.remove(topic);
                unSubscribeFromTopic(topic);
            }
        }
        // The QR-login category keeps the connection open even when nothing else is wanted.
        if (TOPICS_2_SUBSCRIBE.isEmpty() && !MqttTopicsHelper.QRLOGIN.equals(category)){
            disconnect();
        }
    }

    public void connect() {
        // After disconnect() nulls the client, the next connect() builds a fresh one and picks up
        // any changed broker URI.
        if (mqttAndroidClient == null) {
            mqttAndroidClient = new MqttAndroidClient(MyApplication.getAppCntx(), getBrokerUri(), MqttClient.generateClientId());
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Runs after the first connect and after each automatic reconnect, when
                    // reconnect is true.
                    Log.i(TAG, "Connect completed successfully where: reconnect: " + reconnect + " and client: " + mqttAndroidClient.getClientId());
                    TOPICS_SUBSCRIBED.clear();
                    subscribeToTOPICS();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.e(TAG, "connection lost for MQTT cause of: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setUserName(USERNAME);
        mqttConnectOptions.setPassword(PASSWORD.toCharArray());
        // With automatic reconnect and a clean session, each reconnect drops subscriptions, which
        // connectComplete restores.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setKeepAliveInterval(30);

        try {
            // Reused across connect attempts of the same client; disconnect() clears it so each
            // new client gets a new listener.
            if (actionListener == null) {
                actionListener = new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.i(TAG, "onSuccess - client: " + mqttAndroidClient.getClientId() + " where triedFallback is: " + triedFallback);
                        triedFallback = false;
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "Connect failed: " + exception.getMessage(), exception);
                        // On a TLS trust failure, retry once against the plain ws broker URL
                        if (!triedFallback && (exception instanceof SSLHandshakeException ||
                                exception.getMessage() != null && exception.getMessage().contains("Trust anchor") ||
                                exception.getCause() instanceof SSLHandshakeException ||
                                exception.getCause() != null && exception.getCause().getMessage() != null &&
                                exception.getCause().getMessage().contains("Trust anchor"))) {
                            // Order matters: disconnect() drops the old client and listener, and
                            // the recursive connect() builds a new client on the ws URI.
                            // triedFallback stays true until onSuccess, so a further failure does
                            // not fall back again.
                            triedFallback = true;
                            BROKER_URI = String.format(MyApplication.getAppCntx().getResources().getString(R.string.mqttUrlWs));
                            disconnect();
                            mqttAndroidClient = null;
                            connect();
                        }
                    }
                };
            }

            // Asynchronous; the outcome arrives in actionListener, and subscriptions follow in
            // connectComplete.
            mqttAndroidClient.connect(mqttConnectOptions, null, actionListener);
        } catch (MqttException e) {
            Log.e(TAG, "Exception during connect()", e);
        }
    }

    private void subscribeToTOPICS(){
        // subscribeToTopic skips topics already subscribed, so calling this again only adds
        // missing ones.
        for (String topic : TOPICS_2_SUBSCRIBE){
            subscribeToTopic(topic);
        }
        Log.d(TAG,"Subscription to following topics: " + TOPICS_2_SUBSCRIBE + " is completed");
    }

    public void subscribeToTopic(String topic0) {
        try {
            if(!TOPICS_SUBSCRIBED.contains(topic0)) {
                // QoS 0, with each message passed to MqttMessageHandler.HandleMessage. The topic
                // is recorded only if subscribe does not throw; exceptions, including from a null
                // client, are swallowed, and the next connectComplete retries.
                mqttAndroidClient.subscribe(topic0, 0, MqttMessageHandler::HandleMessage);
                TOPICS_SUBSCRIBED.add(topic0);
            }
        } catch (Exception e) { }
    }

    public void unSubscribeFromTopic(String topic){
        try{
            // If this throws, for example on a null client, TOPICS_SUBSCRIBED keeps the topic.
            mqttAndroidClient.unsubscribe(topic);
            TOPICS_SUBSCRIBED.remove(topic);
        }catch (Exception ignored){}
    }

    public void disconnect(){
        try{
            if (mqttAndroidClient != null){
                // The callback is removed first so connection callbacks do not run during
                // teardown.
                mqttAndroidClient.setCallback(null);
                mqttAndroidClient.close();
                mqttAndroidClient.disconnect(0L);
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient = null;
                actionListener = null;
                Log.i(TAG,"Successfully disconnected");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during disconnect()", e);
        }
    }
}
