/*
 * Parses a list of reservations into ReserveData records, then can drop same-day duplicates and
 * sort them by date. Each root element opens a new record that becomes active_data, and set_param
 * fills its id, comment, author and dates. The date and the start and end times wait in tmp_*
 * fields, because a full start or end timestamp needs both; end_param_set joins them when the root
 * closes. Every date is reformatted into a pattern chosen from the default locale before being
 * stored through CommonMethod.create_date. init_param must run before parsing, because the list
 * starts as null.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.xml.XMLParser;

public class ReserveDataList extends XMLParser{
	private String TAG = "ReserveData";
	// 予約リスト
	private ArrayList<ReserveData>	RESERVE_DATAS = null;
	/**
	 * set_param writes only to this record, so field tags are expected after the first root
	 * element has started.
	 */
	private ReserveData active_data;
	/**
	 * The date and times of the current record are kept here until end_param_set combines them; ""
	 * means not seen yet.
	 */
	private String tmp_date = "";
	private String tmp_start = "";
	private String tmp_end = "";

	/**
	 * Clearing before replacing also empties any list an earlier getReserve_Data call handed out,
	 * since that call returns this same list object.
	 */
	public void init_param() {
		if(RESERVE_DATAS != null && RESERVE_DATAS.size() != 0){
			RESERVE_DATAS.clear();
		}
		RESERVE_DATAS = new ArrayList<ReserveDataList.ReserveData>();
	}

	@Override
	protected void start_param_set(String element) {
		// There is one root element per reservation: a fresh record is appended and made active,
		// so later tags fill the newest entry.
		if(element.equals("root")){
			RESERVE_DATAS.add(new ReserveData());
			active_data = RESERVE_DATAS.get(RESERVE_DATAS.size()-1);
		}
	}

	protected void end_param_set(String element){
		if(element.equals("root")){
			// Runs only when a start time was seen; the date and the time are joined with a space
			// and must match yyyy-MM-dd HH:mm:ss to parse.
			if( (tmp_start != null) && (!tmp_start.equals("")) ){
				String reserve_date_start = tmp_date + " " + tmp_start;
				char date_lang[] = { 'j', 'a'			// ja
				};
				// DateFormatを生成
				SimpleDateFormat sdf_original = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// string型から、Date型への変換
				Date d = null;
				try {
					d = sdf_original.parse(reserve_date_start);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// DateFormatを生成
				SimpleDateFormat sdf = null;
				// The output pattern follows the default locale string: one containing "ja" or
				// exactly "zh_TW" keeps year-month-day, one containing "th" or "vi" uses
				// day-month-year, and any other uses month-day-year. Matching is by substring, so
				// any locale string containing those letters takes that branch.
				if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
					sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				else
					sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
				// Date型から、string型への変換
				reserve_date_start = sdf.format(d);
				
				// The same locale test picks the pattern handed to CommonMethod.create_date, so
				// each branch here must use the pattern its string was formatted with above.
				if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
					active_data.RESERVE_DATE_START = CommonMethod.create_date(reserve_date_start, "yyyy-MM-dd HH:mm:ss");
				else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
					active_data.RESERVE_DATE_START = CommonMethod.create_date(reserve_date_start, "dd-MM-yyyy HH:mm:ss");
				else
					active_data.RESERVE_DATE_START = CommonMethod.create_date(reserve_date_start, "MM-dd-yyyy HH:mm:ss");
				
				tmp_start = "";
			}
			
			// The end time is optional; when it is absent, RESERVE_DATE_END stays null.
			if((tmp_end != null) && (!tmp_end.equals(""))){
				String reserve_date_end = tmp_date + " " + tmp_end;
				char date_lang[] = { 'j', 'a'			// ja
				};
				// DateFormatを生成
				SimpleDateFormat sdf_original = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// string型から、Date型への変換
				Date d = null;
				try {
					d = sdf_original.parse(reserve_date_end);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// DateFormatを生成
				SimpleDateFormat sdf = null;
				if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
					sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				else
					sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
				// Date型から、string型への変換
				reserve_date_end = sdf.format(d);
				
				if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
					active_data.RESERVE_DATE_END = CommonMethod.create_date(reserve_date_end, "yyyy-MM-dd HH:mm:ss");
				else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
					active_data.RESERVE_DATE_END = CommonMethod.create_date(reserve_date_end, "dd-MM-yyyy HH:mm:ss");
				else
					active_data.RESERVE_DATE_END = CommonMethod.create_date(reserve_date_end, "MM-dd-yyyy HH:mm:ss");
				
				tmp_end = "";
			}
			// The date is reset only after both timestamps are built, since each one needs it.
			tmp_date = "";
		}
	}

	@Override
	protected void set_param(String element, String TAG, String param) {
		if(TAG.equals("id")){
			active_data.RESERVE_ID = Integer.valueOf(param);
		}else if(TAG.equals("content")){
			active_data.RESERVE_COMMENT = param;
		}else if(TAG.equals("author")){
			active_data.RESERVE_TYPE = param;
		}else if(TAG.equals("reserve_date")){
			// The raw value is kept for end_param_set; the reformatting below produces only the
			// day-level RESERVE_DATE.
			tmp_date = param;
			
			char date_lang[] = { 'j', 'a'			// ja
			};
			// DateFormatを生成
			SimpleDateFormat sdf_original = new SimpleDateFormat("yyyy-MM-dd");
			// string型から、Date型への変換
			Date d = null;
			try {
				d = sdf_original.parse(param);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// DateFormatを生成
			SimpleDateFormat sdf = null;
			if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
				sdf = new SimpleDateFormat("dd-MM-yyyy");
			else
				sdf = new SimpleDateFormat("MM-dd-yyyy");
			// Date型から、string型への変換
			String str = sdf.format(d);
			
			if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
				active_data.RESERVE_DATE = CommonMethod.create_date(str, "yyyy-MM-dd");
			else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
				active_data.RESERVE_DATE = CommonMethod.create_date(str, "dd-MM-yyyy");
			else
				active_data.RESERVE_DATE = CommonMethod.create_date(str, "MM-dd-yyyy");
		}else if(TAG.equals("reserve_time_start")){
			// The time is only stored here and combined when the root closes, so the date and time
			// tags may come in either order within a reservation.
			tmp_start = param;
		}else if(TAG.equals("reserve_time_end")){
			tmp_end = param;
		}else if(TAG.equals("modified")){
			// modified already holds a full timestamp, so it is reformatted at once instead of
			// waiting for the end of the record.
			char date_lang[] = { 'j', 'a'			// ja
			};
			
			// DateFormatを生成
			SimpleDateFormat sdf_original = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// string型から、Date型への変換
			Date d = null;
			try {
				d = sdf_original.parse(param);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// DateFormatを生成
			SimpleDateFormat sdf = null;
			if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
				sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			else
				sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			// Date型から、string型への変換
			String reserve_date_mod = sdf.format(d);
			
			if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
				active_data.RESERVE_MODIFI = CommonMethod.create_date(reserve_date_mod, "yyyy-MM-dd HH:mm:ss");
			else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
				active_data.RESERVE_MODIFI = CommonMethod.create_date(reserve_date_mod, "dd-MM-yyyy HH:mm:ss");
			else
				active_data.RESERVE_MODIFI = CommonMethod.create_date(reserve_date_mod, "MM-dd-yyyy HH:mm:ss");
		}
	}
	
	/**
	 * Returns the live list, so later remove_duplicate or do_reserve_sort calls change what the
	 * caller sees.
	 */
	public ArrayList<ReserveData> getReserve_Data(){
		return RESERVE_DATAS;
	}
	
	/**
	 * Keeps one reservation per calendar day, the one with the later modified time; a tie keeps
	 * the later entry in list order. Only neighbouring entries are compared, so the list must be
	 * sorted by date first (do_reserve_sort) for all same-day entries to meet.
	 */
	public void remove_duplicate(){
		// 削除対象用配列作成
		ArrayList<ReserveData> tmp = null;
		SimpleDateFormat sdf = null;
		// Iterates over a copy so entries can be removed from RESERVE_DATAS inside the loop
		// without breaking the iteration.
		tmp = new ArrayList<ReserveData>(RESERVE_DATAS);
		
		ReserveData pre_reserve = null;
		
		char date_lang[] = { 'j', 'a'			// ja
		};
		// Days are compared as strings in the locale pattern, so two records on the same day but
		// at different times still match.
		if( Locale.getDefault().toString().contains(String.valueOf(date_lang)) || Locale.getDefault().toString().equals("zh_TW") )
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		else if( Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") )
			sdf = new SimpleDateFormat("dd-MM-yyyy");
		else
			sdf = new SimpleDateFormat("MM-dd-yyyy");
		
		// 同じ日付の予約は更新日時が新しい方を残す
		for(ReserveData reserve: tmp){
			if(pre_reserve != null){
				String pre = sdf.format(pre_reserve.RESERVE_DATE);
				String date = sdf.format(reserve.RESERVE_DATE);
				if(pre.equals(date)){
					Log.v(TAG, pre_reserve.RESERVE_MODIFI.toLocaleString());
					Log.v(TAG, reserve.RESERVE_MODIFI.toLocaleString());
					// pre_reserve always points at the survivor so far, so a run of three same-day
					// records is reduced to the one with the latest modified time.
					if(pre_reserve.RESERVE_MODIFI.getTime() > reserve.RESERVE_MODIFI.getTime()){
						RESERVE_DATAS.remove(reserve);
					}else{
						RESERVE_DATAS.remove(pre_reserve);
						pre_reserve = reserve;
					}
				}else{
					pre_reserve = reserve;
				}
			}else{
				pre_reserve = reserve;
			}
		}
	}
	
	/**
	 * Lists with zero or one entry are left as they are.
	 */
	public void do_reserve_sort(){
		if(RESERVE_DATAS.size() > 1)
		{
			ReserveComparator bvc = new ReserveComparator(RESERVE_DATAS);
			Collections.sort(RESERVE_DATAS, bvc);
		}
	}
	
	/**
	 * Holds one reservation; the enclosing parser writes its fields directly, and callers get only
	 * getters.
	 */
	public class ReserveData {
		private int RESERVE_ID;
		private Date RESERVE_DATE = null;
		private Date RESERVE_DATE_START = null;
		private Date RESERVE_DATE_END = null;
		private Date RESERVE_MODIFI = null;
		private String RESERVE_COMMENT = "";
		private boolean RESERVE_DELETE = false;
		private String RESERVE_TYPE = "";
		
		/**
		 * @brief ID取得
		 * @return 予約ID
		 */
		public int getResreve_ID(){
			return RESERVE_ID;
		}
		
		/**
		 * @brief 予約日取得
		 * @return 予約日
		 */
		public Date getResreve_Date(){
			return RESERVE_DATE;
		}
		
		/**
		 * @brief 開始日時取得
		 * @return 開始日時
		 */
		public Date getReserve_Date_Start(){
			return RESERVE_DATE_START;
		}
		
		/**
		 * @brief 終了日時取得
		 * @return 終了日時
		 */
		public Date getReserve_Date_End(){
			return RESERVE_DATE_END;
		}
		
		/**
		 * @brief コメント取得
		 * @return コメント
		 */
		public String getReserve_Comment(){
			return RESERVE_COMMENT;
		}
		
		/**
		 * @brief 削除フラグ取得
		 * @return 削除フラグ
		 */
		public boolean getReserve_Delete(){
			return RESERVE_DELETE;
		}
		
		/**
		 * @brief 種別取得
		 * @return 種別
		 */
		public String getReserve_Type(){
			return RESERVE_TYPE;
		}
	}
	
	
	/**
	 * 
	 * @brief 予約の並び替え用比較クラス
	 */
	class ReserveComparator implements Comparator<ReserveData> {
		ArrayList<ReserveData> base;
		public ReserveComparator(ArrayList<ReserveData> menus) {
			this.base = menus;
		}

		@Override
		public int compare(ReserveData a, ReserveData b) {
			// Orders by RESERVE_DATE ascending: when a is earlier the result is -1, otherwise 1.
			long dis = a.RESERVE_DATE.getTime() - b.RESERVE_DATE.getTime();
			return (dis < 0 ) ? -1 : 1;
		}
	}
	
	/**
	 * Debug dump of every record; the end date is logged only when it is set.
	 */
	public void printAll() {
		
		for(ReserveData reserve :RESERVE_DATAS){
			
			Log.d(TAG, "RESERVE_ID " + reserve.RESERVE_ID);
			Log.d(TAG, "RESERVE_DATE " + reserve.RESERVE_DATE.toString());
			Log.d(TAG, "RESERVE_DATE_START " + reserve.RESERVE_DATE_START.toString());
			
			if(reserve.RESERVE_DATE_END != null){
				Log.d(TAG, "RESERVE_DATE_END " + reserve.RESERVE_DATE_END.toString());
			}
			Log.d(TAG, "RESERVE_COMMENT " + reserve.RESERVE_COMMENT);
			Log.d(TAG, "RESERVE_COMMENT " + reserve.RESERVE_DELETE);
			Log.d(TAG, "RESERVE_COMMENT " + reserve.RESERVE_TYPE);
		}
	}
}
