/*
 * Walks an XML string with an Android pull parser and reports what it finds to subclasses through
 * three hook methods that do nothing here. It tracks the open tag and a list of enclosing tags
 * that have children, "resource" excluded. Text is reported under the innermost such tag, and each
 * "resource" element reports its start and end with that tag's name.
 */
package jp.gartador.yakinikusakura.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XMLParser {

    private String xml_dat;
    HashMap<String, Object> map = new HashMap<String, Object>();
    public void Parse(String xml_data) throws IOException, XmlPullParserException{
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml_data.toString()));
        int eventType = parser.getEventType();
        String tag_name = "";
        ArrayList<String> element_list = new ArrayList<String>();
        while(eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:
                    // A tag joins the list only when a child tag opens inside it, so leaf elements
                    // never enter it.
                    if(!tag_name.equals("") && !tag_name.equals("resource")){
                        element_list.add(tag_name);
                    }
                    // Fires when the first child of a resource element opens; a resource without
                    // child tags never calls start_param_set.
                    if(tag_name.equals("resource")){
                        start_param_set(element_list.get(element_list.size()-1));
                    }
                    tag_name = parser.getName();

                    break;

                case XmlPullParser.TEXT:
                    if (!element_list.isEmpty()) {
                        // For <shops><resource><name>A</name></resource></shops> this gives
                        // set_param("shops", "name", "A"); after an end tag the tag name is "", so
                        // text before the next tag arrives with an empty tag name.
                        set_param(element_list.get(element_list.size() - 1), tag_name, parser.getText());
                    } else {
                        set_param("", tag_name, parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if(element_list.size() != 0){
                        // In the same example, closing resource and then closing shops each call
                        // end_param_set("shops").
                        if(element_list.get(element_list.size() - 1).equals(parser.getName())){
                            end_param_set(element_list.get(element_list.size() - 1));
                        }else {
                            if(parser.getName().equals("resource")){
                                end_param_set(element_list.get(element_list.size() - 1));
                            }

                        }
                    }

                    if(!element_list.isEmpty() && element_list.contains(parser.getName())){
                        // remove(Object) drops only the first match, so with nested groups of the
                        // same name the outer one goes first.
                        element_list.remove(parser.getName());
                    }
                    tag_name = "";

                    break;
            }
            eventType = parser.next();

        }
    }
    //閉じタグを読んだら
    protected void end_param_set(String tag_name){

    }
    //開始タグを読んだら
    protected void start_param_set(String tag_name){

    }
    //テキストを読んだら
    protected void set_param(String resource_name, String tag_name, String text){

    }
}
