/*
 * Holds five public strings that anyone holding the instance may overwrite; nothing here checks
 * them, so readers get exactly the last value written.
 */
package jp.gartador.yakinikusakura.data;

/**
 * The file names (without ".png") of the five top-screen buttons in the downloaded template, held
 * in RootActivityImpl.thema and filled by the activity. They start as the template package's
 * names: stamp, history, news, reserve and introduce buttons.
 */
public class ThemaData {
    public String BTN_TOP_LEFT_IMG_URL = "btn_stamp";
    public String BTN_TOP_RIGHT_IMG_URL = "btn_history";
    public String BTN_BOTTOM_LEFT_IMG_URL = "btn_news";
    public String BTN_BOTTOM_CENTER_IMG_URL = "btn_reserve";
    public String BTN_BOTTOM_RIGHT_IMG_URL = "btn_introduce";
}
