/*
 * Runs the licence installer's console main with scripted answers and checks what it prints.
 * install replaces System.in and System.out and sends HTTPS through a proxy port with no listener.
 * Its finally block restores the streams and clears the proxy properties so later tests are
 * unaffected. The trial key reaches a download that fails and prints manual activation; the
 * malformed key is refused before any download.
 */
package belvomex.jdbc.excel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class ProviderExcelV1LicenseInstallerTest {

  /** Runs the installer's main with the answers on System.in and returns what it printed. */
  private static String install(String answers) throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // No licence server can be had: the download goes through a proxy port where nothing listens.
    int closedPort;
    // Port 0 lets the system pick a free port, and closing the socket at once leaves nothing
    // listening there, so connections through the proxy are refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(closedPort));
    try {
      System.setIn(new ByteArrayInputStream(answers.getBytes("UTF-8")));
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      ProviderExcelV1LicenseInstaller.main(new String[0]);
    } finally {
      System.setIn(in);
      System.setOut(out);
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
    return printed.toString("UTF-8");
  }

  @Test
  void trialGoesToTheDownloadWhichFailsAndPrintsManualActivation() throws Exception {
    // The answers are name, email and product key, then an empty line for the final key press.
    String printed = install("Ann Lee\nann@example.org\nTRIAL\n\n");

    assertTrue(printed.contains("Name: Email Address: "), printed);
    assertTrue(printed.contains("Product Key: "), printed);
    assertTrue(printed.contains("Downloading license data..."), printed);
    assertTrue(printed.contains("Error downloading license: "), printed);
    assertTrue(printed.contains("Please try to activate manually by going to: "), printed);
    // The manual address carries the node id and the form-encoded answers, with the space as + and
    // @ as %40, plus a=itrial for the trial key.
    assertTrue(printed.contains("lic.aspx?prod=RXR1V&nodeid=" + ProviderExcelV1LicenseInstaller.LIC_GETNODEID()
        + "&name=Ann+Lee&email=ann%40example.org&a=itrial"), printed);
    assertFalse(printed.contains("setup=true"), printed);
    assertTrue(printed.endsWith("Press any key to exit..." + System.lineSeparator()), printed);
  }

  @Test
  void invalidProductKeyIsRefusedWithItsCode() throws Exception {
    String printed = install("Ann Lee\nann@example.org\nabc\n\n");

    assertTrue(printed.contains("Error validating user input: Invalid product key [code: C nodeid: "), printed);
    assertFalse(printed.contains("Downloading license data..."), printed);
  }
}
