package BriroLor;

/**
 * Charset settings of a component: the mode (0 default, 1 Japanese) and an explicit encoding,
 * which otherwise follows the mode.
 */
class PropertyMap {
	private int mode;
	private String encoding = null;

	PropertyMap(boolean japanese) {
		mode = japanese ? 1 : 0;
	}

	int getMode() {
		return mode;
	}

	void setMode(int value) {
		mode = value;
	}

	String getEncoding() {
		// An empty encoding counts as unset, so the mode picks Shift_JIS or UTF-8.
		if (encoding != null && encoding.length() > 0)
			return encoding;
		return mode == 1 ? "Shift_JIS" : "UTF-8";
	}

	void setEncoding(String value) {
		encoding = value;
	}
}
