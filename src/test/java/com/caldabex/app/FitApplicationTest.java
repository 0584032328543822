/*
 * Checks the string-list codec in FitApplication: encodeStrings turns each entry into encoded text
 * joined with commas, and decodeString splits that text back into an array.
 */
package com.caldabex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FitApplicationTest {

    @Test
    public void stringListsSurviveTheCommaJoinedBase64Text() {
        String[] list = {"Mom, home", "", "Büro"};
        String joined = FitApplication.encodeStrings(list);
        // Three entries give exactly two commas, so the comma inside the first entry must not
        // survive encoding, and the empty middle entry still keeps its place.
        assertEquals(2, joined.replaceAll("[^,]", "").length());
        assertArrayEquals(list, FitApplication.decodeString(joined));
    }

    @Test
    public void trailingEmptyEntriesAreDroppedOnDecode() {
        // The null entry leaves nothing after its comma, and decoding drops that trailing empty
        // field, so only one entry comes back.
        assertEquals("YQ==\n,", FitApplication.encodeStrings(new String[] {"a", null}));
        assertArrayEquals(new String[] {"a"}, FitApplication.decodeString("YQ==\n,"));
    }
}
