/*
 * Collects the favourite shop ids from one reply into a list of integers. XMLParser passes each
 * leaf to set_param, which keeps only shops_id values found under favorites. init_param swaps in a
 * fresh list, so a caller that kept an earlier list still sees the old ids.
 */
package jp.gartador.yakinikusakura.data;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The user's favourite shops (FAVORITE_REQUEST / FAVORITE_REGIST_REQUEST / FAVORITE_DELETE_REQUEST
 * reply), held in RootActivityImpl.favorite_list.
 * Reads <favorites><resource><shops_id>…</shops_id></resource></favorites>; a record without a
 * numeric shops_id is dropped. Other elements are ignored.
 */
public class FavoriteDataList extends XMLParser {

    private ArrayList<Integer> FAVORITE_IDS = new ArrayList<Integer>();

    /**
     * Call before each parse; the list starts empty again.
     */
    public void init_param() {
        FAVORITE_IDS = new ArrayList<Integer>();
    }

    @Override
    protected void set_param(String element, String TAG, String param) {
        // Only the pair favorites/shops_id counts; a shops_id under any other element is ignored.
        if (element.equals("favorites") && TAG.equals("shops_id")) {
            try {
                FAVORITE_IDS.add(Integer.valueOf(param));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shop ids, in the reply's order.
     */
    public ArrayList<Integer> getFavorite_Ids() {
        // This is the live list, not a copy, so a caller that changes it changes this object's
        // state.
        return FAVORITE_IDS;
    }
}
