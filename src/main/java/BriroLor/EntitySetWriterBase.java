package BriroLor;

/**
 * Writes the service document of a data service: a header, one entry per entity set, a
 * footer. Subclasses give the format.
 */
public abstract class EntitySetWriterBase {
  protected StringBuffer buffer = new StringBuffer();

  /** The document listing the entity sets, each table a script serves. */
  public String write(String serviceName, String baseUri, String[] entitySetNames) {
    // The buffer is kept across calls, so clearing it first keeps the previous document out of
    // this one.
    buffer.setLength(0);
    writeServiceHeader(serviceName, baseUri);
    // Entries follow the order of the array. An empty array gives only the header and footer.
    for (int i = 0; i < entitySetNames.length; i++)
      writeCollection(entitySetNames[i]);
    writeFooter();
    return buffer.toString();
  }

  protected abstract void writeServiceHeader(String entitySetName, String baseUri);

  protected abstract void writeCollection(String entitySetName);

  protected abstract void writeFooter();

  protected abstract String getContentType();

  protected abstract String getVersion();
}
