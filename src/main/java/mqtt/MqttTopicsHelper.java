/*
 * Builds the MQTT topic strings the client subscribes to, and that the message handler uses to
 * match incoming topics. Every topic starts with "client/". Most of them append the lower-cased
 * company, branch and device ids of the logged-in user. PME topics end in the single-level "+"
 * wildcard, so one subscription covers every command name one level below it.
 */
package mqtt;

import application.productmedev.MyApplication;

import java.util.ArrayList;

public class MqttTopicsHelper {
    public static String ROOT_PART_TOPIC = "client/";
    public static String QRLOGIN = "QRLOGIN";
    public static String QRLOGIN_TOPIC_BASE = "login-token/";
    public static String TVADVISOR = "TVADVISOR";
    public static String TVADVISOR_TOPIC_BASE = "tvadvisor/";
    public static String WILDCARD = "+";
    public static String PME = "PME";
    public static String PME_TOPIC_BASE = "pme/";
    public static String COMPANY_PART = "company/";
    public static String STORE_PART = "store/";
    public static String DEVICE_PART = "device/";


    /**
     * The type is compared case-sensitively against TVADVISOR, PME and QRLOGIN. Any other value
     * yields an empty list.
     */
    public static ArrayList<String> createTopics(String type) {
        ArrayList<String> topics = new ArrayList<String>();

        if (type.equals(TVADVISOR) == true)
            topics = createTvAdvisorTopics();


        if (type.equals(PME) == true)
            topics = createPmeTopics();

        if (type.equals(QRLOGIN) == true)
            topics = createQrLoginTopics();


        return topics;
    }

    private static ArrayList<String> createTvAdvisorTopics() {
        String topic;
        ArrayList<String> topics = new ArrayList<String>();

        topic = buildTvAdvisorTopic();
        // An empty string means the user is logged out, and no topic is added.
        if (topic.isEmpty() == false)
            topics.add(topic);

        return topics;
    }


    public static String buildTvAdvisorTopic() {
        if (MyApplication.isLoggedIn() == true) {
            // For example, branch AB and device X1 give client/tvadvisor/ab/x1.
            return ROOT_PART_TOPIC
                    + TVADVISOR_TOPIC_BASE
                    + MyApplication.getPmUser()._BranchID.toLowerCase() + "/"
                    + MyApplication.getDevice()._ID.toLowerCase();
        } else
            return "";
    }

    private static ArrayList<String> createPmeTopics() {
        ArrayList<String> topics = new ArrayList<String>();
        // Each topic builder returns null when the user is logged out, so that case gives an empty
        // list. When logged in, the four topics go from company-wide down to a single device
        // within its store.
        String companyTopic = buildCompanyTopic(), storeTopic = buildStoreTopic(), deviceTopic = buildDeviceTopic(), positionTopic = buildPositionTopic();

        if (companyTopic != null)
            topics.add(buildCompanyTopic());
        if (storeTopic != null)
            topics.add(buildStoreTopic());
        if (deviceTopic != null)
            topics.add(buildDeviceTopic());
        if (positionTopic != null)
            topics.add(buildPositionTopic());

        return topics;
    }


    //returns the root part shared by all pme topics
    public static String buildPmeRootPart() {
        // Also the start of the QR login topic, which the message handler has to exclude.
        return ROOT_PART_TOPIC
                + PME_TOPIC_BASE;
    }


    private static String buildCompanyPart() {
        // The ids are lower-cased and followed by a slash, so the parts can be joined directly.
        // These builders assume a logged-in user, which their callers check.
        return COMPANY_PART
                + MyApplication.getPmUser()._CompanyID.toLowerCase() + "/";
    }

    private static String buildStorePart() {
        return STORE_PART
                + MyApplication.getPmUser()._BranchID.toLowerCase() + "/";
    }

    private static String buildDevicePart() {
        return DEVICE_PART
                + MyApplication.getDevice()._ID.toLowerCase() + "/";
    }


    private static String buildCompanyTopic() {
        if (MyApplication.isLoggedIn() == true)
            return buildPmeRootPart() + buildCompanyPart() + WILDCARD;
        else
            return null;
    }

    private static String buildStoreTopic() {
        if (MyApplication.isLoggedIn() == true)
            return buildPmeRootPart() + buildCompanyPart() + buildStorePart() + WILDCARD;
        else
            return null;
    }

    private static String buildDeviceTopic() {
        if (MyApplication.isLoggedIn() == true)
            return buildPmeRootPart() + buildCompanyPart() + buildDevicePart() + WILDCARD;
        else
            return null;
    }

    private static String buildPositionTopic() {
        if (MyApplication.isLoggedIn() == true)
            return buildPmeRootPart() + buildCompanyPart() + buildStorePart() + buildDevicePart() + WILDCARD;
        else
            return null;
    }



    /////////////////////////////////////////////////////////////////

    private static ArrayList<String> createQrLoginTopics() {
        String topic;
        ArrayList<String> topics = new ArrayList<String>();

        topic = buildQrLoginTopic();
        // The topic is added without checking the login token, unlike the other topic lists.
        topics.add(topic);

        return topics;
    }

    public static String buildQrLoginTopic() {
        // An exact topic with no wildcard. Java string concatenation writes a null token as the
        // text "null".
        return ROOT_PART_TOPIC
                + PME_TOPIC_BASE
                + QRLOGIN_TOPIC_BASE
                + MyApplication.getLoginToken();
    }


}
