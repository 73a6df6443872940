/*
 * Builds a list of timeline entries from XML through the XMLParser callbacks: each "root" element
 * starts a new entry, and the following field callbacks fill that entry. After parsing,
 * remove_timeline can drop entries whose first image id is -1. do_timeline_sort then swaps any
 * stored install message for a fresh entry dated from the app's first install time, and sorts so
 * that entry comes first and the rest follow by date. init_param resets the list between parses,
 * and getTimeline_Data hands out the list object itself.
 */
package jp.gartador.yakinikusakura.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.xml.XMLParser;

public class TimeLineDataList extends XMLParser {
    private final String TAG = "TimeLineDataList";
    // Puts the install entry first, the rest in ascending date order
    class TimeLineComparator implements Comparator<TimeLineData> {
        ArrayList<TimeLineData> base;
        public TimeLineComparator(ArrayList<TimeLineData> menus) {

            base = menus;
        }

        /**
         * An entry carrying the install title comes before one that does not; otherwise dates are
         * compared, and equal dates give 0.
         */
        public int compare(TimeLineData s, TimeLineData t) {
            int res;
            String title = "";
            // With no context the title stays empty, so in that case entries with an empty comment
            // are the ones treated as the install entry.
            if(context != null){
                title = context.getResources().getString(R.string.timeline_install_txt);
            }

            // Each entry must have a non-null comment, because equals is called on it; the install
            // entry built in set_first_timeline carries exactly this resource string.
            boolean s_first = s.TIMELINE_COMMENT.equals(title);
            boolean t_first = t.TIMELINE_COMMENT.equals(title);
            if(s_first != t_first){
                res = s_first ? -1 : 1;
            }else{
                // Both dates must be non-null. Collections.sort is stable, so entries with equal
                // dates keep their parsed order.
                res = s.TIMELINE_DATE.compareTo(t.TIMELINE_DATE);
            }

            return res;
        }
    }
    /**
     * One parsed timeline record; fields are set only by the enclosing parser, and int fields left
     * unset read as 0.
     */
    public class TimeLineData
    {
        private int    TIMELINE_ID;
        private String TIMELINE_COMMENT;
        private Date   TIMELINE_DATE;
        private int    TIMELINE_IMAGE00_ID;
        private int    TIMELINE_IMAGE01_ID;
        private int    TIMELINE_IMAGE02_ID;
        private int    TIMELINE_IMAGE03_ID;
        private String TIMELINE_TYPE;

        public int getTimeLine_ID(){
            return this.TIMELINE_ID;
        }
        public String getTimeLine_Comment(){
            return this.TIMELINE_COMMENT;
        }
        public Date getTimeLine_Date(){
            return this.TIMELINE_DATE;
        }
        public int getTimeLine_Image00_ID(){
            return this.TIMELINE_IMAGE00_ID;
        }
        public int getTimeLine_Image01_ID(){
            return this.TIMELINE_IMAGE01_ID;
        }
        public int getTimeLine_Image02_ID(){
            return this.TIMELINE_IMAGE02_ID;
        }
        public int getTimeLine_Image03_ID(){
            return this.TIMELINE_IMAGE03_ID;
        }
        public String getTimeLIne_Type(){
            return this.TIMELINE_TYPE;
        }
    }
    /**
     * Replaced by a new list in init_param, remove_timeline and on a null check in
     * do_timeline_sort, so a reference taken earlier from getTimeline_Data stops tracking later
     * changes.
     */
    private ArrayList<TimeLineData> TIMELINE_DATAS = new ArrayList<TimeLineData>();

    /**
     * The entry that set_param writes into; it is null until the first "root" element has been
     * seen.
     */
    private TimeLineData active_data;

    private Context context;

    public TimeLineDataList(Context ctx)
    {
        context = ctx;
    }

    public void init_param() {
        if(TIMELINE_DATAS != null && TIMELINE_DATAS.size() != 0){
            TIMELINE_DATAS.clear();
        }
        TIMELINE_DATAS = new ArrayList<TimeLineData>();
    }

    @Override
    protected void start_param_set(String localName) {
        if (localName.equals("root")) {

            // Appending before setting active_data keeps the list in document order, one entry per
            // "root" element.
            TIMELINE_DATAS.add(new TimeLineData());
            active_data = TIMELINE_DATAS.get(TIMELINE_DATAS.size()-1);
        }
    }

    protected void end_param_set() {
    }

    @Override
    protected void set_param(String localName, String TAG, String chars)
    {
        // A tag or text that is null is skipped, so the entry keeps its default value for that
        // field.
        if((TAG != null && chars != null)) {
            if(TAG.equals("id")){
                // Integer.valueOf throws NumberFormatException on text that is not a whole number,
                // and the same holds for the image id tags below.
                active_data.TIMELINE_ID = Integer.valueOf( chars );
            }
            else if(TAG.equals("content")){
                active_data.TIMELINE_COMMENT = chars;
            }
            else if(TAG.equals("author")){
                active_data.TIMELINE_TYPE = chars;
            }
            else if(TAG.equals("reserve_date")){
                Date dt = null;

                // The feed's date is parsed as year-month-day with the device's default locale.
                SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
                try {
                    dt = sdf.parse(chars);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The locale is matched on its string form: "ja" or "th" or "vi" anywhere in it
                // (such as ja_JP), while zh_TW must match exactly. Any other locale falls back to
                // month-day-year.
                if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                }else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                    sdf = new SimpleDateFormat("dd-MM-yyyy");
                }else{
                    sdf = new SimpleDateFormat("MM-dd-yyyy");
                }

                // The parsed date is written out in the locale's order, for example day-month-year
                // for th_TH. It is then read back with the same pattern below, so the format and
                // parse patterns in both branch sets must stay paired.
                String date2 = sdf.format(dt);

                if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
                    active_data.TIMELINE_DATE = CommonMethod.create_date(date2 , "yyyy-MM-dd");
                }else if(Locale.getDefault().toString().contains("th") ||  Locale.getDefault().toString().contains("vi")){
                    active_data.TIMELINE_DATE = CommonMethod.create_date(date2 , "dd-MM-yyyy");
                }else{
                    active_data.TIMELINE_DATE = CommonMethod.create_date(date2 , "MM-dd-yyyy");
                }

            }
            else if(TAG.equals("image1_id")){
                active_data.TIMELINE_IMAGE00_ID = Integer.valueOf( chars );
            }
            else if(TAG.equals("image2_id")){
                active_data.TIMELINE_IMAGE01_ID = Integer.valueOf( chars );
            }
            else if(TAG.equals("image3_id")){
                active_data.TIMELINE_IMAGE02_ID = Integer.valueOf( chars );
            }
            else if(TAG.equals("image4_id")){
                active_data.TIMELINE_IMAGE03_ID = Integer.valueOf( chars );
            }
        }
    }

    public void remove_timeline(){
        ArrayList<TimeLineData> tmp = new ArrayList<>();

        for (TimeLineData timeline_data : TIMELINE_DATAS) {
            // Only an explicit -1 removes an entry; entries with no image1_id tag keep the default
            // 0 and stay.
            if (timeline_data.TIMELINE_IMAGE00_ID != -1) {
                tmp.add(timeline_data);
            }
        }
        TIMELINE_DATAS.clear();
        TIMELINE_DATAS = tmp;

    }

    public void do_timeline_sort(){
        if (TIMELINE_DATAS == null){
            TIMELINE_DATAS = new ArrayList<TimeLineData>();
        }
        // This runs before the size check, so even an empty list gets the install entry; the sort
        // then moves that entry to the front.
        set_first_timeline();

        if(TIMELINE_DATAS.size() > 1) {
            TimeLineComparator comaparator = new TimeLineComparator(TIMELINE_DATAS);
            Collections.sort(TIMELINE_DATAS, comaparator);
        }
    }

    private void set_first_timeline(){

        // This resource string becomes the new entry's comment, which is what TimeLineComparator
        // looks for to put it first.
        String title = "";
        if(context != null){
            title = context.getResources().getString(R.string.timeline_install_txt);
        }

        boolean isFirst = false;
        for (TimeLineData timeline_data : TIMELINE_DATAS) {

            // The comment is compared against five fixed localized install messages, so a stored
            // install entry in any of these languages is dropped before a new one is added.
            if(timeline_data.TIMELINE_COMMENT.equals("インストールありがとうございました。タイムラインの使い方についてはこちら")
                    || timeline_data.TIMELINE_COMMENT.equals("Thank you for installation. Click here for the detail on how to use the Timeline")
                    || timeline_data.TIMELINE_COMMENT.equals("Cảm ơn đã cài đặt. Cách sử dụng Timeline tham khảo tại đây.")
                    || timeline_data.TIMELINE_COMMENT.equals("感謝安裝。你能點擊這裡看時間線的用法")
                    || timeline_data.TIMELINE_COMMENT.equals("ขอบคุณสำหรับการติดตั้ง!\nกดที่นี่เพื่อดูวิธีการใช้ไทม์ไลน์")
                    ){
                TIMELINE_DATAS.remove(timeline_data);
                // Only the first match is removed, and the loop stops right after the removal so
                // the for-each iterator is never advanced over a changed list.
                break;
            }
        }

        if(!isFirst) {

            PackageInfo packageInfo = null;
            try {
                // GET_META_DATA is requested, but only firstInstallTime is read from the result.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            TimeLineData timeline_data = new TimeLineData();
            timeline_data.TIMELINE_ID = 0;
            // firstInstallTime is in epoch milliseconds, which is the unit the Date constructor
            // takes.
            timeline_data.TIMELINE_DATE = new Date(packageInfo.firstInstallTime);
            timeline_data.TIMELINE_COMMENT = title;
            timeline_data.TIMELINE_IMAGE00_ID = 0;
            timeline_data.TIMELINE_IMAGE01_ID = 0;
            timeline_data.TIMELINE_IMAGE02_ID = 0;
            timeline_data.TIMELINE_IMAGE03_ID = 0;
            timeline_data.TIMELINE_TYPE = "user";

            TIMELINE_DATAS.add(timeline_data);
        }
    }

    /**
     * Callers get the internal list itself, so their edits change this object's data.
     */
    public ArrayList<TimeLineData> getTimeline_Data() {
        return TIMELINE_DATAS;
    }

    public void printAll() {
        for (TimeLineData timeline_data : TIMELINE_DATAS){
            Log.d(TAG, "TIMELINE_ID " + String.valueOf(timeline_data.TIMELINE_ID));
            Log.d(TAG, "TIMELINE_COMMENT " + timeline_data.TIMELINE_COMMENT);
            // Each entry needs a non-null date here, since toString is called on it.
            Log.d(TAG, "TIMELINE_DATE " + timeline_data.TIMELINE_DATE.toString());
            Log.d(TAG, "TIMELINE_IMAGE00_ID " + String.valueOf(timeline_data.TIMELINE_IMAGE00_ID));
            Log.d(TAG, "TIMELINE_IMAGE01_ID " + String.valueOf(timeline_data.TIMELINE_IMAGE01_ID));
            Log.d(TAG, "TIMELINE_IMAGE02_ID " + String.valueOf(timeline_data.TIMELINE_IMAGE02_ID));
            Log.d(TAG, "TIMELINE_IMAGE03_ID " + String.valueOf(timeline_data.TIMELINE_IMAGE03_ID));
            Log.d(TAG, "TIMELINE_TYPE " + timeline_data.TIMELINE_TYPE);
        }
    }
}
