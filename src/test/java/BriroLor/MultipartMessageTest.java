package BriroLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipartMessageTest {
	@TempDir
	File folder;

	/** Collects extracted bytes the way FileBackedStore does. */
	static class Collector implements StoreInterface {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		public void notifyProgress(int percentDone) {
		}

		public void notifyData(byte[] data, String name, long size, int remaining) {
			buffer.write(data, 0, data.length);
		}
	}

	private File workbook() throws IOException {
		File file = new File(folder, "book.xlsx");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		String[][] parts = { { "[Content_Types].xml", "<Types/>" }, { "xl/workbook.xml", "<workbook><sheets/></workbook>" },
				{ "xl/_rels/workbook.xml.rels", "<Relationships/>" }, { "xl/calcChain.xml", "<calcChain/>" } };
		for (String[] part : parts) {
			out.putNextEntry(new ZipEntry(part[0]));
			out.write(part[1].getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
		return file;
	}

	private static String read(MultipartMessage zip, Collector collector, String name) throws IOException {
		collector.buffer.reset();
		zip.getHeader("WriteToProgressEvent=true");
		zip.getHeader("WriteToFile=false");
		zip.setMimeType(name);
		zip.getHeader("WriteToProgressEvent=false");
		zip.getHeader("WriteToFile=true");
		return new String(collector.buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void xlsxEntriesAreWrittenReplacedRemovedAndReadBack() throws Exception {
		File file = workbook();
		Collector collector = new Collector();
		MultipartMessage zip = new MultipartMessage(collector);
		zip.setPreamble(file.getPath());
		zip.setIncludeHeaders(true);
		zip.reset();
		assertEquals(4, zip.getEntries().size());
		assertEquals("<workbook><sheets/></workbook>", read(zip, collector, "xl/workbook.xml"));

		String sheet = "<worksheet><sheetData><row r=\"1\"><c r=\"A1\" t=\"str\"><v>x</v></c></row></sheetData></worksheet>";
		zip.addHeader("xl/worksheets/sheet1.xml");
		zip.clearParts();
		zip.addStreamPart("xl/worksheets/sheet1.xml", new ByteArrayInputStream(sheet.getBytes(StandardCharsets.UTF_8)));
		zip.finish();
		zip.clearParts();
		zip.addStreamPart("xl/workbook.xml", new ByteArrayInputStream("<workbook/>".getBytes(StandardCharsets.UTF_8)));
		zip.finish();
		zip.addHeader("xl/calcChain.xml");

		assertEquals(sheet, read(zip, collector, "xl/worksheets/sheet1.xml"));
		assertEquals("<workbook/>", read(zip, collector, "xl/workbook.xml"));
		ZipFile check = new ZipFile(file);
		assertNull(check.getEntry("xl/calcChain.xml"));
		assertEquals(4, check.size());
		check.close();
		assertEquals(1, folder.list().length);
	}

	@Test
	void missingEntryAndMissingArchiveAreErrors() throws Exception {
		MultipartMessage zip = new MultipartMessage(new Collector());
		zip.setPreamble(new File(folder, "none.xlsx").getPath());
		assertThrows(MessageException.class, zip::reset);
		zip.setPreamble(workbook().getPath());
		zip.reset();
		assertThrows(IOException.class, () -> zip.setMimeType("xl/styles.xml"));
	}
}
