package BriroLor;

/**
 * What a module says of itself: a jar's manifest or a connector script's attributes.
 */
class ModuleInfo {
  /**
   * Every field stays null until whoever reads the module fills it.
   */
  public String fileName;
  public String location;
  public String title;
  public String description;
  public String version;
  public String product;
  public String configuration;
  public String company;
  public String copyright;
  public String keywords;
  public String url;
  public String platforms;
}
