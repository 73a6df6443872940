/*
 * Callback interface through which a fragment reports a named event with a tag string.
 */
package jp.gartador.yakinikusakura.common.event;

public interface onFragmentEventCallbackListener {
	public void send_event(String tag, String event_name);
}
