/*
 * Checks that Base64Util encodes a string to a fixed expected text, keeps long output on a single
 * line and decodes it back unchanged.
 */
package app.config.codec

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Base64UtilTest {

    @Test
    fun encodesUtf8OnOneLineAndDecodesBack() {
        assertEquals("5a+G56CB", Base64Util.encode("密码"))
        // Each repeat is 9 UTF-8 bytes, so 180 bytes encode to 240 characters, well past the 76 at
        // which MIME-style encoders wrap lines.
        val long = "密码abc".repeat(20)
        val encoded = Base64Util.encode(long)
        assertFalse(encoded.contains("\n"))
        assertEquals(long, Base64Util.decode(encoded))
    }
}
