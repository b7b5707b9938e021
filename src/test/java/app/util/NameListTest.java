/*
 * Checks that NameList collapses duplicates to their first place, that joinNames joins with
 * commas, and how indexOfName finds a name.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class NameListTest {

    @Test
    public void keepsFirstOrderAndFindsNamesBySimpleNameThenWithoutLeadingSegment() {
        NameList list = new NameList("public com.x.Foo", "com.y.Bar", "public com.x.Foo");

        assertArrayEquals(new String[] {"public com.x.Foo", "com.y.Bar"}, list.toArray());
        assertEquals("public com.x.Foo,com.y.Bar", list.joinNames());
        assertEquals(1, list.indexOfName("com.y.Bar"));
        // org.x.Foo shares only its simple name Foo with entry 0, yet is found there. Baz matches
        // nothing and gives -1.
        assertEquals(0, list.indexOfName("org.x.Foo"));
        assertEquals(-1, list.indexOfName("Baz"));
    }
}
