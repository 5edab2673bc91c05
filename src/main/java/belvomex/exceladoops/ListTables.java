/*
 * Operation that reports the sheets, or their custom names, of one Excel file as ADO table names.
 * exec checks the excelfile input and opens the workbook. It then calls excelListSheets with this
 * object as the callback and pushes one tablename row per collected item. The items list and the
 * context field are instance state shared by exec and fireItem.
 */
package belvomex.exceladoops;

import BriroLor.Formatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

public class ListTables implements RSBCallback, RSBOperation {
    /**
     * Holds the file items first, then the sheet items that fireItem collects for the current
     * file.
     */
    private List<RSBItem> items = new ArrayList<>();
    /**
     * Set at the start of exec; fireItem needs it to create copies, so it works only once exec has
     * begun.
     */
    private RSBContext context = null;

    public void exec(RSBContext context) throws RSBException {
        this.context = context;
        this.items.clear();
        RSBItem curr = this.context.createItem();
        String excelfile = context.getInput("excelfile");
        int i;
        // A null or empty path fails with the second error; a missing path or a directory fails
        // with the first.
        if (excelfile != null && !excelfile.equals("")) {
            File f = new File(excelfile);
            if (f.exists() && f.isFile()) {
                curr = this.context.createItem();
                curr.setAttr("file:fullname", excelfile);
                curr.setAttr("file:name", GetFileName(excelfile));
                this.items.add(curr);
                // Snapshot of the file items, needed because items is cleared and refilled with
                // sheets inside the loop below.
                ArrayList<RSBItem> files = new ArrayList<>();

                for(i = 0; i < this.items.size(); ++i) {
                    files.add(this.items.get(i));
                }

                Iterator<RSBItem> fileIter = files.iterator();

                while(fileIter.hasNext()) {
                    RSBItem currfile = fileIter.next();
                    // Clears the list so that only this file's sheets are collected by fireItem.
                    this.items.clear();
                    String ef = currfile.getAttr("file:name");

                    try {
                        Formatter.openWorkbook(this.context, ef);
                    } catch (IOException e) {
                    }

                    RSBItem input = this.context.createItem();
                    input.setAttr("file", currfile.getAttr("file:fullname"));
                    // Also requests custom names, which the loop below uses when a sheet name is
                    // blank.
                    input.setAttr("includecustomnames", "true");
                    // the sheets are collected through fireItem
                    context.call("excelListSheets", input, this);
                    Iterator<RSBItem> itemIter = this.items.iterator();

                    while(itemIter.hasNext()) {
                        RSBItem item = itemIter.next();
                        String tablename = item.getAttr("excel:sheet");
                        // An item with a blank sheet but a custom name of Totals pushes the
                        // tablename Totals.
                        if (Formatter.isBlank(tablename)) {
                            tablename = item.getAttr("excel:customname");
                        }

                        // Each setOutput and pushItem pair emits one result row.
                        context.setOutput("tablename", tablename);
                        context.pushItem();
                    }
                }

                // Drops the collected sheet items so they are not kept after exec returns.
                this.items.clear();
            } else {
                throw new RSBException("file:name", "The excel file does not exist.");
            }
        } else {
            throw new RSBException("file:name", "An excel file must be specified.");
        }
    }

    /**
     * Cuts everything up to the last backslash, then up to the last slash, and repeats while
     * either cut happened. For example, C:\data/book.xlsx becomes data/book.xlsx and then
     * book.xlsx. A separator at index 0 is not cut, so /book.xlsx is returned unchanged.
     */
    public static String GetFileName(String sFullName) {
        String sFileName = sFullName;
        Boolean more = true;

        int p;
        while(more) {
            more = false;
            p = sFileName.lastIndexOf("\\");
            if (p > 0) {
                sFileName = sFileName.substring(p + 1, sFileName.length());
                more = true;
            }

            p = sFileName.lastIndexOf("/");
            if (p > 0) {
                sFileName = sFileName.substring(p + 1, sFileName.length());
                more = true;
            }
        }

        return sFileName;
    }

    public String info() {
        return "<rsb:info                     desc='Returns a list of Excel tables for ADO.NET.'><ns prefix='excelado'         name='http://www.belvomex.com/ns?ExceladoOps/v2/' /><input name='excelfile'       desc='The location of the excel file.' required='true' />\r\n<output name='tablename'      desc='The name of the table as it will appear ADO.NET.' /></rsb:info>";
    }

    /**
     * Stores a new item filled with copyFrom rather than the object the caller passed in.
     */
    public void fireItem(RSBItem item) throws RSBException {
        RSBItem itm = this.context.createItem();
        itm.copyFrom(item);
        this.items.add(itm);
    }
}
