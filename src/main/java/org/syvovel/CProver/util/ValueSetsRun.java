package org.syvovel.CProver.util;

import java.util.Vector;

/**
 * The value sets found by one run, over all locations.
 */
public class ValueSetsRun {
	/**
	 * Starts empty. It holds items of every location and variable, in the order they were added.
	 */
	public Vector<ValueItem> valueItems = new Vector<ValueItem>();
}
