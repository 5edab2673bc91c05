package BriroLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBackedStoreTest {
	@TempDir
	File folder;

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private File workbook() throws Exception {
		File file = new File(folder, "book.xlsx");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		String[][] parts = { { "[Content_Types].xml", "<Types/>" }, { "xl/workbook.xml", "<workbook><sheets/></workbook>" },
				{ "xl/_rels/workbook.xml.rels", "<Relationships/>" }, { "xl/calcChain.xml", "<calcChain/>" } };
		for (String[] part : parts) {
			out.putNextEntry(new ZipEntry(part[0]));
			out.write(utf8(part[1]));
			out.closeEntry();
		}
		out.close();
		return file;
	}

	@Test
	void xlsxPartsAreWrittenReplacedRemovedAndReadBack() throws Exception {
		File file = workbook();
		FileBackedStore store = new FileBackedStore(file.getPath());
		assertArrayEquals(utf8("<workbook><sheets/></workbook>"), store.readBytes("xl/workbook.xml"));

		byte[] sheet = utf8("<worksheet><sheetData><row r=\"1\"><c r=\"A1\" t=\"str\"><v>x</v></c></row></sheetData></worksheet>");
		store.writeFile("xl/worksheets/sheet1.xml", sheet);
		store.writeFile("xl/workbook.xml", utf8("<workbook/>"));
		store.selectFile("xl/calcChain.xml");

		FileBackedStore reopened = new FileBackedStore(file.getPath());
		assertArrayEquals(sheet, reopened.readBytes("xl/worksheets/sheet1.xml"));
		assertArrayEquals(utf8("<workbook/>"), reopened.readBytes("xl/workbook.xml"));
		ZipFile zip = new ZipFile(file);
		assertNull(zip.getEntry("xl/calcChain.xml"));
		assertEquals(4, zip.size());
		zip.close();
		assertEquals(1, folder.list().length);
	}

	@Test
	void missingPartOrArchiveIsAFileError() throws Exception {
		FileBackedStore store = new FileBackedStore(workbook().getPath());
		assertThrows(FormulaException.class, () -> store.readBytes("xl/styles.xml"));
		FileBackedStore none = new FileBackedStore(new File(folder, "none.xlsx").getPath());
		FormulaException e = assertThrows(FormulaException.class, () -> none.readBytes("xl/workbook.xml"));
		assertTrue(e.getMessage().startsWith("Cannot open the file"));
	}
}
