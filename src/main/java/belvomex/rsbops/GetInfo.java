package belvomex.rsbops;

import java.util.Hashtable;
import java.util.Vector;

import BriroLor.OperationInfo;
import BriroLor.ScriptFile;
import BriroLor.ScriptSection;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

/**
 * Describes a script as an entity: its rsb:info title, then one item per column (each attr or
 * output of the rsb:info), as the script's rsb:script section read them.
 */
public class GetInfo implements RSBOperation {

    public String info() {
        return "<rsb:info desc='Describes the entity that a script models.'>" + Core.INFO_NS
            + "<input name=name desc='The path of the script.' required='true'/>"
            + "<output name=info:name desc='The name of the entity (first item).'/>"
            + "<output name=info:cname desc='The name of a column (one item each).'/>"
            + "<output name=info:cdescription desc='The description of the column.'/>"
            + "<output name=info:cdatatype desc='The data type of the column.'/>"
            + "<output name=info:iskey desc='Whether the column is the key.'/>"
            + "</rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        String name = context.getInput("name");
        if (name == null || name.length() == 0) throw new RSBException("rsbGetInfo", "The name of the script must be specified.");
        ScriptFile script = new ScriptFile(context.mapPath(name));
        // the script is only read, never run, so keywords without a handler do no harm
        script.strictMode = false;
        script.parse();
        OperationInfo info = script.document.handler instanceof ScriptSection ? ((ScriptSection) script.document.handler).getInfo() : null;
        String title = info == null ? null : info.name;
        if (title == null || title.length() == 0) {
            title = new java.io.File(name).getName();
            if (title.lastIndexOf('.') > 0) title = title.substring(0, title.lastIndexOf('.'));
        }
        context.setOutput("info:name", title);
        context.pushItem();
        Vector parameters = info == null ? new Vector() : info.parameters;
        for (int i = 0; i < parameters.size(); i++) {
            Hashtable column = (Hashtable) parameters.elementAt(i);
            if (!"output".equals(column.get("type"))) continue;
            context.getOutputItem().clearAttrs("info:name");
            context.setOutput("info:cname", (String) column.get("name"));
            context.setOutput("info:cdescription", text((String) column.get("desc")));
            String type = (String) column.get("xs:type");
            context.setOutput("info:cdatatype", type == null ? "string" : type);
            context.setOutput("info:iskey", String.valueOf("true".equalsIgnoreCase((String) column.get("key"))));
            context.pushItem();
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
