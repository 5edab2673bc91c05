/*
 * Keeps a spreadsheet workbook in memory: its sheets, named ranges, shared strings, package
 * relationships, content types and styles, plus the calculation settings in one evaluation
 * context. openWorkbook clears everything, then reads the zipped package in a fixed order. It
 * reads workbook.xml first, and the start and end callbacks below turn its sheet and definedName
 * elements into sheets and named ranges. It then reads the relationships, which the later steps
 * need to find the shared strings, styles and sheet parts. Saving goes the other way:
 * buildWorkbookXml regenerates workbook.xml from the captured top-level elements and the current
 * model, writeSheet writes one sheet part, and both need a package opened first.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

import belvomex.RSBUtils;

public class ExcelWorkbook
  implements ContentHandler
{
  private static final String WORKBOOK_PART = "xl/workbook.xml";
  private static final String WORKBOOK_RELS_PART = "xl/_rels/workbook.xml.rels";
  private static final String CONTENT_TYPES_PART = "[Content_Types].xml";
  private static final String CALC_CHAIN_PART = "xl/calcChain.xml";
  private static final String EMPTY_STRING = "";
  /**
   * Top-level workbook children in the order the output must keep; orderOf returns an index into
   * this array.
   */
  private static final String[] WORKBOOK_CHILDREN = { "fileVersion", "fileSharing", "workbookPr", "workbookProtection", "bookViews", "sheets", "functionGroups", "externalReferences", "definedNames", "calcPr", "oleSize", "customWorkbookViews", "pivotCaches", "smartTagPr", "smartTagTypes", "webPublishing", "fileRecoveryPr", "webPublishObjects", "extLst" };
  /**
   * List position is 0-based for getSheetByIndex, while each sheet's own index, used for sheetId
   * and part names, is position + 1.
   */
  private List<Worksheet> sheets = new ArrayList<Worksheet>();
  private CellChangeManager errors;
  private EvalContext2 evalContext;
  /**
   * Keyed by the upper-cased name, so names are case-insensitive; each NamedReference keeps the
   * spelling it was given.
   */
  private DependencyMap<String, NamedReference> namedRanges = new DependencyMap<String, NamedReference>();
  private FileBackedStore zipPackage;
  private ParserWrapper xmlHandler = null;
  /**
   * Top-level elements of workbook.xml in document order. All are kept verbatim except sheets,
   * definedNames and calcPr, which are rebuilt on save.
   */
  private List<XmlElement> workbookElements = new ArrayList<XmlElement>();
  private Relationships relationships = new Relationships();
  private SharedStrings sharedStrings = new SharedStrings();
  private ContentTypesWriter contentTypes = new ContentTypesWriter();
  private StyleSheetParser styles = new StyleSheetParser();
  private boolean loadSheets = false;
  /**
   * Text of the current definedName, gathered by onCharacters and cleared at each definedName
   * start.
   */
  private StringBuffer definedNameText = new StringBuffer();
  private XmlChunkReader parser;
  private String definedNameKey;
  
  /**
   * A negative count makes setSheetCount throw before any change, and the exception is swallowed,
   * which leaves a workbook with no sheets.
   */
  public ExcelWorkbook(int sheetCount)
  {
    reset();
    try
    {
      setSheetCount(sheetCount);
    }
    catch (FormulaException e) {}
  }
  
  public ExcelWorkbook()
  {
    this(1);
  }
  
  /**
   * Replaces the manager and evaluation context and empties every collection. openWorkbook calls
   * this too, so sheets made by the constructor are dropped on open.
   */
  private void reset()
  {
    this.errors = new CellChangeManager(this);
    this.evalContext = new EvalContext2();
    this.xmlHandler = new ParserWrapper(this);
    this.xmlHandler.finish();
    this.xmlHandler.formatValue("CacheContent=false");
    this.xmlHandler.setOpen(false);
    this.workbookElements.clear();
    this.sheets.clear();
    this.namedRanges.clear();
    this.sharedStrings.clear();
    this.relationships.clear();
    this.contentTypes.reset();
    this.styles.reset();
    this.zipPackage = null;
  }
  
  public void setProgressListener(ValueHandler listener)
  {
    this.errors.setSession(listener);
  }
  
  /**
   * Shrinking drops sheets from the end, and growing appends sheets named after their 1-based
   * index. Example: with one sheet, a count of 3 adds Sheet2 and Sheet3 with indexes 2 and 3,
   * while a count of 0 removes all.
   */
  public void setSheetCount(int count)
    throws FormulaException
  {
    if (count < 0) {
      throw new FormulaException(CellChangeManager.CODE_113, "Invalid count.");
    }
    if (count < this.sheets.size()) {
      while (this.sheets.size() > count) {
        this.sheets.remove(this.sheets.size() - 1);
      }
    } else {
      while (count > this.sheets.size())
      {
        Worksheet sheet = new Worksheet(this);
        this.sheets.add(sheet);
        sheet.setSheetIndex(this.sheets.size());
        sheet.setName("Sheet" + this.sheets.size());
      }
    }
  }
  
  public int getSheetCount()
  {
    return this.sheets.size();
  }
  
  /**
   * index is the 0-based list position. An empty workbook or a negative index gives CODE_117, and
   * an index at or past the size gives CODE_105.
   */
  public Worksheet getSheetByIndex(int index)
    throws FormulaException
  {
    if ((this.sheets.size() == 0) || (index < 0)) {
      throw new FormulaException(CellChangeManager.CODE_117, "Invalid operation.");
    }
    if (index >= this.sheets.size()) {
      throw new FormulaException(CellChangeManager.CODE_105, "Index out of range. Index must be between 0 to " + this.sheets.size());
    }
    return this.sheets.get(index);
  }
  
  /**
   * Compares names ignoring case. A name for which isNullOrEmpty is true returns null, while a
   * name that matches no sheet throws CODE_118.
   */
  public Worksheet getSheetByName(String name)
    throws FormulaException
  {
    if (ValueConverter.isNullOrEmpty(name)) {
      return null;
    }
    for (int i = 0; i < this.sheets.size(); i++)
    {
      Worksheet sheet = this.sheets.get(i);
      if (sheet.getName().toLowerCase().equals(name.toLowerCase())) {
        return sheet;
      }
    }
    throw new FormulaException(CellChangeManager.CODE_118, "The specified sheet [" + name + "] could not be found.");
  }
  
  public void disableRecalc()
    throws FormulaException
  {
    this.errors.flush(false);
  }
  
  public void setRecalc(boolean recalc)
    throws FormulaException
  {
    this.errors.flush(recalc);
  }
  
  NamedReference getNamedRange(String name)
  {
    if (ValueConverter.isNullOrEmpty(name)) {
      return null;
    }
    String key = name.toUpperCase();
    if (this.namedRanges.containsKey(key)) {
      return this.namedRanges.get(key);
    }
    return null;
  }
  
  /**
   * Only a formula that is an area operator or a single cell reference resolves, evaluated at row
   * and column 0 with no sheet. Unknown names and any other formula give Area.NONE.
   */
  public Area getNamedRangeValue(String name)
  {
    NamedReference formula = getNamedRange(name);
    Area area = Area.NONE;
    if (formula != null)
    {
      AbstractNode expression = formula.getFormula();
      if ((expression instanceof AreaOperator)) {
        area = ((AreaOperator)expression).computeArea(0, 0, (Worksheet)null);
      } else if ((expression instanceof CellRef)) {
        area = ((CellRef)expression).resolveArea(0, 0, (Worksheet)null);
      }
    }
    return area;
  }
  
  /**
   * One entry per named range, in the map's key order, with each formula rendered back to text at
   * origin 0,0 through the shared evaluation context.
   */
  public NameValue[] getNamedRanges()
  {
    NameValue[] values = new NameValue[this.namedRanges.size()];
    int i = 0;
    for (String key : this.namedRanges.keySet())
    {
      NamedReference formula = this.namedRanges.get(key);
      NameValue nameValue = new NameValue();
      nameValue.name = formula.getName();
      nameValue.value = formula.getFormula().render(0, 0, this.evalContext);
      values[(i++)] = nameValue;
    }
    return values;
  }
  
  /**
   * An index at or past the end of the table gives an empty string instead of an error.
   */
  public String getSharedString(int index)
  {
    if (index < this.sharedStrings.count()) {
      return this.sharedStrings.get(index);
    }
    return "";
  }
  
  /**
   * Only a setting named LoadSheet changes anything. It must be read before openWorkbook to decide
   * whether every sheet's cells are parsed during the open.
   */
  public void readLoadSheetOption(String option)
    throws FormulaException
  {
    KeyValueSetting setting = new KeyValueSetting(option);
    if (setting.matchesName("LoadSheet")) {
      this.loadSheets = setting.asBoolean();
    }
  }
  
  DependencyMap<String, NamedReference> getNamedRangeMap()
  {
    return this.namedRanges;
  }
  
  /**
   * The formula is parsed with R1C1 mode switched off, so it is read in A1 style whatever the
   * workbook's mode, and the mode is restored afterwards. An existing name, compared
   * case-insensitively, is replaced only when replace is true; otherwise CODE_119 is thrown.
   */
  public void defineName(String name, String formula, boolean replace)
    throws FormulaException
  {
    boolean r1c1 = getEvalContext().isR1C1Mode();
    getEvalContext().setR1C1Mode(false);
    AbstractNode expression = this.errors.getDirtyTracker().parse(0, 0, this, formula);
    getEvalContext().setR1C1Mode(r1c1);
    expression.finish();
    String key = name.toUpperCase();
    if (this.namedRanges.containsKey(key))
    {
      if (!replace) {
        throw new FormulaException(CellChangeManager.CODE_119, "You cannot add two named ranges with the same name.");
      }
      this.namedRanges.remove(key);
    }
    this.namedRanges.put(key, new NamedReference(name, expression));
  }
  
  public void removeName(String name)
  {
    if (this.namedRanges.containsKey(name.toUpperCase())) {
      this.namedRanges.remove(name.toUpperCase());
    }
  }
  
  public EvalContext2 getEvalContext()
  {
    return this.evalContext;
  }
  
  CellChangeManager getOptions()
  {
    return this.errors;
  }
  
  /**
   * True only when the context's calcCompleted flag is set and the manager's queue has nothing
   * left. buildWorkbookXml uses it to decide the calcCompleted attribute.
   */
  public boolean isCalcComplete()
  {
    return (this.evalContext.calcCompleted) && (this.errors.queue.remaining() == 0);
  }
  
  StyleSheetParser getStyles()
  {
    return this.styles;
  }
  
  /**
   * The order matters. Sheets exist only after workbook.xml is read, and the relationships must be
   * parsed before shared strings, styles and sheet data, which are found through them.
   */
  public void openWorkbook(String path)
    throws FormulaException
  {
    reset();
    this.zipPackage = new FileBackedStore(path);
    loadWorkbookXml();
    loadRelationships();
    loadSharedStrings();
    loadContentTypes();
    loadStyles();
    if (this.loadSheets) {
      for (Worksheet sheet : this.sheets) {
        loadSheetData(sheet);
      }
    }
  }
  
  public void saveWorkbookXml()
    throws FormulaException
  {
    if (this.zipPackage == null) {
      throw new FormulaException(CellChangeManager.CODE_120, "You must open an Excel file first. ");
    }
    String xml = buildWorkbookXml();
    try
    {
      byte[] bytes = toUtf8Bytes(xml);
      this.zipPackage.writeFile("xl/workbook.xml", bytes);
    }
    catch (Exception e)
    {
      throw new FormulaException(CellChangeManager.CODE_120, e.getMessage());
    }
  }
  
  /**
   * A sheet without a relationship id gets a new rel and content-type override named after the
   * sheet's index. Both of those parts are rewritten first. calcChain.xml is deleted because
   * the cell contents changed.
   */
  public void writeSheet(String name)
    throws FormulaException
  {
    if (this.zipPackage == null) {
      throw new FormulaException(CellChangeManager.CODE_120, "You must open an Excel file first. ");
    }
    Worksheet sheet = getSheetByName(name);
    String xml = sheet.toXml();
    try
    {
      byte[] bytes = toUtf8Bytes(xml);
      if (sheet.getRelationId() == null)
      {
        // Example: a sheet with index 2 gets target worksheets/sheet2.xml and override part
        // /xl/worksheets/sheet2.xml, with the new id taken from nextId.
        Relationship relationship = Relationship.create(this.relationships.nextId(), "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet", "worksheets/sheet" + sheet.getSheetIndex() + ".xml", null);
        sheet.setRelationId(relationship.id);
        this.relationships.add(relationship);
        ContentTypeOverride override = ContentTypeFactory.createOverride("/xl/worksheets/sheet" + sheet.getSheetIndex() + ".xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml", null);
        this.contentTypes.addEntry(override);
        String relationshipsXml = this.relationships.toXml();
        this.zipPackage.writeFile("xl/_rels/workbook.xml.rels", toUtf8Bytes(relationshipsXml));
        String contentTypesXml = this.contentTypes.toXml();
        this.zipPackage.writeFile("[Content_Types].xml", toUtf8Bytes(contentTypesXml));
      }
      // Targets are relative to the xl folder, so worksheets/sheet2.xml is written as
      // xl/worksheets/sheet2.xml.
      Relationship relationship = this.relationships.findById(sheet.getRelationId());
      String entryName = "xl/" + relationship.target;
      this.zipPackage.writeFile(entryName, bytes);
      this.zipPackage.selectFile("xl/calcChain.xml");
    }
    catch (Exception e)
    {
      throw new FormulaException(CellChangeManager.CODE_120, e.getMessage());
    }
  }
  
  /**
   * Declared with Exception because getBytes with a charset name throws a checked encoding
   * exception.
   */
  private static byte[] toUtf8Bytes(String text)
    throws Exception
  {
    return text.getBytes("utf-8");
  }
  
  public void loadSheet(String name)
    throws FormulaException
  {
    loadSheetData(getSheetByName(name));
  }
  
  public void loadStyles()
    throws FormulaException
  {
    Relationship relationship = this.relationships.findByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
    if (relationship != null)
    {
      String entryName = "xl/" + relationship.target;
      byte[] bytes = this.zipPackage.readBytes(entryName);
      parseInto(this.styles, bytes);
    }
  }
  
  private void loadContentTypes()
    throws FormulaException
  {
    byte[] bytes = this.zipPackage.readBytes("[Content_Types].xml");
    parseInto(this.contentTypes, bytes);
  }
  
  private void loadSharedStrings()
    throws FormulaException
  {
    Relationship relationship = this.relationships.findByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings");
    if (relationship != null)
    {
      String entryName = "xl/" + relationship.target;
      byte[] bytes = this.zipPackage.readBytes(entryName);
      parseInto(this.sharedStrings, bytes);
    }
  }
  
  private void loadRelationships()
    throws FormulaException
  {
    byte[] bytes = this.zipPackage.readBytes("xl/_rels/workbook.xml.rels");
    parseInto(this.relationships, bytes);
  }
  
  /**
   * The callbacks below run while the chunks are fed and flush this.parser, so the field is set
   * before the loop. Any failure is reported as CODE_121.
   */
  private void loadWorkbookXml()
    throws FormulaException
  {
    byte[] bytes = this.zipPackage.readBytes("xl/workbook.xml");
    try
    {
      this.parser = new XmlChunkReader(new String(bytes, "utf-8"));
      while (this.parser.hasNext()) {
        this.xmlHandler.addField(this.parser.next());
      }
    }
    catch (Exception e)
    {
      throw new FormulaException(CellChangeManager.CODE_121, "The xml data is not well formed.");
    }
  }
  
  /**
   * A sheet whose relation id matches no relationship is left unloaded, without an error.
   */
  private void loadSheetData(Worksheet sheet)
    throws FormulaException
  {
    Relationship relationship = this.relationships.findById(sheet.getRelationId());
    if (relationship != null)
    {
      String entryName = "xl/" + relationship.target;
      byte[] bytes = this.zipPackage.readBytes(entryName);
      parseInto(sheet, bytes);
    }
  }
  
  /**
   * Any failure from the handler, not only malformed XML, is reported as CODE_121.
   */
  private void parseInto(SheetHandler handler, byte[] bytes)
    throws FormulaException
  {
    try
    {
      handler.load(new String(bytes, "utf-8"));
    }
    catch (Exception e)
    {
      throw new FormulaException(CellChangeManager.CODE_121, "The xml data is not well formed.");
    }
  }
  
  /**
   * The order in which the schema wants the children of workbook; -1 for a name it does not list.
   */
  private static int orderOf(String name)
  {
    for (int i = 0; i < WORKBOOK_CHILDREN.length; i++) {
      if (WORKBOOK_CHILDREN[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Emits the captured top-level elements in order. sheets and definedNames are rebuilt from the
   * current sheet list and named ranges, calcPr gets its calcCompleted attribute from
   * isCalcComplete, and every other element is copied as captured.
   */
  private String buildWorkbookXml()
  {
    // Make sure a definedNames element exists at its place among the workbook children.
    if (this.namedRanges.size() > 0)
    {
      boolean found = false;
      int definedNamesOrder = orderOf("definedNames");
      // The scan starts at 1, which takes element 0 to be the workbook root; definedNames goes
      // before the first element that comes after it.
      int j = 1;
      // Example: elements workbook, fileVersion, workbookPr, bookViews, sheets, calcPr score 0, 2,
      // 4, 5, 9 from index 1 on. calcPr's 9 is past definedNames' 8, so the scan stops at index 5
      // and definedNames is inserted before calcPr. A name that is not in the list scores -1 and
      // is passed over, and reaching the end appends the element.
      while (j < this.workbookElements.size())
      {
        int order = orderOf(this.workbookElements.get(j).name);
        if (order == definedNamesOrder)
        {
          found = true;
          break;
        }
        if (order > definedNamesOrder)
        {
          break;
        }
        j++;
      }
      if (!found) {
        this.workbookElements.add(j, XmlElement.create("definedNames", null));
      }
    }
    XmlBuilder builder = new XmlBuilder("workbook");
    for (XmlElement element : this.workbookElements) {
      if (element.name.equals("sheets"))
      {
        builder.startElement("sheets");
        for (Worksheet sheet : this.sheets)
        {
          builder.startElement("sheet");
          builder.addAttribute("name", sheet.getName());
          builder.addAttribute("sheetId", "" + sheet.getSheetIndex());
          builder.addAttribute("r:id", sheet.getRelationId());
          builder.endEmptyElement();
        }
        builder.endElement();
      }
      else if (element.name.equals("definedNames"))
      {
        // Written even with no names left when the element was captured from the file.
        builder.startElement("definedNames");
        for (NameValue nameValue : getNamedRanges())
        {
          builder.startElement("definedName");
          builder.addAttribute("name", nameValue.name);
          builder.append(XmlBuilder.escape(nameValue.value, false));
          builder.endElement();
        }
        builder.endElement();
      }
      else if (element.name.equals("calcPr"))
      {
        // The change is made on the captured element itself, so it also carries into later saves.
        if (isCalcComplete()) {
          element.removeAttribute("calcCompleted");
        } else {
          element.setAttribute("calcCompleted", "0");
        }
        builder.append(element.toXml());
      }
      else
      {
        builder.append(element.toXml());
      }
    }
    builder.endElement();
    return builder.toString();
  }
  
  /**
   * Appends every character event whatever the current element is. Only text after the last
   * definedName start counts, because that start clears the buffer.
   */
  public void onCharacters(byte[] bytes)
  {
    this.definedNameText.append(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
  }
  
  public void onIgnorableWhitespace(String text) {}
  
  public void onEndPrefixMapping(String text) {}
  
  public void onError(int code, String message) {}
  
  public void onEvalEntity(String name, String[] values)
  {
    XmlBuilder.resolveEntity(name, values);
  }
  
  public void onComment(String text) {}
  
  public void onProcessingInstruction(String text) {}
  
  public void onDeclaration(String text) {}
  
  public void onSpecialSection(String name, String value) {}
  
  public void onStartPrefixMapping(String name, String value) {}
  
  /**
   * workbook, sheets, definedNames and calcPr were recorded at their start, so their gathered
   * content is flushed and discarded here. Elements in the long list are kept verbatim as new
   * top-level elements. Any other element is not stored, and a definedName end adds its gathered
   * text as a named range, replacing an earlier one of that name, with errors ignored.
   */
  public void onEndElement(String namespace, String name, String qualifiedName, boolean empty)
  {
    if (name.equals("workbook"))
    {
      this.parser.flush();
    }
    else if ((name.equals("sheets")) || (name.equals("definedNames")))
    {
      this.parser.flush();
    }
    else if (name.equals("calcPr"))
    {
      this.parser.flush();
    }
    else if ((!name.equals("absPath")) && (!name.equals("bookViews")) && (!name.equals("customWorkbookViews")) && (!name.equals("externalReferences")) && (!name.equals("fileRecoveryPr")) && (!name.equals("fileSharing")) && (!name.equals("fileVersion")) && (!name.equals("functionGroups")) && (!name.equals("oleSize")) && (!name.equals("pivotCaches")) && (!name.equals("webPublishing")) && (!name.equals("webPublishObjects")) && (!name.equals("extLst")) && (!name.equals("workbookPr")) && (!name.equals("workbookProtection")))
    {
      if (name.equals("definedName")) {
        try
        {
          defineName(this.definedNameKey, this.definedNameText.toString(), true);
        }
        catch (Exception e) {}
      }
    }
    else {
      this.workbookElements.add(XmlElement.create(name, this.parser.flush()));
    }
  }
  
  /**
   * sheet elements become worksheets in document order, numbered from 1, with the name and id
   * attributes read from the current element. workbookPr sets the 1904 date system only from a
   * non-empty date1904 that parses, and otherwise sets false. workbook, sheets and definedNames
   * are stored as placeholders at their position.
   */
  public void onStartElement(String namespace, String name, String qualifiedName, boolean empty)
  {
    if (name.equals("sheet"))
    {
      Worksheet sheet = new Worksheet(this);
      try
      {
        // If setName throws, the error is ignored and the sheet is still added.
        sheet.setName(this.xmlHandler.lookupValue("name"));
      }
      catch (Exception e) {}
      this.sheets.add(sheet);
      sheet.setSheetIndex(this.sheets.size());
      sheet.setRelationId(this.xmlHandler.lookupValue("id"));
    }
    else if (name.equals("workbookPr"))
    {
      boolean date1904 = false;
      try
      {
        String str = this.xmlHandler.lookupValue("date1904");
        if (str.length() > 0) {
          date1904 = RSBUtils.getAsBool(str);
        }
      }
      catch (Exception e) {}
      this.evalContext.setDate1904(date1904);
    }
    else if (name.equals("calcPr"))
    {
      // R1C1 mode is on only for refMode R1C1. An absent or empty calcCompleted marks the
      // calculation complete, and the element is kept as an empty element carrying its attributes.
      this.evalContext.setR1C1Mode(this.xmlHandler.lookupValue("refMode").equals("R1C1"));
      String str = this.xmlHandler.lookupValue("calcCompleted");
      if ((str == null) || (str.length() <= 0)) {
        this.evalContext.calcCompleted = true;
      }
      XmlElement element = XmlElement.createWithName("calcPr");
      element.loadAttributes(this.xmlHandler);
      element.empty = true;
      this.workbookElements.add(element);
    }
    else if (name.equals("definedName"))
    {
      this.definedNameKey = this.xmlHandler.lookupValue("name");
      this.definedNameText.setLength(0);
    }
    else if ((name.equals("workbook")) || (name.equals("sheets")) || (name.equals("definedNames")))
    {
      this.workbookElements.add(XmlElement.create(name, this.parser.flush()));
    }
  }
}
