/*
 * Checks that FileFormatter.formatSize shows bytes as whole numbers and larger units, in steps of
 * 1024, with one decimal.
 */
package helpers

import org.junit.Assert.assertEquals
import org.junit.Test

class FileFormatterTest {
    @Test
    fun sizesInTheLargestUnitOfAtLeastOne() {
        assertEquals(listOf("0 B", "1023 B", "1.0 KB", "1.5 KB", "1.0 MB", "5.0 MB", "2.0 GB"),
            listOf(0, 1023, 1024, 1536, 1024 * 1024 - 1, 5 * 1024 * 1024, Int.MAX_VALUE).map { FileFormatter.formatSize(it) })
    }
}
