/*
 * Checks Response.createOkResponse: counts given as text become numbers, the flag text becomes
 * hasMoreRows, and the data array is kept as the same object. Counts that are not numbers, or
 * null, and a flag other than exactly "true" or "false" give a ServiceException.
 */
package at.dormevia.client.test.lisi;

import static org.junit.jupiter.api.Assertions.*;

import at.dormevia.client.ServiceException;
import org.junit.jupiter.api.Test;

class ResponseTest {

  @Test
  void okResponseParsesCountsAndFlag() throws Exception {
    String[][] data = {{"x"}};
    Response r = Response.createOkResponse("1", "120", "true", data);
    assertTrue(r.isOk());
    assertEquals(1, r.getAnzRows());
    assertEquals(120, r.getAnzRowsGes());
    assertTrue(r.hasMoreRows());
    assertSame(data, r.getData());
    // A null data array is accepted.
    assertFalse(Response.createOkResponse("0", "0", "false", null).hasMoreRows());
  }

  @Test
  void refusesWhatItCannotParse() {
    assertThrows(ServiceException.class, () -> Response.createOkResponse("x", "1", "true", null));
    assertThrows(ServiceException.class, () -> Response.createOkResponse(null, "1", "true", null));
    ServiceException flag = assertThrows(ServiceException.class,
        () -> Response.createOkResponse("1", "1", "TRUE", null));
    // The flag is matched case-sensitively, so "TRUE" is refused with this message.
    assertEquals("TRUE ist kein boolscher Wert", flag.getMessage());
    assertThrows(ServiceException.class, () -> Response.createOkResponse("1", "1", null, null));
  }
}
