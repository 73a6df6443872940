/*
 * Collects theme and button id/name pairs from parsed XML through the XMLParser hooks. Each
 * "themes" or "buttons" section start appends a blank entry, and set_param fills the newest entry
 * of the matching list. The lookup methods then map an id given as text to its name, returning ""
 * when nothing matches. init_param empties both lists before a fresh parse.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.xml.XMLParser;

public class BaseData extends XMLParser {

    public String TAG = "BaseData";
    private ArrayList<ThemaBase> BASE_THEMA_LIST = new ArrayList<ThemaBase>();
    private ArrayList<ButtonBase> BASE_BUTTON_LIST = new ArrayList<ButtonBase>();

    public void init_param() {
        if (BASE_THEMA_LIST != null) {
            BASE_THEMA_LIST.clear();
            BASE_THEMA_LIST = null;
        }
        BASE_THEMA_LIST = new ArrayList<ThemaBase>();

        if (BASE_BUTTON_LIST != null) {
            BASE_BUTTON_LIST.clear();
            BASE_BUTTON_LIST = null;
        }
        BASE_BUTTON_LIST = new ArrayList<ButtonBase>();
    }

    @Override
    protected void start_param_set(String start_param) {
        // Each section start adds one entry, and the id and name pairs that follow go into that
        // entry.
        if (start_param.equals("themes")) {
            BASE_THEMA_LIST.add(new ThemaBase());
        } else if (start_param.equals("buttons")) {
            BASE_BUTTON_LIST.add(new ButtonBase());
        }
    }

    @Override
    protected void set_param(String start_param, String param, String value) {

        try {
            if (start_param.equals("themes")) {
                // Pairs seen before any section start are dropped, and a non-numeric id is caught
                // below and leaves the id at 0.
                if (BASE_THEMA_LIST.size() > 0) {
                    ThemaBase thema = BASE_THEMA_LIST.get(BASE_THEMA_LIST.size() - 1);
                    if (param.equals("id")) {
                        thema.setThema_ID(Integer.valueOf(value));
                    } else if (param.equals("name")) {
                        thema.setThema_Name(value);
                    }
                }
            } else if (start_param.equals("buttons")) {
                if (BASE_BUTTON_LIST.size() > 0) {
                    ButtonBase button = BASE_BUTTON_LIST.get(BASE_BUTTON_LIST.size() - 1);
                    if (param.equals("id")) {
                        button.setButton_ID(Integer.valueOf(value));
                    } else if (param.equals("name")) {
                        button.setButton_Name(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getThema_Name(String value) {
        String name = "";
        // Null or "" returns "" without parsing, but a non-numeric id throws NumberFormatException
        // to the caller, since nothing here catches it.
        if (value != null && !value.equals("")) {
            int thema_id = Integer.valueOf(value);
            // The loop does not stop at a match, so with duplicate ids the last entry wins: ids 3
            // "a" then 3 "b" return "b".
            for (ThemaBase data : BASE_THEMA_LIST) {
                if (data.getThema_ID() == thema_id) {
                    name = data.THEMA_NAME;
                }
            }
        }
        return name;
    }

    public String getButton_Thema_Name(String value) {

        Log.d(TAG, value);
        // Unlike getThema_Name, there is no null or empty check here, so null or "" throws
        // NumberFormatException to the caller.
        int thema_id = Integer.valueOf(value);
        String name = "";
        for (ButtonBase data : BASE_BUTTON_LIST) {
            // Unfilled entries keep BUTTON_ID 0 and a null name, so a lookup of "0" can match such
            // an entry and return null instead of "".
            if (data.BUTTON_ID == thema_id) {
                name = data.BUTTON_NAME;
            }
        }

        return name;
    }

    /**
     * Returns the stored list itself; because ThemaBase is private, outside code can hold these
     * lists but cannot name their element type.
     */
    public ArrayList<ThemaBase> getBase_Thema_List() {
        return BASE_THEMA_LIST;
    }

    public ArrayList<ButtonBase> getBase_Button_List() {
        return BASE_BUTTON_LIST;
    }

    private class ThemaBase {
        private int THEMA_ID;
        private String THEMA_NAME;

        private void setThema_ID(int value) {
            THEMA_ID = value;
        }

        public int getThema_ID() {
            return THEMA_ID;
        }

        private void setThema_Name(String value) {
            THEMA_NAME = value;
        }

        public String getThema_Name() {
            return THEMA_NAME;
        }
    }

    private class ButtonBase {
        private int BUTTON_ID;
        private String BUTTON_NAME;

        private void setButton_ID(int value) {
            BUTTON_ID = value;
        }

        public int getButton_ID() {
            return BUTTON_ID;
        }

        private void setButton_Name(String value) {
            BUTTON_NAME = value;
        }

        public String getButton_Name() {
            return BUTTON_NAME;
        }
    }


    public void printAll() {

        for (ThemaBase data : BASE_THEMA_LIST) {
            Log.d(TAG, "THEMA_ID " + String.valueOf(data.THEMA_ID));
            Log.d(TAG, "THEMA_NAME " + data.THEMA_NAME);
        }

        for (ButtonBase data : BASE_BUTTON_LIST) {
            Log.d(TAG, "BUTTON_ID " + String.valueOf(data.BUTTON_ID));
            Log.d(TAG, "BUTTON_NAME " + data.BUTTON_NAME);
        }
    }
}
