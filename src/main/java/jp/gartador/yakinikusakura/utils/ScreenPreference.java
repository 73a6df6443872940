/*
 * Keeps app settings and flags across launches in Android SharedPreferences, behind one
 * process-wide instance obtained through getInstance. Every setter writes one key to the
 * "screenmanager_play1" file with commit(), which finishes the disk write before returning, so a
 * getter called right afterwards sees the value. Each getter supplies its own default when the key
 * was never written. The other file, "screenmanager_play", is reached only as a raw
 * SharedPreferences through getmPref.
 */
package jp.gartador.yakinikusakura.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ScreenPreference {
    private String sharedName = "screenmanager_play";
    private String sharedName1 = "screenmanager_play1";
    private SharedPreferences mPref;
    private SharedPreferences sharedPreferences;
    /**
     * Created on the first getInstance call and reused afterwards, so the context passed first
     * decides which app's preference files all later callers share.
     */
    private static ScreenPreference mInstance;
    private Context context;

    public SharedPreferences getmPref() {
        return mPref;
    }

    /**
     * Private so that instances come only from getInstance; MODE_PRIVATE limits both files to this
     * app.
     */
    private ScreenPreference(Context context) {
        mPref = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences(sharedName1, Context.MODE_PRIVATE);
        this.context = context;
    }

    public static ScreenPreference getInstance(Context context) {
        // Later calls ignore their context argument and return the existing instance.
        if (mInstance == null) {
            mInstance = new ScreenPreference(context);
        }
        return mInstance;
    }

    public void setNumberRetry(int number) {
        sharedPreferences.edit().putInt("number_retry", number).commit();
    }

    /**
     * Falls back to 3 until setNumberRetry has stored a value.
     */
    public int getNumberRetry() {
        return sharedPreferences.getInt("number_retry", 3);
    }

    public void setShopListID(String number) {
        sharedPreferences.edit().putString("shop_id", number).commit();
    }

    public String getShopListID() {
        // Returns an empty string, not null, when nothing was saved; the other string getters
        // default to "" as well, except language, the profile fields and the news and coupon ids.
        return sharedPreferences.getString("shop_id", "");
    }

    public void setRetryMessage(String number) {
        sharedPreferences.edit().putString("retry_message", number).commit();
    }

    public String getRetryMessage() {
        return sharedPreferences.getString("retry_message", "");
    }

    public void setVersionServer(String number) {
        sharedPreferences.edit().putString("version_server", number).commit();
    }

    public String getVersionServer() {
        return sharedPreferences.getString("version_server", "");
    }

    public void setVersionApp(String number) {
        sharedPreferences.edit().putString("version_app", number).commit();
    }

    public String getVersionApp() {
        return sharedPreferences.getString("version_app", "");
    }

    public void setLanguage(String language) {
        sharedPreferences.edit().putString("Language", language).commit();
    }

    public String getLanguage() {
        // Defaults to "en"; PalletXMLLoader sends this value as its language request header.
        return sharedPreferences.getString("Language", "en");
    }

    public void setGender(String gender) {
        sharedPreferences.edit().putString("Gender", gender).commit();
    }

    public String getGender() {
        // Gender, age, work and address all default to the string "1", so an unset value reads the
        // same as a stored "1".
        return sharedPreferences.getString("Gender", "1");
    }

    public void setAge(String age) {
        sharedPreferences.edit().putString("Age", age).commit();
    }

    public String getAge() {
        return sharedPreferences.getString("Age", "1");
    }

    public void setWork(String work) {
        sharedPreferences.edit().putString("Work", work).commit();
    }

    public String getWork() {
        return sharedPreferences.getString("Work", "1");
    }

    public void setAddress(String address) {
        sharedPreferences.edit().putString("Address", address).commit();
    }

    public String getAddress() {
        return sharedPreferences.getString("Address", "1");
    }

    public void setURLFolder(String urlTemplate) {
        sharedPreferences.edit().putString("urlFolder", urlTemplate).commit();
    }

    public String getURLFolder() {
        return sharedPreferences.getString("urlFolder", "");
    }

    public void setURLTemplate(String urlTemplate) {
        sharedPreferences.edit().putString("urlTemplate", urlTemplate).commit();
    }

    public String getURLTemplate() {
        return sharedPreferences.getString("urlTemplate", "");
    }

    public void setURLCommon(String urlCommon) {
        sharedPreferences.edit().putString("urlCommon", urlCommon).commit();
    }

    public String getURLCommon() {
        return sharedPreferences.getString("urlCommon", "");
    }

    public void setCheckFolder(boolean isCheckFolder) {
        sharedPreferences.edit().putBoolean("RemoveFolder", isCheckFolder).commit();
    }

    public boolean isCheckFolder() {
        return sharedPreferences.getBoolean("RemoveFolder", false);
    }

    public void setDownloadFinish(boolean downloadFinish) {
        sharedPreferences.edit().putBoolean("FinishDownload", downloadFinish).commit();
    }

    public boolean isDownloadFinish() {
        return sharedPreferences.getBoolean("FinishDownload", false);
    }

    public void setURLTemplate_Common(String urlTemplate_Common) {
        sharedPreferences.edit().putString("urlTemplateCommon", urlTemplate_Common).commit();
    }

    public String getURLTemplate_Common() {
        return sharedPreferences.getString("urlTemplateCommon", "");
    }

    public void setURLCommon_Common(String urlCommon_Common) {
        sharedPreferences.edit().putString("urlCommonCommon", urlCommon_Common).commit();
    }

    public String getURLCommon_Common() {
        return sharedPreferences.getString("urlCommonCommon", "");
    }

    public void setTheme_id(String theme_id) {
        sharedPreferences.edit().putString("ThemeID", theme_id).commit();
    }

    public String getTheme_id() {
        return sharedPreferences.getString("ThemeID", "");
    }

    public void setTheme_Color(String theme_color) {
        sharedPreferences.edit().putString("ThemeColor", theme_color).commit();
    }

    public String getTheme_Color() {
        return sharedPreferences.getString("ThemeColor", "");
    }

    /**
     * Writes the same "DownloadSuccess" key as setRegistShopSuccess, so both flags are one stored
     * value: setting either changes what isDownloadCommonSuccess and isRegistShopSuccess return.
     */
    public void setDownloadCommonSuccess(boolean isSuccess) {
        sharedPreferences.edit().putBoolean("DownloadSuccess", isSuccess).commit();
    }

    public boolean isDownloadCommonSuccess() {
        return sharedPreferences.getBoolean("DownloadSuccess", false);
    }

    public void setTimeApp(long time) {
        sharedPreferences.edit().putLong("TimeApp", time).commit();
    }

    public long getTimeApp() {
        // Returns 1, not 0, when no time has been stored.
        return sharedPreferences.getLong("TimeApp", 1);
    }

    /**
     * Shares its key with setDownloadCommonSuccess.
     */
    public void setRegistShopSuccess(boolean isSuccess) {
        sharedPreferences.edit().putBoolean("DownloadSuccess", isSuccess).commit();
    }

    public boolean isRegistShopSuccess() {
        return sharedPreferences.getBoolean("DownloadSuccess", false);
    }

    public void setStartActivity(boolean isSuccess) {
        sharedPreferences.edit().putBoolean("StartActivitySuccess", isSuccess).commit();
    }

    public boolean isStartActivity() {
        return sharedPreferences.getBoolean("StartActivitySuccess", false);
    }

    public void setNewsID(String NewsID) {
        sharedPreferences.edit().putString("NewsID", NewsID).commit();
    }

    public String getNewsID() {
        // The default is the four-letter string "null", not a null reference, so callers must test
        // it with equals("null"); getCouponID behaves the same way.
        return sharedPreferences.getString("NewsID", "null");
    }

    public void setCouponID(String CouponID) {
        sharedPreferences.edit().putString("CouponID", CouponID).commit();
    }

    public String getCouponID() {
        return sharedPreferences.getString("CouponID", "null");
    }

    public void setPageID(int PageID) {
        sharedPreferences.edit().putInt("PageID", PageID).commit();
    }

    public int getPageID() {
        // Returns 0 until setPageID has run.
        return sharedPreferences.getInt("PageID", 0);
    }

}
