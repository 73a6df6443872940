/*
 * Parses a maintenance response into a flag and a message: set_param reads maintenance_flg and
 * maintenance_text only under the root element, and the two getters return what was read.
 */
package jp.gartador.yakinikusakura.data;

import jp.gartador.yakinikusakura.xml.XMLParser;

public class MaintenanceData extends XMLParser{
	private String TAG = "MaintenanceData";
	// メンテナンス中フラグ
	private boolean 	MAINTENANCE_FLG = false;
	// メンテナンス説明文
	private String 		MAINTENANCE_TEXT = "";
	
	/**
	 * Resets both values so a new parse starts from not in maintenance with an empty message.
	 */
	public void init_param() {
		MAINTENANCE_FLG = false;
		MAINTENANCE_TEXT = "";
	}

	@Override
	protected void start_param_set(String element) {
	}

	@Override
	protected void set_param(String element, String TAG, String param) {
		try
		{
			if(element.equals("root")) {
				if(TAG.equals("maintenance_flg")){
					// Only the exact string "1" turns the flag on; any other value, such as
					// "true", turns it off.
					if(param.equals("1")) {
						MAINTENANCE_FLG = true;
					}else {
						MAINTENANCE_FLG = false;
					}
					
				}else if(TAG.equals("maintenance_text")) {
					MAINTENANCE_TEXT = param;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @brief 取得してきたメンテナンス中フラグを返す
	 * @return メンテナンス中フラグ
	 */
	public boolean getMaintenance_flg() {
		return MAINTENANCE_FLG;
	}
	
	/**
	 * @brief 取得してきたメンテナンス説明文を返す
	 * @return メンテナンス説明文
	 */
	public String getMaintenance_text() {
		return MAINTENANCE_TEXT;
	}
}
