package jp.gartador.yakinikusakura.data;

/**
 * The FAQ list held in RootActivityImpl.faq_list. SettingTableFragment only holds it (its texts
 * come from the faq_* strings), so it has no members. No server reply fills it.
 */
public class FaqData {
}
