/*
 * Collects stamp-card settings and per-entry records from XML through the overridden XMLParser
 * hooks, and turns a card's sheet layout string into a slot count and an image asset path. Each
 * start_param_set call appends an empty StampDataClass, and set_param then writes the author and a
 * formatted creation time into the most recently appended one. Card-level tags fill STAMP_TYPE,
 * STAMP_EXPLAIN and the STAMP_RANK_DATA map. The rank lookups (set_use_stamp, get_stamp_type,
 * get_stamp_sheet, get_stamp_explain) all read those shared fields, so they give rank-specific
 * answers only after the rank tags have been parsed. init_param and init_base_param reset the
 * record lists and the rank map respectively.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.xml.XMLParser;

public class StampData extends XMLParser {
	private String TAG = "StampData";

	/**
	 * Sheet layout string for the regular card, such as "5×5". It is compared as an exact string
	 * that uses the multiplication sign, so "5x5" with a Latin x matches none of the named
	 * layouts.
	 */
	private String STAMP_TYPE;					// スタンプタイプ(紙サイズ)
	/**
	 * Receives every author value in parse order, even one seen before any record exists, so its
	 * size can differ from STAMP_DATA's.
	 */
	private ArrayList<String> STAMP_DAT_LIST = new ArrayList<String>();	// スタンプデータ文字列リスト
	private ArrayList<StampDataClass> STAMP_DATA = new ArrayList<StampDataClass>();	// スタンプデータリスト
	private String STAMP_EXPLAIN = "";			// スタンプタイプ説明文

	/**
	 * Keys are BRONZE_, SILVER_, GOLD_ and PLATINUM_ followed by COUNT, EXPLAIN or SHEET. Values
	 * are the raw tag text.
	 */
	private HashMap<String,String> STAMP_RANK_DATA = new HashMap<String,String>();	// スタンプランクデータ
	
	/**
	 * Slot count kept as a string and set only by set_use_stamp. It is null until that method
	 * first assigns it.
	 */
	private String STAMP_USE;					// 使用するスロット数
	enum STAMP_TYPE{
		STAMP_NORMAL,
		STAMP_INSTALL,
		STAMP_INTRODUCE,
		STAMP_INVITE_USER,
	};
	
	// パラメーター初期化処理
	public void init_param(){
		// Resets the per-record state before a new parse. STAMP_TYPE, STAMP_EXPLAIN and STAMP_USE
		// are not touched and keep values from an earlier parse.
		if( STAMP_DAT_LIST.size() != 0 )
			STAMP_DAT_LIST.clear();
		STAMP_DAT_LIST = new ArrayList<String>();
		
		if( STAMP_DATA.size() != 0 )
			STAMP_DATA.clear();
		STAMP_DATA = new ArrayList<StampDataClass>();
	}
	
	// パラメーター初期化処理
	public void init_base_param(){
		// Drops all rank entries so a card without rank tags does not inherit another card's
		// sheets. Rank lookups then return null from the map.
		if( this.STAMP_RANK_DATA != null ){
			this.STAMP_RANK_DATA.clear();
			this.STAMP_RANK_DATA = null;
		}
		this.STAMP_RANK_DATA = new HashMap<String,String>();	// スタンプランクデータ
	}
	
	@Override
	protected void start_param_set(String node) {
		// Each record starts empty, and set_param always writes into the last one added.
		STAMP_DATA.add( new StampDataClass() );
	}

	protected void end_param_set() {
	}
	
	@Override
	protected void set_param(String n, String startTag, String param) {
		StampDataClass sdc = null;
		// Tags that arrive before any record was started leave sdc null. Record fields are then
		// skipped, but card-level tags still apply.
		if( STAMP_DATA.size() > 0 ){
			sdc = STAMP_DATA.get( STAMP_DATA.size()-1 );
		}
		if (startTag.equals("author")) {
			STAMP_DAT_LIST.add(param);
			if( sdc != null ){
				sdc.STAMP_AUTHOR = param;
			}
		}else if (startTag.equals("created")) {
			if( sdc != null ){

				// Incoming text must match this pattern. Anything else makes parse throw, and the
				// method returns with the record's created value still null.
				SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				Date dt = null;
				try {
					dt = dataformat.parse(param);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 解析できない日付は表示用に変換しない
				if( dt == null ){
					return;
				}
				// Localeからそれぞれの国で年月日形式を取得
				if ((Locale.getDefault().toString().contains("ja"))
					|| (Locale.getDefault().toString().equals("zh_TW")))
				{
					dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				else if ((Locale.getDefault().toString().contains("th")) || (Locale.getDefault().toString().contains("vi")))
				{
					dataformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				}
				else
				{
					dataformat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
				}
				
				// Reformats the date into the locale's field order, then reads it back with the
				// same pattern through CommonMethod.create_date. A null from that call leaves
				// STAMP_CREATED unset.
				String str = dataformat.format(dt);
				Date nd;
				if ((Locale.getDefault().toString().contains("ja")) || (Locale.getDefault().toString().equals("zh_TW")))
				{
					nd = CommonMethod.create_date(str, "yyyy-MM-dd HH:mm:ss");
				}
				else if ((Locale.getDefault().toString().contains("th")) || (Locale.getDefault().toString().contains("vi")))
				{
					nd = CommonMethod.create_date(str, "dd-MM-yyyy HH:mm:ss");
				}
				else
				{
					nd = CommonMethod.create_date(str, "MM-dd-yyyy HH:mm:ss");
				}
				
				// Only month and day are kept. Month 3 day 7 is stored as "03/07", or as "07/03"
				// when the locale string contains "th". A "vi" locale uses dd-MM above but gets
				// MM/dd here.
				if( nd != null ){
					if (Locale.getDefault().toString().contains("th"))
					{
						dataformat = new SimpleDateFormat("dd/MM");
					}
					else 
					{
						dataformat = new SimpleDateFormat("MM/dd");
					}
					sdc.STAMP_CREATED = dataformat.format(nd);
				}
			}
		}
		else if (startTag.equals("stamp")) {
		    // The regular sheet type arrives here, and the slot count is computed from it right
		    // away with rank "REGULAR", which matches no named rank.
		    STAMP_TYPE = param;
		    // ここに来るときは通常スタンプの設定
		    set_use_stamp();
		}
		else if (startTag.equals("stamp_explain")) {
		    STAMP_EXPLAIN = param;
		}
		else if (startTag.equals("stamp_bronze")) {
			// Rank tags go into STAMP_RANK_DATA as raw text. The lookups in this class read only
			// the SHEET and EXPLAIN keys.
			STAMP_RANK_DATA.put("BRONZE_COUNT", param);
		}
		else if (startTag.equals("stamp_bronze_explain")) {
			STAMP_RANK_DATA.put("BRONZE_EXPLAIN", param);
		}
		else if (startTag.equals("stamp_bronze_seet")) {
			STAMP_RANK_DATA.put("BRONZE_SHEET", param);
		}
		else if (startTag.equals("stamp_silver")) {
			STAMP_RANK_DATA.put("SILVER_COUNT", param);
		}
		else if (startTag.equals("stamp_silver_explain")) {
			STAMP_RANK_DATA.put("SILVER_EXPLAIN", param);
		}
		else if (startTag.equals("stamp_silver_seet")) {
			STAMP_RANK_DATA.put("SILVER_SHEET", param);
		}
		else if (startTag.equals("stamp_gold")) {
			STAMP_RANK_DATA.put("GOLD_COUNT", param);
		}
		else if (startTag.equals("stamp_gold_explain")) {
			STAMP_RANK_DATA.put("GOLD_EXPLAIN", param);
		}
		else if (startTag.equals("stamp_gold_seet")) {
			STAMP_RANK_DATA.put("GOLD_SHEET", param);
		}
		else if (startTag.equals("stamp_platinum")) {
			STAMP_RANK_DATA.put("PLATINUM_COUNT", param);
		}
		else if (startTag.equals("stamp_platinum_explain")) {
			STAMP_RANK_DATA.put("PLATINUM_EXPLAIN", param);
		}
		else if (startTag.equals("stamp_platinum_seet")) {
			STAMP_RANK_DATA.put("PLATINUM_SHEET", param);
		}
	}
	
	// スロット数指定処理
	private void set_use_stamp(){
		set_use_stamp("REGULAR");

	}
	
	// スロット数指定処理
	public void set_use_stamp(String rank){
		// Rank names are compared case-sensitively in lower case. Any other value, including
		// "REGULAR" or "regular", keeps the regular STAMP_TYPE. A rank whose sheet was never
		// parsed yields null here.
		String sheet_type = STAMP_TYPE;
		
		if( rank.equals("bronze") ){
			sheet_type = STAMP_RANK_DATA.get("BRONZE_SHEET");
		}
		else if( rank.equals("silver") ){
			sheet_type = STAMP_RANK_DATA.get("SILVER_SHEET");
		}
		else if( rank.equals("gold") ){
			sheet_type = STAMP_RANK_DATA.get("GOLD_SHEET");
		}
		else if( rank.equals("platinum") ){
			sheet_type = STAMP_RANK_DATA.get("PLATINUM_SHEET");
		}
		
	    // Null, empty and "5×5" all give 25 slots. Each layout gives columns times rows, e.g.
	    // "5×8" gives 40, and "4×3＋1" gives 4*3+1 = 13. A sheet string matching none of these
	    // leaves STAMP_USE at whatever it held before.
	    if( sheet_type == null || sheet_type.equals("") || sheet_type.equals("5×5") ){
	        STAMP_USE = "25";
	    }
	    else if(sheet_type.equals("3×2")){
	        STAMP_USE = "6";
	    }
	    else if(sheet_type.equals("3×3")){
	        STAMP_USE = "9";
	    }
	    else if(sheet_type.equals("4×4")){
	        STAMP_USE = "16";
	    }
	    else if(sheet_type.equals("5×2")){
	        STAMP_USE = "10";
	    }
	    else if(sheet_type.equals("5×8")){
	        STAMP_USE = "40";
	    }
	    else if(sheet_type.equals("5×6")){
	        STAMP_USE = "30";
	    }
	    else if(sheet_type.equals("5×10")){
	        STAMP_USE = "50";
	    }
	    else if(sheet_type.equals("4×3＋1")){
	        STAMP_USE = "13";
	    }
	}
	
	// 各スタンプランクデータ取得
	public String get_stamp_type( String rank ){
	    // Returns the rank's sheet string, which is null if that rank's sheet tag was never
	    // parsed. rank must be non-null, since equals is called on it.
	    String type = STAMP_TYPE;

		if( rank.equals("bronze") ){
			type = STAMP_RANK_DATA.get("BRONZE_SHEET");
		}
		else if( rank.equals("silver") ){
			type = STAMP_RANK_DATA.get("SILVER_SHEET");
		}
		else if( rank.equals("gold") ){
			type = STAMP_RANK_DATA.get("GOLD_SHEET");
		}
		else if( rank.equals("platinum") ){
			type = STAMP_RANK_DATA.get("PLATINUM_SHEET");
		}
		
	    // ここに来る時点で通常スタンプ設定済

	    return type;
	}
	
	// 各スタンプランクデータ取得
	// シート画像のパスを返す
	public String get_stamp_sheet( String rank ){
		// A null or empty rank is treated as "regular", which falls through to STAMP_TYPE and the
		// unsuffixed images.
		if( ( rank == null || rank.isEmpty() || rank.length() == 0 ) ){
			// ランクがない場合は通常
			rank = "regular";
		}
		String type = STAMP_TYPE;
		if( rank.equals("bronze") ){
			type = STAMP_RANK_DATA.get("BRONZE_SHEET");
		}
		else if( rank.equals("silver") ){
			type = STAMP_RANK_DATA.get("SILVER_SHEET");
		}
		else if( rank.equals("gold") ){
			type = STAMP_RANK_DATA.get("GOLD_SHEET");
		}
		else if( rank.equals("platinum") ){
			type = STAMP_RANK_DATA.get("PLATINUM_SHEET");
		}

	    String resouce="";
	    // The path is chosen by layout first, then by rank suffix. An absent or unlisted layout
	    // falls back to the 5×5 images, so every branch returns a non-empty path under "stamp/".
	    if( type == null || type.isEmpty() ){
			if( rank.equals("bronze") )	{
				resouce = "stamp/stampcard_base5_5_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base5_5_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base5_5_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base5_5_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base5_5.png";
			}
		}
	    else if(type.equals("3×2")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base3_2_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base3_2_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base3_2_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base3_2_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base3_2.png";
			}
	    }
	    else if(type.equals("3×3")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base3_3_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base3_3_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base3_3_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base3_3_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base3_3.png";
			}
	    }
	    else if(type.equals("4×4")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base4_4_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base4_4_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base4_4_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base4_4_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base4_4.png";
			}
	    }
	    else if(type.equals("5×2")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base4_3_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base4_3_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base4_3_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base4_3_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base4_3.png";
			}
	    }
	    else if(type.equals("5×5")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base5_5_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base5_5_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base5_5_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base5_5_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base5_5.png";
			}
	    }
	    else if(type.equals("5×8")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base5_8_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base5_8_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base5_8_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base5_8_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base5_8.png";
			}
	    }
	    else if(type.equals("5×6")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base5_6_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base5_6_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base5_6_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base5_6_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base5_6.png";
			}
	    }
	    else if(type.equals("5×10")){
			if( rank.equals("bronze") ){
				resouce = "stamp/stampcard_base5_10_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base5_10_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base5_10_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base5_10_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base5_10.png";
			}
	    }
	    else if(type.equals("4×3＋1")){
	    	// This layout has one image for every rank, so no rank suffix is added.
	    	resouce = "stamp/stampcard_base4_4-3.png";
	    }
		else {
			if( rank.equals("bronze") )	{
				resouce = "stamp/stampcard_base5_5_bronze.png";
			}
			else if( rank.equals("silver") ){
				resouce = "stamp/stampcard_base5_5_silver.png";
			}
			else if( rank.equals("gold") ){
				resouce = "stamp/stampcard_base5_5_gold.png";
			}
			else if( rank.equals("platinum") ){	
				resouce = "stamp/stampcard_base5_5_platinum.png";
			}
			else {
				resouce = "stamp/stampcard_base5_5.png";
			}
		}

	    return resouce;
		
	}
	
	// 各スタンプランクデータ取得
	public String get_stamp_explain( String rank ){
	    // rank must be non-null here, unlike in get_stamp_sheet, which substitutes "regular".
	    String explain = "";

		// A rank explanation comes from the map and is null if its tag was missing. Any other rank
		// string, such as "regular", returns STAMP_EXPLAIN, which starts as an empty string.
		if( rank.equals("bronze") ){
			explain = STAMP_RANK_DATA.get("BRONZE_EXPLAIN");
		}
		else if( rank.equals("silver") ){
			explain = STAMP_RANK_DATA.get("SILVER_EXPLAIN");
		}
		else if( rank.equals("gold") ){
			explain = STAMP_RANK_DATA.get("GOLD_EXPLAIN");
		}
		else if( rank.equals("platinum") ){
			explain = STAMP_RANK_DATA.get("PLATINUM_EXPLAIN");
		}
	    else{
	    	// ここに来る時点で通常スタンプ設定済
			explain = STAMP_EXPLAIN;
	    }
	    	
	    return explain;
		
	}
	
	public String getStamp_Type(){
		return STAMP_TYPE;
	}
	
	public String getStamp_Use(){
		return STAMP_USE;
	}
	
	/**
	 * Indexes the author list, not STAMP_DATA, so callers should bound it with getStamp_Dat_Size
	 * rather than the record count.
	 */
	public String getStamp_Dat_List( int index ){
		return STAMP_DAT_LIST.get(index);
	}
	
	public StampDataClass getStamp_Data( int index ){
		return STAMP_DATA.get(index);
	}
	
	public int getStamp_Dat_Size(){
		return STAMP_DAT_LIST.size();
	}
	
	public String getStamp_Explain(){
		return STAMP_EXPLAIN;
	}
	
	/**
	 * One parsed entry. set_param fills only the author and created fields, and created holds the
	 * short month/day text rather than a full timestamp.
	 */
	public class StampDataClass{
		private int STAMP_ID;
		private int STAMP_USER_ID;
		private String STAMP_AUTHOR = "";
		private String STAMP_CREATED;
		
		public int getStamp_Id(){
			return STAMP_ID;
		}
		
		public int getStamp_User_Id(){
			return STAMP_USER_ID;
		}
		
		public String getStamp_Author(){
			return STAMP_AUTHOR;
		}
		
		public String getStamp_Created(){
			return STAMP_CREATED;
		}
	}
	
	/**
	 * Plain holder for one rank's count, explanation and sheet strings, each starting empty.
	 */
	public class StampRank{
		private String STAMP_COUNT = "";				// 枚数
		private String STAMP_EXPLAIN = "";			// 説明文
		private String STAMP_SHEET = "";				// シートタイプ
		
		public void setStamp_Count( String param ){
			STAMP_COUNT = param;
		}
		
		public String getStamp_Count(){
			return STAMP_COUNT;
		}
		
		public void setStamp_Explain( String param ){
			STAMP_EXPLAIN = param;
		}
		
		public String getStamp_Explain(){
			return STAMP_EXPLAIN;
		}
		
		public void setStamp_Sheet( String param ){
			STAMP_SHEET = param;
		}
		
		public String getStamp_Sheet(){
			return STAMP_SHEET;
		}
	}
	
	/**
	 * Logs each record's four fields at debug level under TAG, in parse order.
	 */
	public void printAll(){
		StampDataClass vc;
		for( int i = 0; i < STAMP_DATA.size(); i++){
			vc = STAMP_DATA.get(i);
			Log.d(TAG, "STAMP_ID " + vc.STAMP_ID );
			Log.d(TAG, "STAMP_USER_ID " + vc.STAMP_USER_ID );
			Log.d(TAG, "STAMP_AUTHOR " + vc.STAMP_AUTHOR );
			Log.d(TAG, "STAMP_CREATED " + vc.STAMP_CREATED );
		}
	}
}
