package org.syvovel.CProver.util;

/**
 * One claim check, with the trace that leads to the claim.
 */
public class ClaimCheckRun {
	/**
	 * Starts empty and is never null, so callers append transitions to it directly.
	 */
	public Trace trace = new Trace();
}
