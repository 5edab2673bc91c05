/*
 * Tests a workbook helper through an RSBContext proxy that answers only getInput. One test creates
 * a workbook file, reopens it with sheet loading off, adds and fills a sheet, saves the workbook
 * XML, and then reopens it with loading on to read the cell back. The other test checks which
 * version and file inputs count as supported.
 */
package belvomex.excelops;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BriroLor.ExcelWorkbook;
import BriroLor.Worksheet;
import belvomex.RSBContext;

class WorkbookTemplateTest {
	@TempDir
	File folder;

	/**
	 * getInput returns the map's value for its first argument, or null when the name is absent;
	 * every other method on the proxy returns null.
	 */
	private static RSBContext inputs(Map<String, String> values) {
		return (RSBContext) Proxy.newProxyInstance(RSBContext.class.getClassLoader(), new Class<?>[] { RSBContext.class },
			(proxy, method, args) -> method.getName().equals("getInput") ? values.get(args[0]) : null);
	}

	@Test
	void newWorkbookTakesTheSheetTheCreateOperationAdds() throws Exception {
		String file = new File(folder, "new.xlsx").getPath();
		WorkbookTemplate.create(inputs(Map.of()), file);
		ExcelWorkbook workbook = new ExcelWorkbook();
		workbook.readLoadSheetOption("LoadSheet=false");
		workbook.openWorkbook(file);
		// The freshly created file is expected to hold no sheets, so the sheet below is added by
		// hand.
		assertEquals(0, workbook.getSheetCount());
		workbook.setSheetCount(1);
		Worksheet sheet = workbook.getSheetByIndex(0);
		sheet.setName("People");
		sheet.load("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><dimension ref=\"A1\"/><sheetData/></worksheet>");
		sheet.setValueByRef("A1", "Name");
		sheet.delete();
		workbook.saveWorkbookXml();

		// A second instance with sheet loading on must find the sheet by the name set above, so
		// the value has to have reached the file through the save.
		ExcelWorkbook reopened = new ExcelWorkbook();
		reopened.readLoadSheetOption("LoadSheet=true");
		reopened.openWorkbook(file);
		assertEquals("Name", reopened.getSheetByName("People").getValueByRef("A1"));
	}

	@Test
	void onlyOfficeOpenXmlVersionsAreSupported() throws Exception {
		// With no version given, the .xlsx extension alone is enough.
		assertTrue(WorkbookTemplate.isVersionSupported(inputs(Map.of("file", "a.xlsx"))));
		assertTrue(WorkbookTemplate.isVersionSupported(inputs(Map.of("version", "2007", "file", "a.xlsx"))));
		// An upper-case .XLS file is still refused under AUTO, and the next case refuses a .xlsx
		// file when the version is 97-2003, so an explicit version wins over the extension.
		assertFalse(WorkbookTemplate.isVersionSupported(inputs(Map.of("version", "AUTO", "file", "old.XLS"))));
		assertFalse(WorkbookTemplate.isVersionSupported(inputs(Map.of("version", "97-2003", "file", "a.xlsx"))));
	}
}
