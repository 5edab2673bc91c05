/*
 * Finds the .rsb files of a folder once, in the constructor, and on each loadScripts call parses
 * them into ConnectorInfo objects. A file counts only if its parsed root is a ConnectorElement:
 * its attributes fill the info fields, the file name and full path are recorded, and each child
 * section is added with its operation copied into its info. A file that fails at any step is
 * skipped, and logged under "script_connector_failed_to_load" when an error handler is set.
 */
package BriroLor;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class ScriptLoader {

  private LogWriter errorHandler = null;
  private String folderPath = null;
  private Vector scriptFiles = new Vector();

  public ScriptLoader(String folderPath) {
    this.folderPath = folderPath;
    // The file list is fixed here; files added to the folder later are not seen by loadScripts.
    this.scriptFiles = OperationUtils.listFiles(folderPath, "*.rsb");
  }

  public ScriptLoader(String folderPath, LogWriter errorHandler) {
    this(folderPath);
    this.errorHandler = errorHandler;
  }

  public Vector loadScripts() {
    Vector connectors = new Vector();

    for (int index = 0; index < this.scriptFiles.size(); ++index) {
      try {
        ConnectorInfo connector = new ConnectorInfo();
        String path = OperationUtils.combinePath(this.folderPath, (String)this.scriptFiles.elementAt(index));
        File file = new File(path);
        ScriptReader script = new ScriptReader(path);
        script.strictMode = false;
        script.parse();
        if (script.root instanceof ConnectorElement) {
          ConnectorElement element = (ConnectorElement)script.root;
          Enumeration keys = element.attributes.keys();

          while (keys.hasMoreElements()) {
            // Keys are matched in lowercase, "title" exactly and the rest by prefix, so
            // "description" and "desc" both set description; keys that match nothing are ignored.
            String key = ((String)keys.nextElement()).toLowerCase();
            String value = (String)element.attributes.get(key);
            if (key.equals("title")) {
              connector.info.title = value;
            } else if (key.startsWith("desc")) {
              connector.info.description = value;
            } else if (key.startsWith("ver")) {
              connector.info.version = value;
            } else if (key.startsWith("prod")) {
              connector.info.product = value;
            } else if (key.startsWith("conf")) {
              connector.info.configuration = value;
            } else if (key.startsWith("comp")) {
              connector.info.company = value;
            } else if (key.startsWith("copy")) {
              connector.info.copyright = value;
            } else if (key.startsWith("keyword")) {
              connector.info.keywords = value;
            } else if (key.startsWith("url")) {
              connector.info.url = value;
            }
          }

          connector.info.fileName = file.getName();
          connector.info.location = path;

          for (int sectionIndex = 0; sectionIndex < script.root.children.size(); ++sectionIndex) {
            // Every child must be a ScriptSection; any other type throws, and the catch below
            // drops the whole file.
            ScriptSection section = (ScriptSection)script.root.children.elementAt(sectionIndex);
            section.getInfo().operation = section.operation;
            connector.sections.add(section);
          }

          connectors.add(connector);
        }
      } catch (Exception e) {
        if (this.errorHandler != null) {
          this.errorHandler.logError("script_connector_failed_to_load", e);
        }
      }
    }

    return connectors;
  }
}
