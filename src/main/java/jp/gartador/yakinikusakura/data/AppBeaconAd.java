/*
 * Holds one advertisement record whose values all arrive as strings and are converted on entry:
 * numeric setters parse with Integer.valueOf, and flag setters turn "1" into true. String fields
 * start as "", so an unset field reads as empty rather than null.
 */
package jp.gartador.yakinikusakura.data;

public class AppBeaconAd {

    private int AD_ID;
    private String AD_NAME = "";
    private String AD_TITLE = "";
    private String AD_CONTENT = "";
    private String AD_LINK_TITLE = "";
    private String AD_LINK_URL = "";
    private int AD_IMAGE_ID;
    private boolean AD_MESSAGE_FLG = false;
    private String AD_MESSAGE = "";
    private boolean AD_DISPLAY_FLG = false;

    public int getAd_ID() {
        return AD_ID;
    }

    /**
     * Throws NumberFormatException for null or non-numeric text such as "12a", and the field then
     * keeps its earlier value.
     */
    public void setAd_ID(String AD_ID) {
        this.AD_ID = Integer.valueOf(AD_ID);
    }

    public String getAd_Name() {
        return AD_NAME;
    }

    public void setAd_Name(String AD_NAME) {
        this.AD_NAME = AD_NAME;
    }

    public String getAd_Title() {
        return AD_TITLE;
    }

    public void setAd_Title(String AD_TITLE) {
        this.AD_TITLE = AD_TITLE;
    }

    public String getAd_Content() {
        return AD_CONTENT;
    }

    public void setAd_Content(String AD_CONTENT) {
        this.AD_CONTENT = AD_CONTENT;
    }

    public String getAd_Link_Title() {
        return AD_LINK_TITLE;
    }

    public void setAd_Link_Title(String AD_LINK_TITLE) {
        this.AD_LINK_TITLE = AD_LINK_TITLE;
    }

    public String getAd_Link_Url() {
        return AD_LINK_URL;
    }

    public void setAd_Link_Url(String AD_LINK_URL) {
        this.AD_LINK_URL = AD_LINK_URL;
    }

    public int getAd_Image_ID() {
        return AD_IMAGE_ID;
    }

    /**
     * Follows the same parsing rule as setAd_ID: "7" stores 7, and non-numeric input throws and
     * leaves the field unchanged.
     */
    public void setAd_Image_ID(String AD_IMAGE_ID) {
        this.AD_IMAGE_ID = Integer.valueOf(AD_IMAGE_ID);
    }

    public boolean getAd_Message_Flg() {
        return AD_MESSAGE_FLG;
    }

    public void setAd_Message_Flg(String AD_MESSAGE_FLG) {
        // equals is called on the argument, so a null throws NullPointerException; "1" gives true,
        // while "0", "true" or "" give false.
        if (AD_MESSAGE_FLG.equals("1")) {
            this.AD_MESSAGE_FLG = true;
        } else {
            this.AD_MESSAGE_FLG = false;
        }
    }

    public String getAd_Message() {
        return AD_MESSAGE;
    }

    public void setAd_Message(String AD_MESSAGE) {
        this.AD_MESSAGE = AD_MESSAGE;
    }

    public boolean getAd_Display_Flg() {
        return AD_DISPLAY_FLG;
    }

    public void setAd_Display_Flg(String AD_DISPLAY_FLG) {
        //ステータスの有効無効フラグは無いので、待ち受けには常に表示とする
        if (AD_DISPLAY_FLG.equals("1")) {
            this.AD_DISPLAY_FLG = true;
        } else {
            this.AD_DISPLAY_FLG = true;
        }
    }
}
