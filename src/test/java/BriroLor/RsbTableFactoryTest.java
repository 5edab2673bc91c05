package BriroLor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RsbTableFactoryTest {

  @Test
  void queriesOfScriptOperationsAreRefusedWithoutALicence(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("sys_connect.rsd"), ("<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
        + "<rsb:info title=\"sys_connect\"/></rsb:script>").getBytes(StandardCharsets.UTF_8));
    DataConnection conn = RsbTableFactory.openConnection("Location=" + dir, null);
    conn.open();
    RuntimeException refused = assertThrows(RuntimeException.class,
        () -> RsbTableFactory.executeQuery(conn, "SELECT * FROM People", List.of(), 1));
    assertTrue(refused.getMessage().contains("Could not find a valid license"));
    assertThrows(RuntimeException.class, () -> RsbTableFactory.executeQuery(conn, "getdeleted", List.of(), 4));
  }
}
