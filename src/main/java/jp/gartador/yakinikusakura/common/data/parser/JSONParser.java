/*
 * Appends quoted "name":"value" text to a private string, using each value's toString.
 */
package jp.gartador.yakinikusakura.common.data.parser;

public class JSONParser {
	private String json="";
	
	public void addElement(String name, Object dat) {
		this.json+= "\"" + name + "\":\"" + dat.toString() + "\"";
	}
}
