/*
 * Holds a display key and up to two attached values; toString returns the key, so a Swing list or
 * combo box shows the key while the values travel with it. The two-argument constructor leaves
 * value2 null.
 */
package at.dormevia.client.test;

/**
 * Eintrag einer Auswahlliste: angezeigt wird der Schluessel, dahinter stehen ein oder zwei Werte.
 */
public class ListItem {
	private String key;
	private Object value;
	private Object value2;

	public ListItem(String key, Object value) {
		this(key, value, null);
	}

	public ListItem(String key, Object value, Object value2) {
		this.key = key;
		this.value = value;
		this.value2 = value2;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue2() {
		return value2;
	}

	public void setValue2(Object value2) {
		this.value2 = value2;
	}

	public String toString() {
		return key;
	}
}
