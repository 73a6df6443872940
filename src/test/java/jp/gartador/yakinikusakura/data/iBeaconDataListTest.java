/*
 * Parses beacon replies into iBeaconDataList. A beacons block gives one AppBeaconData per
 * resource, each with a setting part and an ad part, and a dialogs block gives AppBeaconAd entries
 * in a separate list. The tests check UUID upper-casing, number parsing and the empty-string
 * defaults of a resource that carries only an id.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iBeaconDataListTest {

    @Test
    public void beaconsCarryUpperCaseUuidSettingAndAd() throws Exception {
        iBeaconDataList list = new iBeaconDataList();
        list.init_param();
        list.Parse("<root><result>1</result><beacons><resource><id>12</id>"
                + "<uuid>b9407f30-f5f8-466e-aff9-25556b57fe6d</uuid><major>1</major><type>stamp</type>"
                + "<setting_image_id>40</setting_image_id><ad_id>x</ad_id><ad_title>ようこそ</ad_title>"
                + "<ad_image_id>4</ad_image_id></resource><resource><id>13</id></resource></beacons></root>");

        // Both resources count, even the one with only an id.
        assertEquals(2, list.getApp_Beacon_Datas().size());
        iBeaconDataList.AppBeaconData beacon = list.getApp_Beacon_Datas().get(0);
        // The lower-case uuid from the XML is expected in upper case.
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", beacon.getiBeacon_Uuid());
        // setting_image_id and type land in the beacon's setting part; ad_title and ad_image_id
        // land in its ad part.
        assertEquals(40, beacon.getiBeacon_Setting().getSetting_Image_ID());
        assertEquals("stamp", beacon.getiBeacon_Setting().getSetting_Type());
        assertEquals("ようこそ", beacon.getiBeacon_Ad().getAd_Title());
        assertEquals(4, beacon.getiBeacon_Ad().getAd_Image_ID());

        iBeaconDataList.AppBeaconData bare = list.getApp_Beacon_Datas().get(1);
        // The second resource has only an id, so its missing uuid and link_url come back as empty
        // strings, not null.
        assertEquals("", bare.getiBeacon_Uuid());
        assertEquals("", bare.getiBeacon_Ad().getAd_Link_Url());
    }

    @Test
    public void dialogsAreReadIntoTheirOwnList() throws Exception {
        iBeaconDataList list = new iBeaconDataList();
        list.init_param();
        list.Parse("<root><dialogs><resource><id>3</id><title>告知</title><link_url>http://127.0.0.1/</link_url>"
                + "<display_flg>1</display_flg></resource></dialogs></root>");

        // A reply with only dialogs leaves the beacon list empty.
        assertEquals(0, list.getApp_Beacon_Datas().size());
        AppBeaconAd ad = list.getApp_Dialog_Datas().get(0);
        assertEquals(3, ad.getAd_ID());
        assertEquals("告知", ad.getAd_Title());
        // display_flg 1 reads as true.
        assertTrue(ad.getAd_Display_Flg());
    }
}
