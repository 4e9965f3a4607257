/*
 * Checks how AbstractService turns string tables into its semicolon CSV form and back, since the
 * lisi services pass their DATA that way.
 */
package at.dormevia.client.intern;

import static org.junit.jupiter.api.Assertions.*;

import at.dormevia.client.Service;
import at.dormevia.client.ServiceFactory;
import org.junit.jupiter.api.Test;

/** The CSV rules that the lisi services (L8 to L10) rest on. */
class AbstractServiceCsvTest {

  @Test
  void requestCsvEscapesSemicolonsAndWritesNullsEmpty() throws Exception {
    Service service = ServiceFactory.getInstance().getService("ama.post.lisi_std_banken");
    service.setRequestParameterCSV("DATA", new String[][] {{"a;b", null, "c"}, {"d", "e"}});
    // A semicolon inside a field is escaped as \;, null becomes an empty field, and rows are
    // joined by \n with no newline after the last.
    assertEquals("a\\;b;;c\nd;e", ((AbstractService) service).getRequestParameter("DATA"));
  }

  @Test
  void responseCsvKeepsEscapedSemicolonsAndEmptyFields() throws Exception {
    AbstractService service =
        (AbstractService) ServiceFactory.getInstance().getService("ama.post.lisi_std_banken");
    // \r\n ends a line, the empty line that follows is dropped, and the trailing semicolon yields
    // a fourth empty field in row one.
    service.setResponseParameter("DATA", "a\\;b;;c;\r\n\nx;y");
    String[][] rows = service.getResponseParameterCSV("DATA");
    assertEquals(2, rows.length);
    assertArrayEquals(new String[] {"a;b", "", "c", ""}, rows[0]);
    assertArrayEquals(new String[] {"x", "y"}, rows[1]);
    // A parameter the answer lacks gives an empty array, not null.
    assertEquals(0, service.getResponseParameterCSV("FEHLT").length);
  }
}
