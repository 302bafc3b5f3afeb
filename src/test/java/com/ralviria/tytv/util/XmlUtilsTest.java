/*
 * Checks XmlUtils.Dom2Map on a SOAP-style envelope: namespace prefixes are dropped from keys,
 * elements with children become nested maps, text-only and empty elements become strings, and
 * repeated siblings become a list.
 */
package com.ralviria.tytv.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlUtilsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void dropsPrefixesNestsElementsAndListsRepeatedNames() throws Exception {
        Map<String, Object> map = XmlUtils.Dom2Map("<soap:Envelope xmlns:soap=\"urn:s\"><soap:Body>"
                + "<ns1:aRes xmlns:ns1=\"urn:n\" a=\"ignored\"><Result>0</Result><Empty/>"
                + "<One><Name>x</Name></One>"
                + "<Many><Name>a</Name></Many><Many><Name>b</Name></Many></ns1:aRes></soap:Body></soap:Envelope>");
        Map<String, Object> res = (Map<String, Object>) ((Map<String, Object>) map.get("Body")).get("aRes");
        assertEquals("0", res.get("Result"));
        assertEquals("", res.get("Empty"));
        assertEquals("x", ((Map<String, Object>) res.get("One")).get("Name"));
        List<Object> many = (List<Object>) res.get("Many");
        assertEquals(2, many.size());
        assertEquals("b", ((Map<String, Object>) many.get(1)).get("Name"));
        // The four keys Result, Empty, One and Many show that attribute a was not stored and that
        // both Many elements share one list entry.
        assertEquals(4, res.size());
    }
}
