package org.syvovel.CProver.util;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of the variables in one time frame of a trace. A value is written most significant
 * (left) bit first, one character a bit.
 */
public class Transition {
	public String timeFrame;
	private Vector<String> ids = new Vector<String>();
	/**
	 * Ranges are kept as given, so {3, 0} and {0, 3} both describe four bits.
	 */
	private HashMap<String, int[]> ranges = new HashMap<String, int[]>();
	private HashMap<String, String> values = new HashMap<String, String>();

	public Transition(String timeFrame){
		this.timeFrame = timeFrame;
	}

	/**
	 * Adds a variable with its range as declared, {left, right}, and its value.
	 */
	public void addVariable(String id, int[] range, String value){
		// An id added twice appears twice in ids, while ranges and values keep only the last one.
		ids.add(id);
		ranges.put(id, range);
		values.put(id, value);
	}

	/**
	 * The ids that contain filter, in the order they were added.
	 */
	public Vector<String> getIds(String filter){
		Vector<String> res = new Vector<String>();
		for(String id: ids)
			if(id.contains(filter))
				res.add(id);
		return res;
	}

	public int[] getRange(String id){
		return ranges.get(id);
	}

	public String getValue(String id){
		return values.get(id);
	}

	/**
	 * The character at pos counted from the right end of the value, so pos 0 is the last one.
	 */
	public String getBit(String id, int pos){
		String value = values.get(id);
		// For "1X10", pos 0 gives "0", pos 2 gives "X" and pos 3 gives "1". A pos outside 0 to
		// length-1 throws.
		int i = value.length() - pos - 1;
		return value.substring(i, i + 1);
	}
}
