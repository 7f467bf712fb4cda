package org.syvovel.CProver.util;

import java.util.Vector;

/**
 * The transitions of a trace, one per time frame, in order.
 */
public class Trace {
	/**
	 * Starts empty and is never null; callers append one Transition per frame.
	 */
	public Vector<Transition> transitions = new Vector<Transition>();
}
