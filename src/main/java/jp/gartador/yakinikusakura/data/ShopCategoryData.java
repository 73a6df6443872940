/*
 * Parses shop category records into one main shop and its branches. Each shop_categories element
 * appends a new ShopCategoryData, whose id and name set_param fills. set_main_shop then takes the
 * last entry as this object's own id and name and removes it from the list, and sort_param
 * reverses the order of what remains.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * @brief  取得してきグループタイプ別店舗情報を格納するためのデータクラス
 */
public class ShopCategoryData extends XMLParser{
	
	private String TAG = "ShopCategoryData";

	/**
	 * @brief 店舗リスト情報
	 */
	// 本店フラグ
	private boolean isBase = false;
	// 店舗コード
	private int		SHOP_ID = 0;
	// 店舗名
	private String 	SHOP_NAME = "";
	// 支店情報
	private ArrayList<ShopCategoryData> SHOP_BRANCH_INFO = new ArrayList<ShopCategoryData>();

	/**
	 * Must run before parsing a new response; clearing the old list also empties any list returned
	 * earlier by getShop_Branch.
	 */
	public void init_param() {
		if(SHOP_BRANCH_INFO != null && SHOP_BRANCH_INFO.size() != 0){
			SHOP_BRANCH_INFO.clear();
		}
		SHOP_BRANCH_INFO = new ArrayList<ShopCategoryData>();
	}

	@Override
	protected void start_param_set(String element) {
		if(element.equals("shop_categories")){
			SHOP_BRANCH_INFO.add(new ShopCategoryData());
		}
	}
	
	protected void end_param_set(String element) {
	}
	
	@Override
	protected void set_param(String element, String TAG, String param) {
		// Tags go to the newest entry and are ignored until a shop_categories element has started.
		if(element.equals("shop_categories")){
			if(SHOP_BRANCH_INFO.size() > 0){
				ShopCategoryData shop = SHOP_BRANCH_INFO.get(SHOP_BRANCH_INFO.size()-1);
				if(TAG.equals("id")){
					// A non-numeric id makes Integer.valueOf throw NumberFormatException.
					shop.SHOP_ID = Integer.valueOf(param);
				}else if(TAG.equals("name")){
					shop.SHOP_NAME = param;
				}
			}
		}
	}
	
	/**
	 * Needs at least one parsed entry; for example, entries A, B, C leave this object as C, with
	 * branches A and B.
	 */
	public void set_main_shop(){
		ShopCategoryData shop = SHOP_BRANCH_INFO.get(SHOP_BRANCH_INFO.size()-1);
		this.SHOP_ID = shop.SHOP_ID;
		this.SHOP_NAME = shop.SHOP_NAME;
		SHOP_BRANCH_INFO.remove(shop);
	}
	
	/**
	 * Builds a new list in reverse order; for example, A, B becomes B, A.
	 */
	public void sort_param(){
		ArrayList<ShopCategoryData> tmp = new ArrayList<ShopCategoryData>();
		int size = SHOP_BRANCH_INFO.size();
		ListIterator<ShopCategoryData> iter = SHOP_BRANCH_INFO.listIterator(size);
		while (iter.hasPrevious()) {
			tmp.add(iter.previous());
		}
		SHOP_BRANCH_INFO.clear();
		SHOP_BRANCH_INFO = null;
		SHOP_BRANCH_INFO = tmp;
	}
	
	/**
	 * @brief ショップID取得
	 * @return ショップID
	 */
	public int getShop_ID(){
		return SHOP_ID;
	}
	
	/**
	 * @brief ショップ名を取得
	 * @return ショップ名
	 */
	public String getShop_Name(){
		return SHOP_NAME;
	}
	
	/**
	 * @brief 支店情報を取得
	 * @return 支店情報
	 */
	public ArrayList<ShopCategoryData> getShop_Branch(){
		return SHOP_BRANCH_INFO;
	}
	
	public void printAll() {
		
		Log.d(TAG, "SHOP_NAME " + SHOP_NAME);
		for(ShopCategoryData branch :SHOP_BRANCH_INFO){
			Log.d(TAG, "BRANCH_SHOP_NAME " + branch.SHOP_NAME);
		}
	}
	

}
