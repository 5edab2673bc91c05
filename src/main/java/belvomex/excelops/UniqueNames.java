package belvomex.excelops;

import BriroLor.DependencyMap;

class UniqueNames {
  private static final String EMPTY_VALUE = "";

  /**
   * Rename a list of strings so that they are unique(case-insensitive). If
   * duplicate name is found, a sequence number starting from 1 will be added to
   * the name.
   * 
   * @param names
   * @return the same list, with duplicates renamed, if duplicate names exist.
   */
  public static String[] makeUnique(String[] names) {
    // Keys are lowercase so names differing only in case count as duplicates.
    DependencyMap<String, String> map = new DependencyMap<String, String>();
    for (int i = 0; i < names.length; i++) {
      String name = names[i];
      String key = name.toLowerCase();
      int seqnum = 0;
      // The suffix keeps increasing until free, so "a", "A", "a1" become "a", "A1", "a11".
      while (map.containsKey(key)) {
        // The table already contains the name, rename it.
        seqnum++;
        key = (name + seqnum).toLowerCase();
      }
      // make sure this name is unique first.
      if (seqnum > 0) {
        name += seqnum;
      }
      names[i] = name;
      map.put(name.toLowerCase(), EMPTY_VALUE);
    }
    return names;
  }

}
