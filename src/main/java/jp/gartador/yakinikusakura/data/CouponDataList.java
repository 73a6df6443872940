/*
 * Collects coupon templates and coupons issued to the user from XML parse events, then filters and
 * orders them. The parser callbacks add a CouponBase at each coupons start tag and a CouponData at
 * each root start tag, and set_param fills whichever entry was added last. When a root element
 * closes, its coupon gets a copy of the template with the matching id and an end date derived from
 * the template's term. check_term then marks it lost if it has expired against the server time.
 * The remove_ methods and do_coupon_sort each replace a list with a filtered or reordered one, so
 * callers should fetch lists through the getters after the filtering they need.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The parse callbacks and the filters share both lists, and both must be non-null while parsing;
 * the field initializers and init_base and init_param provide that.
 */
public class CouponDataList extends XMLParser {
	private String TAG = CouponDataList.class.getSimpleName();

	/**
	 * Chosen from the category text of a coupons element: normal, sales, birthday, expiry and
	 * download map to NORMAL, PROMOTION, BIRTH, STAMP and INSTALL respectively.
	 */
	public enum COUPON_TYPE {
		COUPON_NORMAL,
		COUPON_PROMOTION,
		COUPON_BIRTH,
		COUPON_STAMP,
		COUPON_INSTALL
	};
	
	/**
	 * Set to 1 after a coupons start and 2 after a root start, and back to 0 after every
	 * end_param_set call; only the value 2 lets a closing root finish its coupon.
	 */
	private int type;
	/**
	 * One template per coupons element; set_param writes to the last entry.
	 */
	private ArrayList<CouponBase> COUPON_BASE_LIST = new ArrayList<CouponBase>();
	/**
	 * One issued coupon per root element; the last entry receives set_param values and is finished
	 * in end_param_set.
	 */
	private ArrayList<CouponData> COUPON_DATA_LIST = new ArrayList<CouponData>();
	
	
	/**
	 * Swaps in a new empty list; a list obtained earlier from getCoupon_Data_List is emptied if it
	 * held entries.
	 */
	public void init_param(){
		if(COUPON_DATA_LIST != null && COUPON_DATA_LIST.size() != 0){
			COUPON_DATA_LIST.clear();
		}
		COUPON_DATA_LIST = new ArrayList<CouponData>();
	}
	
	/**
	 * Same as init_param but for the template list.
	 */
	public void init_base(){
		if(COUPON_BASE_LIST != null && COUPON_BASE_LIST.size() != 0){
			COUPON_BASE_LIST.clear();
			COUPON_BASE_LIST = null;
		}
		COUPON_BASE_LIST = new ArrayList<CouponBase>();		
	}	
	
	/**
	 * Empties and nulls each non-empty list but leaves an empty one in place, so init_base and
	 * init_param must run before another parse, because start_param_set and set_param use the
	 * lists without null checks.
	 */
	public void clear_param(){
		if(COUPON_BASE_LIST != null && COUPON_BASE_LIST.size() != 0){
			COUPON_BASE_LIST.clear();
			COUPON_BASE_LIST = null;
		}
		if(COUPON_DATA_LIST != null && COUPON_DATA_LIST.size() != 0){
			COUPON_DATA_LIST.clear();
			COUPON_DATA_LIST = null;
		}
	}
	
	/**
	 * Opens a new entry for each coupons or root start tag; any other tag leaves type and both
	 * lists unchanged.
	 */
	@Override
    protected void  start_param_set(String str){
		if(str.equals("coupons")){
			this.type  = 1;
			this.COUPON_BASE_LIST.add(new CouponBase());
			// coupons当前出现代表 COUPON_BASE的部分
			
		}else if(str.equals("root")){
			this.type  = 2;
			this.COUPON_DATA_LIST.add(new CouponData());
			// root 当前出现代表 COUPON_DATA的部分
		}
	}

	/**
	 * Finishes a coupon when root closes. Because type is reset on every call, this branch runs
	 * only if no other end_param_set call came between the root start and this one.
	 */
	@Override
    protected void  end_param_set(String str){
		if(str.equals("root") && this.type == 2){
			
			// Guards against a root end with no started coupon.
			if(COUPON_DATA_LIST.size()<=0){
				return;
			}
			CouponData coupon = COUPON_DATA_LIST.get(COUPON_DATA_LIST.size()-1);
			// Matches the template id against coupons_id, and the first match wins. The coupon
			// gets its own CouponBase object holding the copied values. A coupon with no match
			// keeps a null COUPON_BASE and returns below without a term check.
			for(CouponBase _base : COUPON_BASE_LIST){
				if(_base.getCoupon_ID() == coupon.getCoupon_Base_Id()){
					coupon.COUPON_BASE = new CouponBase();
					coupon.COUPON_BASE.type = _base.type;
					coupon.COUPON_BASE.COUPON_STAMP_RANK = _base.COUPON_STAMP_RANK;
					coupon.COUPON_BASE.COUPON_ID = _base.COUPON_ID;
					coupon.COUPON_BASE.COUPON_TERM = _base.COUPON_TERM;
					coupon.COUPON_BASE.COUPON_PUBLISH_USER = _base.COUPON_PUBLISH_USER;
					coupon.COUPON_BASE.COUPON_TITLE = _base.COUPON_TITLE;
					coupon.COUPON_BASE.COUPON_IMAGE_ID = _base.COUPON_IMAGE_ID;
					coupon.COUPON_BASE.COUPON_CONTENT = _base.COUPON_CONTENT;
					coupon.COUPON_BASE.COUPON_REQUIREMENT = _base.COUPON_REQUIREMENT;
					coupon.COUPON_BASE.COUPON_ATTENTION = _base.COUPON_ATTENTION;
					coupon.COUPON_BASE.COUPON_RESERVE_DATE = _base.COUPON_RESERVE_DATE;
					coupon.COUPON_BASE.COUPON_START_DATE = _base.COUPON_START_DATE;
					coupon.COUPON_BASE.COUPON_END_DATE = _base.COUPON_END_DATE;
					break;
				}
			}
			
			// With no term string, no end date is derived and check_term is skipped, so
			// COUPON_LOSE stays false.
			if(coupon.COUPON_BASE == null || coupon.COUPON_BASE.COUPON_TERM == null){
				return;
			}
			
			// The coupon's end is its own start (its created time) plus the term in months; a term
			// of 3 moves the start three calendar months forward. A non-numeric term makes
			// Integer.valueOf throw. An empty term skips this step, but check_term still runs.
			if(!coupon.COUPON_BASE.COUPON_TERM.isEmpty() 
					&& !coupon.COUPON_BASE.COUPON_TERM.equals("")
					&& coupon.COUPON_START_DATE != null ){
				Calendar now = Calendar.getInstance();
				now.setTime(coupon.COUPON_START_DATE);
				now.add(Calendar.MONTH, Integer.valueOf(coupon.COUPON_BASE.COUPON_TERM));
				coupon.COUPON_END_DATE = now.getTime();
			}
			
			check_term(coupon);
		}
		type = 0;
	}
	
	/**
	 * Stores one element's text in the newest template when the parent is coupons, or in the
	 * newest coupon when the parent is root; other parents are ignored.
	 */
	@Override
    protected void set_param(String ParentName, String Tag, String _Text){
		
		// Date tags are parsed in server form and rewritten in a pattern chosen by locale, and
		// each branch below parses them back with the same pattern, so all the locale tests must
		// match. The tests use the full locale string: contains("ja") matches any Japanese locale,
		// zh_TW is the only Chinese locale that gets year-first, th or vi give day-first, and
		// everything else gets month-first.
		String date_text = null;
		if(
			Tag.equals("reserve_date") ||
			Tag.equals("expiration_date_start") ||
			Tag.equals("expiration_date_end") ||
			Tag.equals("created") ||
			Tag.equals("current_time")){
			
			
			SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = null;
			try{
				// An unparseable date is printed and leaves date_text null, which is then what
				// create_date receives.
				dt = sdfFormat.parse(_Text);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Re-format the server date in the order used by the current locale
			if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
			{
				sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			}
			else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
			{
				sdfFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
			}
			else
			{
				sdfFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss"); 
			}
			date_text = dt != null ? sdfFormat.format(dt) : null;
		}
		
	
		
		if (ParentName.equals("coupons")){
			
			CouponBase _coupon = null;
			// A coupons field that arrives before any coupons start tag is dropped.
			if(COUPON_BASE_LIST.size()>0){
				_coupon = COUPON_BASE_LIST.get(COUPON_BASE_LIST.size()-1);
			}
			if(_coupon == null){
				return;
			}
			
			// Unrecognised category text leaves type at its initial null.
			if(Tag.equals("category")){
				if(_Text.equals("normal")){
					_coupon.type = COUPON_TYPE.COUPON_NORMAL;
				}else if(_Text.equals("birthday")){
					_coupon.type = COUPON_TYPE.COUPON_BIRTH;
				}else if(_Text.equals("sales")){
					_coupon.type = COUPON_TYPE.COUPON_PROMOTION;
				}else if(_Text.equals("expiry")){
					_coupon.type = COUPON_TYPE.COUPON_STAMP;
				}else if(_Text.equals("download")){
					_coupon.type = COUPON_TYPE.COUPON_INSTALL;
				}
			}else if(Tag.equals("stamp_rank")){
				// An empty rank is stored as regular.
				if(_Text ==null|| _Text.length() == 0 || _Text.equals("")){
					_coupon.COUPON_STAMP_RANK = "regular";
				}else{
					_coupon.COUPON_STAMP_RANK = _Text;
				}
			}else if(Tag.equals("id")){
				// Non-numeric text makes Integer.valueOf throw NumberFormatException, which this
				// method does not catch.
				_coupon.COUPON_ID = Integer.valueOf(_Text);
			}else if(Tag.equals("reserve_date")){
				if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
				{
            		_coupon.COUPON_RESERVE_DATE = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
				}
				else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
				{
					_coupon.COUPON_RESERVE_DATE = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
				}
				else
				{
					_coupon.COUPON_RESERVE_DATE = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
				}
			}else if(Tag.equals("expiration_date_start")){
				// An empty start keeps the earlier value, while an empty end below explicitly
				// clears it.
				if(!(_Text.isEmpty()|| _Text.equals(""))){
					if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
                    {
                    	_coupon.COUPON_START_DATE = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
                    }
                    else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
                    {
                    	_coupon.COUPON_START_DATE = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
                    }
                    else 
                    {
                    	_coupon.COUPON_START_DATE = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
                    }
				}
			}else if(Tag.equals("expiration_date_end")){
				if(!(_Text.isEmpty() || _Text.equals(""))){
					if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
                    {
                    	_coupon.COUPON_END_DATE = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
                    }
                    else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
                    {
                    	_coupon.COUPON_END_DATE = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
                    }
                    else
                    {
                    	_coupon.COUPON_END_DATE = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
                    }
				}else{
					_coupon.COUPON_END_DATE = null;
				}
			}else if(Tag.equals("expiration_term")){
				_coupon.COUPON_TERM = _Text;
			}else if(Tag.equals("title")){
				_coupon.COUPON_TITLE = _Text;
			}else if(Tag.equals("image_id")){
				// An empty image id keeps the default 0.
				if(_Text != null && !_Text.equals("")){
					_coupon.COUPON_IMAGE_ID = Integer.valueOf(_Text);
				}
			}else if(Tag.equals("content")){
				_coupon.COUPON_CONTENT = _Text;
			}else if(Tag.equals("requirement")){
				_coupon.COUPON_REQUIREMENT = _Text;
			}else if(Tag.equals("attention")){
				_coupon.COUPON_ATTENTION = _Text;
			}else if(Tag.equals("created")){
				if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
                {
                	_coupon.COUPON_CREATED = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
                }
                else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
                {
                	_coupon.COUPON_CREATED = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
                }
                else 
                {
                	_coupon.COUPON_CREATED = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
                }
			}
		}else if (ParentName.equals("root")){
			
			// A root field with no started coupon is dropped.
			if(COUPON_DATA_LIST.size()<=0){
				return;
			}
			
			CouponData _coupon = COUPON_DATA_LIST.get(COUPON_DATA_LIST.size()-1);
			// id is tested on its own; coupons_id holds the template id that end_param_set matches
			// against.
			if(Tag.equals("id")){
				_coupon.COUPON_ID = Integer.valueOf(_Text);
			}
			if(Tag.equals("coupons_id")){
				_coupon.COUPON_BASE_ID = Integer.valueOf(_Text);
			}else if(Tag.equals("created")){
				// created fills both the start and created dates, so the coupon's validity runs
				// from when it was issued; DUPLICATE_CREATED keeps the raw server text for
				// remove_duplicate_coupon to compare.
				if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
                {
					 _coupon.COUPON_START_DATE = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
	                 _coupon.COUPON_CREATED = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
                }
                else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
                {
                	 _coupon.COUPON_START_DATE = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
                	 _coupon.COUPON_CREATED = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
                }
                else
                {
                	 _coupon.COUPON_START_DATE = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
                	 _coupon.COUPON_CREATED = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
                }
                _coupon.DUPLICATE_CREATED = _Text;
			}else if(Tag.equals("scratched_flag")){
				// Any nonzero value counts as true, so 2 works the same as 1.
				_coupon.COUPON_SCRATCH = Integer.valueOf(_Text)==0 ? false:true;
			}else if(Tag.equals("used_flag")){
				_coupon.COUPON_USED = Integer.valueOf(_Text)==0 ? false:true;
			}else if(Tag.equals("current_time")){
				// This server clock is what check_term treats as now; check_term calls getTime on
				// it without a null check whenever it compares an end date.
				if(!(_Text.isEmpty() || _Text.equals(""))){
					if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW"))
                    {
                		_coupon.COUPON_DATE_SERVER = CommonMethod.create_date(date_text,"yyyy-MM-dd HH:mm:ss");
                    }
                    else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
                    {
                    	_coupon.COUPON_DATE_SERVER = CommonMethod.create_date(date_text,"dd-MM-yyyy HH:mm:ss");
                    }
                    else
                    {
                    	_coupon.COUPON_DATE_SERVER = CommonMethod.create_date(date_text,"MM-dd-yyyy HH:mm:ss");
                    }
				}
			}
		}
	}
	
	/**
	 * Keeps only the newest stamp template for each rank. Sorting newest first makes the first one
	 * seen for a rank the most recent; every template must have COUPON_CREATED set, because the
	 * comparator reads it without a check.
	 */
	public void remove_duplicate_stamp_coupon(){
		
		if (COUPON_BASE_LIST.size() > 1) {
			BaseComparator bvc = new BaseComparator(COUPON_BASE_LIST);
			Collections.sort(COUPON_BASE_LIST, bvc);
		}
		
		ArrayList<CouponBase> tmp = new ArrayList<CouponBase>();
		
		boolean regular = false;
		boolean bronze = false;
		boolean silver = false;
		boolean gold = false;
		boolean platinum = false;
		
		// All non-stamp templates are kept. Among stamp templates, a null or empty rank takes a
		// single unranked slot, bronze, silver, gold and platinum get one slot each, and any other
		// rank text is kept every time.
		for(CouponBase coupon: COUPON_BASE_LIST){
			if(coupon.type != COUPON_TYPE.COUPON_STAMP){
				tmp.add(coupon);
			}else{
				if(coupon.COUPON_STAMP_RANK == null || coupon.COUPON_STAMP_RANK.equals("")|| coupon.COUPON_STAMP_RANK.length()==0){
					if(regular == false){
						tmp.add(coupon);
						regular = true;
					}
				}else if(coupon.COUPON_STAMP_RANK.equals("bronze")){
					if(bronze == false){
						tmp.add(coupon);
						bronze = true;
					}
				}else if(coupon.COUPON_STAMP_RANK.equals("silver")){
					if(silver == false){
						tmp.add(coupon);
						silver = true;
					}
				}else if(coupon.COUPON_STAMP_RANK.equals("gold")){
					if(gold == false){
						tmp.add(coupon);
						gold = true;
					}
				}else if(coupon.COUPON_STAMP_RANK.equals("platinum")){
					if(platinum == false){
						tmp.add(coupon);
						platinum = true;
					}
				}else{
					tmp.add(coupon);
				}
			}
		}
		
		// Clearing before replacing also empties any list obtained earlier from
		// getCoupon_Base_List.
		COUPON_BASE_LIST.clear();
		COUPON_BASE_LIST = tmp;
	}
	
	/**
	 * Keeps only templates that have a start date.
	 */
	public void remove_not_enabled_coupon(){
		ArrayList<CouponBase> tmp = new ArrayList<CouponBase>();
		for(CouponBase base: COUPON_BASE_LIST){
			if(base.COUPON_START_DATE != null){
				tmp.add(base);
			}
		}
		
		COUPON_BASE_LIST.clear();
		COUPON_BASE_LIST = tmp;
	}
	
	/**
	 * Compares each coupon only with the last one kept, so the list order decides which coupon
	 * survives. A coupon is dropped when its raw created text equals the last kept one's and its
	 * template type is birthday, stamp or install. Example: A birthday, B stamp and C normal all
	 * share one created text; A is kept, B is dropped, and C is kept. Any coupon that reaches the
	 * type test must have a template.
	 */
	public void remove_duplicate_coupon(){

		ArrayList<CouponData> tmp = new ArrayList<CouponData>();
		String pre_date = "";
		for(CouponData coupon: COUPON_DATA_LIST){
			if(pre_date.equals("") || !pre_date.equals(coupon.DUPLICATE_CREATED) 
					|| !(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH
					|| coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP
					|| coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INSTALL)){
				tmp.add(coupon);
				// A null created text resets the comparison, so the next coupon is always kept.
				pre_date = coupon.DUPLICATE_CREATED != null ? coupon.DUPLICATE_CREATED : "";
			}
		}
		
		COUPON_DATA_LIST.clear();
		COUPON_DATA_LIST = tmp;
	}
	
	/**
	 * Keeps coupons that found a template, are not used and were not marked lost by check_term.
	 */
	public void remove_not_exist_coupon(){
		
		ArrayList<CouponData> tmp = new ArrayList<CouponData>();
		for(CouponData coupon: COUPON_DATA_LIST){
			if(coupon.COUPON_BASE != null && !coupon.COUPON_USED && !coupon.COUPON_LOSE){
				tmp.add(coupon);
			}
		}
		COUPON_DATA_LIST.clear();
		COUPON_DATA_LIST = tmp;
	}

	/**
	 * Returns the current list itself, not a copy.
	 */
	public ArrayList<CouponBase> getCoupon_Base_List(){
		return this.COUPON_BASE_LIST;
	}
	
	public ArrayList<CouponData> getCoupon_Data_List(){
		return this.COUPON_DATA_LIST;
	}
	
	/**
	 * Orders coupons by id, highest first: ids 3 and 7 end up as 7, 3.
	 */
	public void do_coupon_sort(){
		
		if (COUPON_DATA_LIST.size() > 1) {
			CouponComparator bvc = new CouponComparator(COUPON_DATA_LIST);
			Collections.sort(COUPON_DATA_LIST, bvc);
		}
	}
	
	
	/**
	 * Subtracting s from t gives descending id order.
	 */
	class CouponComparator implements Comparator<CouponData> {
		ArrayList<CouponData> base;

		public CouponComparator(ArrayList<CouponData> menus) {
			base = menus;
		}

		@Override
		public int compare(CouponData s, CouponData t) {
			return t.COUPON_ID - s.COUPON_ID;
		}
	}
	
	/**
	 * Orders templates newest created first: s goes after t when s is older. Both COUPON_CREATED
	 * values must be non-null.
	 */
	class BaseComparator implements Comparator<CouponBase> {
		ArrayList<CouponBase> base;

		public BaseComparator(ArrayList<CouponBase> menus) {
			base = menus;
		}

		@Override
		public int compare(CouponBase s, CouponBase t) {
			return s.COUPON_CREATED.getTime()-t.COUPON_CREATED.getTime()<0?1:-1;
		}
	}
	
	/**
	 * Template parsed from a coupons element; end_param_set copies its values into each matching
	 * CouponData.
	 */
	public class CouponBase{
		private COUPON_TYPE type;
		/**
		 * Empty until stamp_rank is parsed; remove_duplicate_stamp_coupon groups stamp templates
		 * by this text.
		 */
		private String COUPON_STAMP_RANK = "";
		private int COUPON_ID;
		private Date COUPON_RESERVE_DATE;
		private Date COUPON_START_DATE;
		private Date COUPON_END_DATE;
		/**
		 * Number of months added to a coupon's start date; an empty string means no end date is
		 * derived.
		 */
		private String COUPON_TERM = "";
		private String COUPON_PUBLISH_USER = "";
		private String COUPON_TITLE = "";
		private int COUPON_IMAGE_ID = 0;
		private String COUPON_CONTENT = "";
		private String COUPON_REQUIREMENT = "";
		private String COUPON_ATTENTION = "";
		private Date COUPON_CREATED;
		
		public COUPON_TYPE getCoupon_Type(){
			return this.type;
		}
		
		public String getCoupon_Stamp_Rank(){
			return this.COUPON_STAMP_RANK;
		}
		
		public int getCoupon_ID(){
			return this.COUPON_ID;
		}
		
		public Date getCoupon_Reserve_Date(){
			return this.COUPON_RESERVE_DATE;
		}

		public Date getCoupon_Start_Date(){
			return this.COUPON_START_DATE;
		}

		public Date getCoupon_End_Date(){
			return this.COUPON_END_DATE;
		}
		
		public String getCoupon_Term(){
			return this.COUPON_TERM;
		}
		
		public String getCoupon_Publish_User(){
			return this.COUPON_PUBLISH_USER;
		}
		
		public String getCoupon_Title(){
			return this.COUPON_TITLE;
		}
		
		public int getCoupon_Image_Id(){
			return this.COUPON_IMAGE_ID;
		}
		
		public String getCoupon_Content(){
			return this.COUPON_CONTENT;
		}
		
		public String getCoupon_Requirement(){
			return this.COUPON_REQUIREMENT;
		}
		
		public String getCoupon_Attention(){
			return this.COUPON_ATTENTION;
		}
	}
	
	/**
	 * Coupon issued to the user, parsed from a root element. Its own start and end dates decide
	 * expiry for birthday, stamp and install coupons, while other types are judged by the
	 * template's dates.
	 */
	public class CouponData{
		private int COUPON_ID;
		private int COUPON_BASE_ID;
		private CouponBase COUPON_BASE;
		private Date COUPON_START_DATE;
		private Date COUPON_END_DATE;
		private Date COUPON_CREATED;
		private Date COUPON_DATE_SERVER;
		private boolean COUPON_SCRATCH;
		private boolean COUPON_USED;
		private String DUPLICATE_CREATED;
		/**
		 * Set by check_term once the coupon has expired; remove_not_exist_coupon drops coupons
		 * that have it set.
		 */
		private boolean COUPON_LOSE;
	
		public int getCoupon_Id(){
			return COUPON_ID;
		}
		
		public int getCoupon_Base_Id(){
			return COUPON_BASE_ID;
		}
		
		public CouponBase getCoupon_Base(){
			return COUPON_BASE;
		}
		
		public Date getCoupon_Start_Date(){
			return COUPON_START_DATE;
		}
		
		public Date getCoupon_End_Date(){
			return COUPON_END_DATE;
		}
		
		public Date getCoupon_Created(){
			return COUPON_CREATED;
		}
		
		public Date getCoupon_Date_Sever(){
			return COUPON_DATE_SERVER;
		}
		
		public boolean getCoupon_Scratch(){
			return COUPON_SCRATCH;
		}
		
		public boolean getCoupon_Used(){
			return COUPON_USED;
		}
		
		public boolean getCoupon_Lose(){
			return COUPON_LOSE;
		}
	}
	
	/**
	 * Debug dump of every template to the log under TAG.
	 */
	public void printBase(){
		for( CouponBase base: COUPON_BASE_LIST){
			Log.d(TAG,"COUPON_TYPE "+String.valueOf(base.type));
			Log.d(TAG,"COUPON_ID "+String.valueOf(base.COUPON_ID));
			Log.d(TAG,"COUPON_RESERVE_DATE "+String.valueOf(base.COUPON_RESERVE_DATE));
			Log.d(TAG,"COUPON_START_DATE "+String.valueOf(base.COUPON_START_DATE));
			Log.d(TAG,"COUPON_END_DATE "+String.valueOf(base.COUPON_END_DATE));
			Log.d(TAG,"COUPON_TERM "+base.COUPON_TERM);
			Log.d(TAG,"COUPON_PUBLISH_USER "+base.COUPON_PUBLISH_USER);
			Log.d(TAG,"COUPON_TITLE "+base.COUPON_TITLE);
			Log.d(TAG,"COUPON_CONTENT "+base.COUPON_CONTENT);
			Log.d(TAG,"COUPON_REQUIREMENT "+base.COUPON_REQUIREMENT);
			Log.d(TAG,"COUPON_ATTENTION "+base.COUPON_ATTENTION);
		}
		
	}
	
	/**
	 * Every coupon must have a template here, because the template's fields are read without a
	 * null check.
	 */
	public void printData(){
		for( CouponData base: COUPON_DATA_LIST){
			Log.d(TAG,"COUPON_ID "+String.valueOf(base.COUPON_ID));
			Log.d(TAG,"COUPON_BASE_ID "+String.valueOf(base.COUPON_BASE_ID));
			CouponBase _base = base.getCoupon_Base();
			Log.d(TAG,"COUPON_TYPE "+String.valueOf(_base.type));
			Log.d(TAG,"COUPON_ID "+String.valueOf(_base.COUPON_ID));
			Log.d(TAG,"COUPON_RESERVE_DATE "+String.valueOf(_base.COUPON_RESERVE_DATE));
			Log.d(TAG,"COUPON_START_DATE "+String.valueOf(_base.COUPON_START_DATE));
			Log.d(TAG,"COUPON_END_DATE "+String.valueOf(_base.COUPON_END_DATE));
			Log.d(TAG,"COUPON_TERM "+_base.COUPON_TERM);
			Log.d(TAG,"COUPON_PUBLISH_USER "+_base.COUPON_PUBLISH_USER);
			Log.d(TAG,"COUPON_TITLE "+_base.COUPON_TITLE);
			Log.d(TAG,"COUPON_CONTENT "+_base.COUPON_CONTENT);
			Log.d(TAG,"COUPON_REQUIREMENT "+_base.COUPON_REQUIREMENT);
			Log.d(TAG,"COUPON_ATTENTION "+_base.COUPON_ATTENTION);
			Log.d(TAG,"COUPON_START_DATE "+String.valueOf(base.COUPON_START_DATE));
			Log.d(TAG,"COUPON_END_DATE "+String.valueOf(base.COUPON_END_DATE));
			Log.d(TAG,"COUPON_SCRATCH "+String.valueOf(base.COUPON_SCRATCH));
			Log.d(TAG,"COUPON_USED "+String.valueOf(base.COUPON_USED));
		}
		
	}
	
	/**
	 * Marks a coupon lost by comparing an end date with the server's current_time rather than the
	 * device clock.
	 */
	private void check_term(CouponData coupon) {
		// Birthday, stamp and install coupons are judged by the coupon's own derived end date;
		// other types use the template's dates.
		if(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH || 
				coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP ||
				coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INSTALL){
			// If the end equals the start, as with a term of 0, the coupon never expires;
			// otherwise it is lost once the end is before the server time.
			if(coupon.COUPON_END_DATE != null){
				
				if (coupon.COUPON_START_DATE.compareTo(coupon.COUPON_END_DATE)!=0) {
					Date today = new Date();
					today = coupon.getCoupon_Date_Sever();
					long time_today = today.getTime();
					long time_end = coupon.COUPON_END_DATE.getTime();
					if(time_end < time_today){
						coupon.COUPON_LOSE = true;
					}
				}
			}
		}else{
			// 注意有效日初始化为空的情况处理
			if(coupon.COUPON_BASE.COUPON_END_DATE != null){
				// For other types, the template's end date is compared with the server time.
				Date today = new Date();
				today = coupon.getCoupon_Date_Sever();
				long time_today = today.getTime();
				long time_end = coupon.COUPON_BASE.COUPON_END_DATE.getTime();
				if(time_end < time_today){
					coupon.COUPON_LOSE = true;
				}
			}else if(coupon.COUPON_BASE.COUPON_START_DATE == null){
				// Reached for a template with no end date: if it has no start date either, the
				// coupon is lost, and a template with a start but no end never expires.
				coupon.COUPON_LOSE = true;
			}
		}
	}
	
	/**
	 * Keeps birthday, stamp and install coupons whatever their dates, and other coupons only if
	 * their template has a start date; every coupon must have a template here.
	 */
	public void remove_illegal_coupon() {
		
		ArrayList<CouponData> tmp = new ArrayList<CouponData>();

		for(CouponData coupon: COUPON_DATA_LIST){
			if(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH || 
					coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP ||
					coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INSTALL){
				tmp.add(coupon);
			}else if(coupon.COUPON_BASE.COUPON_START_DATE != null){
				tmp.add(coupon);
			}
		}
		
		COUPON_DATA_LIST.clear();
		COUPON_DATA_LIST = tmp;
	}
}
