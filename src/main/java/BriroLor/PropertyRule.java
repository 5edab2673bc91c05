package BriroLor;

/**
 * Where an RSS element may stand: the versions that know it (flags 1 for 0.91, 2 for 0.92, 4 for
 * 2.0, as RssFeed's versionFlags) and whether its parent requires it (1) or not (0).
 */
class PropertyRule {
    /**
     * A sum of version flags, so 6 is an element of both 0.92 and 2.0.
     */
    final int versions;
    final int required;

    PropertyRule(int versions, int required) {
        this.versions = versions;
        this.required = required;
    }
}
