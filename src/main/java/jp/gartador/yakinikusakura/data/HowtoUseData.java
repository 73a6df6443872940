/*
 * Holds the fixed Japanese headings and body texts for the app's how-to screen as public
 * constants, one title and text pair per feature, with no state or behaviour.
 */
package jp.gartador.yakinikusakura.data;

/**
 * @brief  アプリの使い方説明用テキストを定義するクラス
 */
public class HowtoUseData {
	
	// クーポンに関するテキスト
	public static final String HOWTO_COUPON_TITLE = "クーポン";
	public static final String HOWTO_COUPON_TEXT = "お店で使えるお得なクーポンが配信されます。";
	
	// メニューに関するテキスト
	public static final String HOWTO_MENU_TITLE = "メニュー";
	public static final String HOWTO_MENU_TEXT = "お店の商品やサービスなどを確認出来ます。";
	
	// ニュースに関するテキスト
	public static final String HOWTO_NEWS_TITLE = "ニュース";
	public static final String HOWTO_NEWS_TEXT = "お店からのお知らせが配信されます。セールなどのタイムリーな情報など、確認出来ます。";
	
	// 来店履歴に関するテキスト
	public static final String HOWTO_HISTORY_TITLE = "来店履歴";
	/**
	 * The history section has two captions instead of one body text: one for the next planned
	 * visit and one for the timeline.
	 */
	public static final String HOWTO_HISTORY_RESERVE_TEXT = "次回来店予定とは";
	public static final String HOWTO_HISTORY_TIMELINE_TEXT = "タイムラインとは";
	
	// アクセスに関するテキスト
	public static final String HOWTO_ACCESS_TITLE = "アクセス";
	public static final String HOWTO_ACCESS_TEXT = "店舗の住所や電話番号などの店舗情報を確認出来ます。";
	
	// スタンプに関するテキスト
	public static final String HOWTO_STAMP_TITLE = "スタンプ";
	public static final String HOWTO_STAMP_TEXT = "スタンプを貯めてお得なクーポンをGETしよう!クーポンは、来店時に係員までご提示下さい。";
	
	// その他、設定に関するテキスト
	public static final String HOWTO_SETTING_TITLE = "設定";
	/**
	 * The embedded \n splits the body into two lines wherever the text is displayed.
	 */
	public static final String HOWTO_SETTING_TEXT = "誕生日を登録することで、誕生日の月に素敵なクーポンをプレゼント!\nその他、通知設定やよくある質 問、アプリの使い方などがご確認頂けます。";
	
	// 友達に紹介に関するテキスト
	public static final String HOWTO_INTRODUCE_TITLE = "お友達に紹介";
	public static final String HOWTO_INTRODUCE_TEXT = "お友達にご紹介してスタンプをGET!\nお友達がこのアプリをインストールして、あなたの紹介番号を入力した時点でスタンプをプレゼント！\n※スタンププレゼントは、お一人10人までとなります。";
}
