/*
 * Checks small formatting and lookup helpers: file and directory sizes with their text forms,
 * decimal formatting, and code/label lookups on several enums, including what they return for
 * unmatched input.
 */
package app

import app.model.ListType
import app.model.ProcessStatus
import app.model.SatisfactionLevel
import app.stats.StatisticsType
import app.ui.translucency.FileSizeUtils
import app.ui.util.formatDecimal
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SmallHelpersTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun sizesAndTheirText() {
        tmp.newFile("a").writeBytes(ByteArray(1536))
        tmp.newFolder("sub").resolve("b").writeBytes(ByteArray(512))
        val dir = tmp.root.path

        // The tree holds 1536 + 512 = 2048 bytes, one of them in a subfolder, so exactly 2.0 KB
        // shows that nested files are summed.
        assertEquals(2.0, FileSizeUtils.getSizeInUnit(dir, FileSizeUtils.kiloUnit), 0.0)
        assertEquals(1536.0, FileSizeUtils.getSizeInUnit("$dir/a", FileSizeUtils.byteUnit), 0.0)
        assertEquals("2.00KB", FileSizeUtils.getFormattedSize(dir))
        // Zero is expected as "0B" with no decimals while 512 keeps two; 1572864 is 1.5 × 1024 ×
        // 1024, hence "1.50MB".
        assertEquals("0B", FileSizeUtils.formatSize(0))
        assertEquals("512.00B", FileSizeUtils.formatSize(512))
        assertEquals("1.50MB", FileSizeUtils.formatSize(1572864))
        assertEquals("1,234.57", 1234.567.formatDecimal("#,##0.00"))
    }

    @Test
    fun enumLookups() {
        assertEquals(2, ListType.NONE.getCodeByLabel("待处理"))
        // Unmatched input falls back to -1, an empty label or NONE, depending on the enum.
        assertEquals(-1, ListType.NONE.getCodeByLabel("其他"))
        assertEquals("已驳回", ProcessStatus.NONE.getLabelByCode(3))
        assertEquals("", ProcessStatus.NONE.getLabelByCode(9))
        assertEquals("满意", SatisfactionLevel.UN_EVALUATE.getLabelByCode(2))
        assertEquals("未评价", SatisfactionLevel.UN_EVALUATE.getLabelByCode(0))
        assertEquals(StatisticsType.AppealSubmit, StatisticsType.NONE.getByCode(2))
        assertEquals(StatisticsType.NONE, StatisticsType.NONE.getByCode(7))
    }
}
