package org.syvovel.CProver.util;

/**
 * One value that a variable can hold at a location.
 */
public class ValueItem {
	/**
	 * Compared with Location.equals, so items at the same file and line group together.
	 */
	public Location location;
	public String identifier;
	public String value;
	public ValueItem(Location location, String identifier, String value){
		this.location = location;
		this.identifier = identifier;
		this.value = value;
	}
}
