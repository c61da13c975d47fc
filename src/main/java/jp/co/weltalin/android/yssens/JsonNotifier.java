/*
 * Broadcasts each published JSONObject to registered observers, marking the Observable changed
 * first.
 */
package jp.co.weltalin.android.yssens;

import java.util.Observable;

import org.json.JSONObject;

class JsonNotifier extends Observable {
	public JsonNotifier() {
		super();
	}
	/**
	 * setChanged must come first, because notifyObservers does nothing unless the changed flag is
	 * set.
	 */
	public void publish(JSONObject jsonObject) {
		this.setChanged();
		this.notifyObservers(jsonObject);
	}
}
