/*
 * Parses a rank-up response: set_param stores the rankup flag, stamp rank and rankup count from
 * their tags whatever the enclosing element, and getRankup and getRank expose the first two.
 * init_param resets all three before a parse.
 */
package jp.gartador.yakinikusakura.data;

import jp.gartador.yakinikusakura.xml.XMLParser;

public class RankUpData extends XMLParser{
	private String TAG = "RankUpData";
	// ランクアップフラグ
	private boolean 	RANKUP_SUCCESS;
	// スタンプランク
	private String 		STAMP_RANK;
	// ランクアップカウント
	private String 		STAMP_COUNT;
	
	public void init_param() {
		RANKUP_SUCCESS = false;
		STAMP_RANK = "";
		STAMP_COUNT = "0";
	}

	@Override
	protected void start_param_set(String element) {
	}

	protected void end_param_set() {
	}

	@Override
	protected void set_param(String element, String TAG, String param) {
		if(TAG.equals("rankup")){
			// Only "1" counts as a rank-up; any other value clears the flag.
			if(param.equals("1")) {
				RANKUP_SUCCESS = true;
			}else {
				RANKUP_SUCCESS = false;
			}
		}else if(TAG.equals("stamp_rank")) {
			// 空の場合は通常ランクとする
			if(param != null && param.length() != 0){
				STAMP_RANK = param;
			}
			else{
				STAMP_RANK = "regular";
			}
		}else if(TAG.equals("rankup_count")) {
			STAMP_COUNT = param;
		}
	}
	
	
	/**
	 * @brief 取得してきたランクアップ信号を返す
	 * @return 取得してきたランクアップ情報
	 */
	public boolean getRankup() {
		return RANKUP_SUCCESS;
	}
	
	/**
	 * @brief 取得してきたスタンプランクを返す
	 * @return 取得してきたスタンプランク
	 */
	public String getRank() {
		return STAMP_RANK;
	}
}
