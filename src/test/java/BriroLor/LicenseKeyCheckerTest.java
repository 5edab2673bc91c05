package BriroLor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseKeyCheckerTest {

  @TempDir
  Path home;

  private RuntimeException runtimeCheck(String runtimeKey) {
    String userHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    try {
      return assertThrows(RuntimeException.class,
          () -> LicenseKeyChecker.checkRuntimeKey(14, LicenseKeyChecker.class, runtimeKey, new int[1]));
    } finally {
      System.setProperty("user.home", userHome);
    }
  }

  @Test
  void runtimeCheckWithoutLicenceFileRefuses() {
    String message = runtimeCheck(null).getMessage();

    assertTrue(message.startsWith("Excel Data Provider (BriroLor.LicenseKeyChecker bean). Could not find a valid license"), message);
    assertTrue(message.contains(home.resolve(".BelvoMex").resolve("belvomex.jdbc.excel.lic").toString()), message);
    assertTrue(message.endsWith("[code: G, nodeid: " + LicenseKeyChecker.LIC_GETNODEID() + "]."), message);
  }

  @Test
  void licenceFileWithAnUnsignedKeyAndAForgedRuntimeKeyAreRefused() throws Exception {
    File dir = home.resolve(".BelvoMex").toFile();
    dir.mkdirs();
    String nodeid = LicenseKeyChecker.LIC_GETNODEID();
    // The checker's own registry key, read as it stands rather than spelled here.
    java.lang.reflect.Field registryPath = LicenseKeyChecker.class.getDeclaredField("REGISTRY_PATH");
    registryPath.setAccessible(true);
    Files.writeString(new File(dir, "belvomex.jdbc.excel.lic").toPath(),
        "REGEDIT4\n\n[HKEY_LOCAL_MACHINE\\" + registryPath.get(null) + "]\n\"@\"=\"00-1FFFFFFF\"\n\""
            + nodeid.substring(0, 8) + "\"=\"AAAA\"\n\n");

    String message = runtimeCheck("0".repeat(128)).getMessage();

    assertTrue(message.endsWith("[code: H, nodeid: " + nodeid + "]."), message);
  }
}
