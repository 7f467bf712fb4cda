package org.syvovel.CProver;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Shared helpers of the plug-in's views: images from icons/ and the names shown while a filter is
 * typed.
 */
public class CProverPlugin {

	private static ImageRegistry images;

	/**
	 * The image icons/name from the class path, made once per name and kept for later calls.
	 */
	public static Image getImage(String name){
		// The registry is created on the first call, not when the class loads.
		if(images == null)
			images = new ImageRegistry();
		// Each name is loaded once, so later calls return the same Image object and callers may
		// compare images with ==.
		if(images.get(name) == null)
			images.put(name, ImageDescriptor.createFromFile(CProverPlugin.class, "/icons/" + name));
		return images.get(name);
	}

	/**
	 * Drops the part of name before the first match of filter, shown as "...". The name stays
	 * whole when the filter is empty, not in it, or matches at its start.
	 */
	public static String shrink(String name, String filter){
		int pos = name.indexOf(filter);
		// A pos of -1 (no match) or 0 (a match at the start, or an empty filter) keeps the name
		// whole. For example, "top.cpu.alu.out" with "alu" gives "...alu.out".
		if(pos <= 0)
			return name;
		return "..." + name.substring(pos);
	}
}
