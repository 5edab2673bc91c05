/*
 * Runs a console flow that works out where the license file goes, asks for a name, email and
 * product key, checks the key locally, downloads license text and verifies it. install drives the
 * whole flow. getLicenseFile gives the target path, promptInput reads answers through
 * responseReader, and trimChars appends URL-encoded query parameters to activateUrl. Downloaded
 * lines go to licenseWriter when one is set, otherwise to the license file. setResponseReader must
 * be called before install, since both the prompts and the closing exit prompt read from it.
 */
package belvomex.jdbc.excel;

import BriroLor.LicenseKeyChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Prompts the user for information, then downloads and installs a license file.
 */

public class ProviderExcelV1LicenseInstaller extends LicenseKeyChecker {

	/**
	 * Holds a buffered wrapper around the reader given to setResponseReader; it stays null until
	 * then.
	 */
	private BufferedReader responseReader = null;
	/**
	 * Holds an optional sink for downloaded license lines; when it is null, install writes to the
	 * file path from getLicenseFile.
	 */
	private Writer licenseWriter = null;

	/**
	 * Installs a license file.
	 */
    public static void main(String[] args) {

        ProviderExcelV1LicenseInstaller o = new ProviderExcelV1LicenseInstaller();
        // Wires standard input so both the prompts and the final "press any key" wait read from
        // the console.
        o.setResponseReader(new InputStreamReader(System.in));
        o.install();
    }

	/**
	 * Sets the response reader.
	 * 
	 * @param responseReader The response reader.
	 */
	public void setResponseReader(Reader responseReader) {
		this.responseReader = new BufferedReader(responseReader);
	}

	/**
	 * Sets the license writer.
	 * 
	 * @param licenseWriter The license writer.
	 */
	public void setLicenseWriter(Writer licenseWriter) {
		this.licenseWriter = licenseWriter;
	}

	/**
	 * Returns the full path of the license file.
	 */
	public String getLicenseFile() {

		Class clazz = ProviderExcelV1LicenseInstaller.class;
		// Resource path of this class, e.g.
		// "/belvomex/jdbc/excel/ProviderExcelV1LicenseInstaller.class".
		String classfile = '/' + clazz.getName().replace('.', '/') + ".class";
		URL url = clazz.getResource(classfile);
		String fullpath = url.getFile();

		int start = 0;
		// Removes a leading "file:" scheme, which jar resource paths carry before the jar
		// location.
		if (fullpath.startsWith("file:")) {
			start = "file:".length();
		}

		// A "!" means the class was loaded from inside a jar, e.g.
		// "file:/opt/lib/belvomex.jdbc.excel.jar!/belvomex/...". The license file is then placed
		// beside the jar.
		int end = fullpath.indexOf("!");
		if (end > -1) {
			fullpath = fullpath.substring(start, end);
			fullpath = fullpath.replaceAll("belvomex.jdbc.excel.jar", "belvomex.jdbc.excel.lic");
		} else {
			fullpath = fullpath.substring(start);
			// For a class loaded from a directory, e.g.
			// "/app/classes/belvomex/jdbc/excel/ProviderExcelV1LicenseInstaller.class", this gives
			// "/app/classes/belvomex.jdbc.excel.lic".
			fullpath = fullpath.replaceAll(classfile, "/belvomex.jdbc.excel.lic");
		}

		// Turns escapes in the URL path, such as "%20", back into plain characters so File gets a
		// real path.
		return URLDecoder.decode(fullpath);
	}

	/**
	 * Installs the license file.
	 */
	public void install() {

		try {
			File licenseFile = null;
			try {
				// Any failure while resolving the path ends install early with a message.
				licenseFile = new File(getLicenseFile());
			} catch(Exception e) {
				System.out.println("Could not find belvomex.jdbc.excel.jar.");
				return;
			}

			String productCode = "RXR1V";
			String activateUrl = "https://www.licensing.example/download/lic.aspx?prod="+productCode;
			String evaluationMode = "SURBV";

			try {

				String nodeId = LIC_GETNODEID();
				// The node id is the first query parameter and is also shown in key errors.
				activateUrl += trimChars("nodeid", nodeId);

				System.out.println("Please enter your name and email address:");
				String name = promptInput("Name");
				String email = promptInput("Email Address");

				System.out.println();
				System.out.println("Please enter your Product Key:");
				System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
				String prodKey = promptInput("Product Key");

				activateUrl += trimChars("name", name);
				activateUrl += trimChars("email", email);

				// "TRIAL" in any letter case skips local key checks and requests a trial license.
				if (prodKey.equalsIgnoreCase("TRIAL")) {
					activateUrl += trimChars("a", "itrial");
				} else {

					activateUrl += trimChars("sno", prodKey);

					// Validate the prod key.
					byte[] OID = ("" + '\0').getBytes();
					byte[] keybuf = ("Apzemftoq6p1alru" + '\0').getBytes();

					scramble(keybuf, (byte) productCode.charAt(2), (byte) productCode.charAt(4));

					byte[] keyDataBuffer = (prodKey + '\0').getBytes();
                
					scrambleBytes(keyDataBuffer, 0);
					String sprodKey = new String(keyDataBuffer);

					byte[] edSNO = (evaluationMode + '\0').getBytes();
					scrambleBytes(edSNO, 0);

					String edSNOString = new String(edSNO).trim();

					// When the first scrambled byte is 88, the key carries extra data. Keys under
					// 25 bytes, terminator included, are rejected. Otherwise bytes 19 to 24 become
					// OID, bytes 1 to 18 become the key body, and sprodKey loses its first
					// character.
					if ((OID[0] == 0) & (keyDataBuffer[0] == 88)) {
						if (keyDataBuffer.length < 25) {
							throw new Exception("You must enter a valid Product Key in order to continue.");
						}

						OID = new byte[7];
						System.arraycopy(keyDataBuffer, 19, OID, 0, 6);
						byte[] sub = new byte[19];
						sub[18] = 0;
						System.arraycopy(keyDataBuffer, 1, sub, 0, 18);
						keyDataBuffer = sub;
						if ((sprodKey.length() >= 1)) {
							sprodKey = sprodKey.substring(1);
						}

					}

					boolean valid = false;
					// A key whose scrambled text contains the scrambled evaluation marker is
					// accepted without a signature check.
					if (sprodKey.indexOf(edSNOString) > -1) {
						valid = true;
					}

					if (!valid) {
						// Verify the key's signature.
						int bi = LIC_VERSIG(keyDataBuffer, new byte[0], OID, keybuf);
						if (bi != 0) {
							// Maps a nonzero result to a letter; for example 1 gives 'B'.
							char c = (char) (65 + bi);
							String error = "Invalid product key [code: " + c + " nodeid: "+nodeId+"].";
							throw new Exception(error);
						}
					}

					activateUrl += trimChars("a", "xset");
				}
			} catch(Exception e) {
				System.out.println("Error validating user input: "+e.getMessage());
				System.out.println("Contact support@licensing.example for further help.");
				return;
			}

			String license = "";
			BufferedReader br = null;
			PrintWriter lic = null;
			try {
				System.out.println();
				System.out.println("Downloading license data...");

				// The setup flag goes only on the download request, so the activateUrl shown for
				// manual activation does not include it.
				URL url = new URL(activateUrl + trimChars("setup", "true"));
				br = new BufferedReader(new InputStreamReader(url.openStream()));

				if (licenseWriter != null) {
					lic = new PrintWriter(licenseWriter);
				} else {
					lic = new PrintWriter(new FileWriter(licenseFile));
				}

				String line = null;
				StringBuilder sb = new StringBuilder();
				// Each line is written out as soon as it is read, before verification. sb puts
				// CRLF before every line, so the text starts with "\r\n".
				while ((line = br.readLine()) != null) {
					lic.println(line);
					sb.append("\r\n");
					sb.append(line);
				}

				System.out.println("Verifying license data...");
				license = sb.toString();

				// A non-empty response without "REGEDIT4" counts as an error. Its first non-blank
				// line replaces activateUrl and the rest becomes the message. For example,
				// "\r\nLINE1\r\nBad key" gives "LINE1" and "Bad key".
				if ((license.length() > 0) & (license.indexOf("REGEDIT4") == -1)) {
					int si = 0;
					char ch = license.charAt(si);
					while ((ch == '\r') | (ch == '\n') | (ch == '\t') | (ch == ' ')) {
						si++;
						ch = license.charAt(si);
					}

					int ei = si;
					while ((ch != '\r') & (ch != '\n')) {
						ei++;
						ch = license.charAt(ei);
					}

					activateUrl = license.substring(si, ei);
					while ((ch == '\r') | (ch == '\n')) {
						ei++;
						ch = license.charAt(ei);
					}

					String errorMessage = license.substring(ei);
					throw new Exception(errorMessage);
				}

			} catch(Exception e) {

				System.out.println("Error downloading license: "+e.getMessage());
				System.out.println("\r\nPlease try to activate manually by going to: ");
				System.out.println(activateUrl);

				System.out.println("Contact support@licensing.example for further help.");
				return;
			} finally {

				// Runs on every path; flushing lic pushes buffered lines to the file or writer
				// before closing.
				if (br != null) {
					try {
						br.close();
					} catch(IOException ioe) {}
				}

				if (lic != null) {
					lic.flush();
					lic.close();
				}
			}

			// Check the key
			int[] reason = new int[1];
			try {
				// reason[0] receives the code that is shown as a letter on failure. A failed check
				// deletes the license file that was just written.
				checkMachineKey(0, null, reason, new String[1], false, new int[1]);
				System.out.println("License installation succeeded.");
			} catch(Exception e) {
				char c = (char) (65 + reason[0]);
				System.out.println("License verification failed [code: "+c+"]. Please try again.");
				System.out.println("Contact support@licensing.example for further help.");

				if (licenseFile.exists()) {
					licenseFile.delete();
				}
			}
		} finally {
			// Still runs after the early returns above, so the console waits for one character
			// before exiting.
			try {
				System.out.println();
				System.out.println("Press any key to exit...");
				responseReader.read();
			} catch(IOException ioe) {}
		}
	}

	private String promptInput(String prompt) throws IOException {
		System.out.print(prompt+": ");
		// Returns null when input has ended.
		return responseReader.readLine();
	}

	private String trimChars(String name, String value) throws IOException {
		// For example, ("name", "A B") gives "&name=A+B".
		return "&"+name+"="+URLEncoder.encode(value, "UTF-8");
	}

}
