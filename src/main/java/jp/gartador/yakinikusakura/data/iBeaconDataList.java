/*
 * Parses either the beacon reply or the dialog-ad reply into lists of records, one instance per
 * reply kind. start_param_set adds an empty beacon or an empty ad when a beacons or dialogs
 * resource starts. set_param routes each leaf into the newest one. Beacon leaves prefixed "ad_"
 * are stripped and passed to set_ad, the same mapping that dialog leaves use directly, so one
 * record type serves both sources. init_param clears both lists before a parse.
 */
package jp.gartador.yakinikusakura.data;

import java.util.ArrayList;
import java.util.Locale;

import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The app's beacons (BEACON_REQUEST reply, RootActivityImpl.beacon_list) and its dialog ads
 * (BEACON_AD_REQUEST reply, RootActivityImpl.dialog_list); both fields hold an instance.
 * Reads <beacons><resource>…</resource></beacons> with the leaves id, uuid (kept upper case, as
 * the scanner reports it), setting_image_id, the beacon.dat values major, type, limit_count, week,
 * start_time, end_time and message (kept as sent), and the ad leaves ad_id, ad_name, ad_title,
 * ad_content, ad_link_title, ad_link_url, ad_image_id, ad_message_flg, ad_message,
 * ad_display_flg; and <dialogs><resource>…</resource></dialogs> with the same ad leaves without
 * the "ad_" prefix. Missing leaves keep 0 or "", and every beacon has an ad. Other leaves (minor)
 * are ignored.
 */
public class iBeaconDataList extends XMLParser {

    /**
     * The beacon's stamp image and the values the activity writes to beacon.dat.
     */
    public class AppBeaconSetting
    {
        /**
         * Only the image id is numeric; the other values stay strings, as the server sent them.
         */
        private int    SETTING_IMAGE_ID;
        private String SETTING_MAJOR = "";
        private String SETTING_TYPE = "";
        private String SETTING_LIMIT_COUNT = "";
        private String SETTING_WEEK = "";
        private String SETTING_START_TIME = "";
        private String SETTING_END_TIME = "";
        private String SETTING_MESSAGE = "";

        public int getSetting_Image_ID() {return SETTING_IMAGE_ID;}
        public String getSetting_Major() {return SETTING_MAJOR;}
        public String getSetting_Type() {return SETTING_TYPE;}
        public String getSetting_Limit_Count() {return SETTING_LIMIT_COUNT;}
        public String getSetting_Week() {return SETTING_WEEK;}
        public String getSetting_Start_Time() {return SETTING_START_TIME;}
        public String getSetting_End_Time() {return SETTING_END_TIME;}
        public String getSetting_Message() {return SETTING_MESSAGE;}
    }

    /**
     * The setting and ad objects are created along with the beacon, so set_param can write into
     * them right away and the getters never return null.
     */
    public class AppBeaconData
    {
        private int              IBEACON_ID;
        private String           IBEACON_UUID = "";
        private AppBeaconSetting IBEACON_SETTING = new AppBeaconSetting();
        private AppBeaconAd      IBEACON_AD = new AppBeaconAd();

        public int getiBeacon_ID() {return IBEACON_ID;}
        public String getiBeacon_Uuid() {return IBEACON_UUID;}
        public AppBeaconSetting getiBeacon_Setting() {return IBEACON_SETTING;}
        public AppBeaconAd getiBeacon_Ad() {return IBEACON_AD;}
    }

    /**
     * BEACON_LIST is filled by a beacons reply and DIALOG_LIST by a dialogs reply. Each instance
     * normally holds one of the two, and the other stays empty.
     */
    private ArrayList<AppBeaconData> BEACON_LIST = new ArrayList<AppBeaconData>();
    private ArrayList<AppBeaconAd> DIALOG_LIST = new ArrayList<AppBeaconAd>();

    /**
     * Call before each parse; both lists start empty again.
     */
    public void init_param() {
        BEACON_LIST = new ArrayList<AppBeaconData>();
        DIALOG_LIST = new ArrayList<AppBeaconAd>();
    }

    @Override
    protected void start_param_set(String element) {
        // Each resource start adds one empty record, which later leaves fill through the
        // last-index lookups in set_param.
        if (element.equals("beacons")) {
            BEACON_LIST.add(new AppBeaconData());
        } else if (element.equals("dialogs")) {
            DIALOG_LIST.add(new AppBeaconAd());
        }
    }

    @Override
    protected void set_param(String element, String TAG, String param) {
        try {
            // The size check skips leaves that come before the first beacons resource starts.
            if (element.equals("beacons") && BEACON_LIST.size() > 0) {
                AppBeaconData beacon = BEACON_LIST.get(BEACON_LIST.size() - 1);
                AppBeaconSetting setting = beacon.IBEACON_SETTING;
                // The exact names are tested before the "ad_" prefix, and none of them starts with
                // "ad_". That keeps "message" for the beacon setting while "ad_message" goes to
                // the ad.
                if (TAG.equals("id"))
                    beacon.IBEACON_ID = Integer.valueOf(param);
                else if (TAG.equals("uuid"))
                    beacon.IBEACON_UUID = param.toUpperCase(Locale.US);
                else if (TAG.equals("setting_image_id"))
                    setting.SETTING_IMAGE_ID = Integer.valueOf(param);
                else if (TAG.equals("major"))
                    setting.SETTING_MAJOR = param;
                else if (TAG.equals("type"))
                    setting.SETTING_TYPE = param;
                else if (TAG.equals("limit_count"))
                    setting.SETTING_LIMIT_COUNT = param;
                else if (TAG.equals("week"))
                    setting.SETTING_WEEK = param;
                else if (TAG.equals("start_time"))
                    setting.SETTING_START_TIME = param;
                else if (TAG.equals("end_time"))
                    setting.SETTING_END_TIME = param;
                else if (TAG.equals("message"))
                    setting.SETTING_MESSAGE = param;
                else if (TAG.startsWith("ad_"))
                    set_ad(beacon.IBEACON_AD, TAG.substring(3), param);
            } else if (element.equals("dialogs") && DIALOG_LIST.size() > 0) {
                // Dialog leaves already carry the bare names, so they go to set_ad as they are.
                set_ad(DIALOG_LIST.get(DIALOG_LIST.size() - 1), TAG, param);
            }
        } catch (NumberFormatException e) {
            // A non-numeric id keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * The common mapping from bare leaf names to AppBeaconAd setters; every value is passed on as
     * the string received, and a name not listed changes nothing.
     */
    private void set_ad(AppBeaconAd ad, String TAG, String param) {
        if (TAG.equals("id"))
            ad.setAd_ID(param);
        else if (TAG.equals("name"))
            ad.setAd_Name(param);
        else if (TAG.equals("title"))
            ad.setAd_Title(param);
        else if (TAG.equals("content"))
            ad.setAd_Content(param);
        else if (TAG.equals("link_title"))
            ad.setAd_Link_Title(param);
        else if (TAG.equals("link_url"))
            ad.setAd_Link_Url(param);
        else if (TAG.equals("image_id"))
            ad.setAd_Image_ID(param);
        else if (TAG.equals("message_flg"))
            ad.setAd_Message_Flg(param);
        else if (TAG.equals("message"))
            ad.setAd_Message(param);
        else if (TAG.equals("display_flg"))
            ad.setAd_Display_Flg(param);
    }

    /**
     * Both getters return the live lists, which init_param later replaces with new ones rather
     * than clearing.
     */
    public ArrayList<AppBeaconData> getApp_Beacon_Datas() {
        return BEACON_LIST;
    }

    public ArrayList<AppBeaconAd> getApp_Dialog_Datas() {
        return DIALOG_LIST;
    }
}
