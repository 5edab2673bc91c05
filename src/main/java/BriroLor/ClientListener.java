package BriroLor;

/**
 * The events that SoapClientAdapter passes on from its SOAP client, under the adapter's names.
 */
public interface ClientListener
{
   /**
    * Each method stands for an event of the SOAP client, under the adapter's name.
    */
   void writeCell(int index, String value);

   void writeCellByName(String name, int index, String value);

   void writeHeader(int index, String name);

   void selectSheet(int index);

   void writeFormula(int index, String formula);

   void setNamedValue(String name, String value);

   void setFlags(String name, boolean[] range);

   void addNamedRange(String name, String startCell, String endCell, String sheet, String comment, boolean wrap);

   void removeRow(int index);

   void notifyTriple(String name, int index, String value);

   void writeNumber(int index, long value, int format);
}
