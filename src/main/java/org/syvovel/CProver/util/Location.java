package org.syvovel.CProver.util;

/**
 * A line in a source file, equal to any other location with the same file and line.
 */
public class Location {
	public String file;
	public int line;
	public Location(String file, int line){
		this.file = file;
		this.line = line;
	}
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Location))
			return false;
		Location loc = (Location) obj;
		return line == loc.line && file.equals(loc.file);
	}
	@Override
	public int hashCode() {
		// Matches equals: the same file and line give the same hash, so a Location can serve as a
		// map key.
		return file.hashCode() * 31 + line;
	}
}
