package BriroLor;

/**
 * Legal sizes in bits: from minimum to maximum in steps (a step of 0 allows the minimum only).
 */
public class KeySizeRange {
	private int minimum;
	private int maximum;
	private int step;

	public KeySizeRange(int minimum, int maximum, int step) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	static boolean allows(KeySizeRange[] ranges, int bits) {
		for (int i = 0; i < ranges.length; i++) {
			KeySizeRange range = ranges[i];
			// E.g. 512 to 1024 in steps of 64 allows 576 but not 600. No range matching, or no
			// ranges, gives false.
			if (bits >= range.minimum && bits <= range.maximum
				&& (range.step == 0 ? bits == range.minimum : (bits - range.minimum) % range.step == 0))
				return true;
		}
		return false;
	}
}
