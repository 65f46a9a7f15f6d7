package app.ui.translucency

import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Sizes use binary steps of 1024; the unit codes only select the divisor in convertToUnit.
 */
object FileSizeUtils {
    
    /**
     * Unit codes are compared by value in convertToUnit, so they must stay distinct.
     */
    var byteUnit = 1
        private set
    var kiloUnit = 2
        private set
    var megaUnit = 3
        private set
    var gigaUnit = 4
        private set

    /**
     * Get the size of a file/folder in the given unit.
     *
     * @param filePath Path of the file/folder
     * @param unit One of byteUnit, kiloUnit, megaUnit or gigaUnit
     * @return Size rounded to two decimals, or 0.0 on failure or unknown unit
     */
    @JvmStatic
    fun getSizeInUnit(filePath: String, unit: Int): Double {
        val file = File(filePath)
        var totalSize: Long = 0
        try {
            totalSize = if (file.isDirectory) {
                getFolderSize(file)
            } else {
                getFileLength(file)
            }
        } catch (e: Exception) {
            // Any failure is swallowed here, so callers can't tell an error apart from an empty
            // file.
            e.printStackTrace()
            return 0.0
        }
        return convertToUnit(totalSize, unit)
    }


    /**
     * Get the size of a folder by file instance.
     *
     * @param file File instance of folder
     * @return Size of folder described by file
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getFolderSize(file: File): Long {
        var totalSize: Long = 0
        // listFiles() returns null for an unreadable folder; the resulting exception reaches the
        // caller, and getSizeInUnit and getFormattedSize then return 0.0 or "".
        for (subFile in file.listFiles()) {
            totalSize = if (subFile.isDirectory) {
                totalSize + getFolderSize(subFile)
            } else {
                totalSize + getFileLength(subFile)
            }
        }

        return totalSize
    }


    /**
     * Get the formatted file size string.
     *
     * @param filePath Path of the file/folder
     * @return Size of file/folder
     */
    @JvmStatic
    fun getFormattedSize(filePath: String): String {
        val file = File(filePath)
        var totalSize: Long = 0
        try {
            totalSize = if (file.isDirectory) {
                getFolderSize(file)
            } else {
                getFileLength(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        return formatSize(totalSize)
    }

    // A missing file is created empty and reported as 0 bytes.
    @JvmStatic
    @Throws(Exception::class)
    fun getFileLength(file: File): Long {
        return if (file.exists()) {
            // The file is opened, so an unreadable one throws; its length is read as a Long.
            FileInputStream(file).use {
                file.length()
            }
        } else {
            // Reading a size has the side effect of creating the file; a missing parent folder
            // makes this throw instead.
            file.createNewFile()
            0
        }

    }


    /**
     * Get the formatted file size string with the size of file.
     *
     * @param size Size of file/folder
     * @return Size of file/folder in the desired format
     */
    @JvmStatic
    fun formatSize(size: Long): String {
        val sizeStr: String
        // Uses the default locale, so the separator may be ',' and the result is for display only.
        // With "#.00", 1536 gives "1.50KB" and 512 gives "512.00B".
        val df = DecimalFormat("#.00")
        // Zero is handled on its own because "#.00" would give ".00" without a leading digit.
        if (size == 0L) {
            sizeStr = "0B"
        } else if (size < 1024) {
            sizeStr = df.format(size.toDouble()) + "B"
        } else if (size < 1048576) {
            sizeStr = df.format(size.toDouble() / 1024) + "KB"
        } else if (size < 1073741824) {
            sizeStr = df.format(size.toDouble() / 1048576) + "MB"
        } else {
            sizeStr = df.format(size.toDouble() / 1073741824) + "GB"
        }
        return sizeStr
    }

    // Rounds to two decimals by formatting and parsing back.
    private fun convertToUnit(size: Long, unit: Int): Double {
        val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
        val converted: Double
        if (unit == byteUnit) {
            converted = df.format(size.toDouble()).toDouble()
        } else if (unit == kiloUnit) {
            converted = df.format(size.toDouble() / 1024).toDouble()
        } else if (unit == megaUnit) {
            converted = df.format(size.toDouble() / 1048576).toDouble()
        } else if (unit == gigaUnit) {
            converted = df.format(size.toDouble() / 1073741824).toDouble()
        } else converted = 0.0
        return converted
    }
}
