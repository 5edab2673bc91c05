package BriroLor;

import java.util.Arrays;

import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBItemFormatter;

/**
 * The class implements formatter of item attributes.
 */
class
TableFormatter implements RSBItemFormatter
    {
    /**
     * The formatter's method.
     *
     * @param item   The item to format.
     * @param args   The arguments of the item.
     *
     * @return       The formatted string.
     *
     * @exception RSBException
     */
    public String formatItem (RSBItem item, String args[]) throws RSBException {
        String tableBegin = "<table>";
    
        String content = tableBegin;
        NamespaceAttributes namespace = ((ParamView) item).getAttributes ();

        // Names are sorted so that rows come out in a stable alphabetical order.
        java.util.Vector v = namespace.findValuesMatching ("*", false);
        String[] list = new String[v.size ()];
        for (int i = 0; i < v.size (); i++)
            list[i] = (String)v.elementAt (i);
        Arrays.sort (list);

        for (int i = 0; i < list.length; i++) {
            String valueStr = "";
            java.util.Vector value = namespace.findValues (
                list[i], false);
            // An attribute with more than one value is shown as a nested table, one value per row.
            if (value != null && value.size () > 1) {
                valueStr += "<table>";
                for (int j = 0; j < value.size (); j++) {
                    valueStr += "<tr>";
                    valueStr += "<td>" + 
                        OperationUtils.escape ((String)value.elementAt (j)) + "</td>";
                    valueStr += "</tr>";
                }
                valueStr += "</table>";

            } else {
                String attr = item.getAttr (list[i]);
                // A missing attribute yields a null value, which the string join below turns into
                // the text "null".
                valueStr = (attr == null) ? null :
                    OperationUtils.escape (attr);
            }
            // Names and values are HTML-escaped; the nested table for multiple values is not
            // escaped again.
            content += "<tr><td>" + OperationUtils.escape (list[i]) + "</td><td>" + 
                valueStr + "</td></tr>";
        }
        content += "</table>";
  
        return content;
        }


    /**
     * HTML description of the function.
     *
     * @return The string with description in HTML format.
     *
     */
    public String info ()
        {
        return "<rsb:info title='[item.*]' descr='Formats the " + 
            "attributes of an item as a HTML table.'/>";
        }
    }
