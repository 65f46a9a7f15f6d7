package app.net.retrofit

import app.network.request.ProgressRequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Every builder here ends in buildMultipart; params become text form fields and files become file
 * parts.
 */
object MultipartBodyFactory {

    /**
     * 从文件路径构建MultimapBody
     * @param filePath 单个文件路径
     * @return MultimapBody实体
     */
    @JvmStatic
    fun fromFilePath(filePath: String): ProgressRequestBody {
        // An empty map means the body carries only the file part.
        return withParamsAndFilePath(emptyMap(), filePath)
    }

    /**
     * 从多个文件路径构建MultimapBody
     * @param filePaths 多个文件路径
     * @return MultimapBody实体
     */
    @JvmStatic
    fun fromFilePathList(filePaths: List<String>): ProgressRequestBody {
        return withParamsAndFilePaths(emptyMap(), filePaths)
    }

    /**
     * 从多个File文件构建MultimapBody
     * @param files 文件集合
     * @return MultimapBody实体
     */
    @JvmStatic
    fun fromFiles(files: List<File>): ProgressRequestBody {
        return withParamsAndFiles(emptyMap(), files)
    }

    /**
     * 从多个File文件直接构建MultimapBody
     * @param files 文件集合
     * @return MultimapBody实体
     */
    @JvmStatic
    fun buildWithFiles(files: List<File>): ProgressRequestBody {
        return buildWithParams(emptyMap(), files)
    }

    /**
     * 从File文件构建单个MultimapBody
     * @param file 文件
     * @return MultimapBody实体
     */
    @JvmStatic
    fun fromFile(file: File): ProgressRequestBody {
        return withParamsAndFile(emptyMap(), file)
    }

    /**
     * 从携带表单参数，以及单个文件的方式构建MultimapBody
     * @param params 多个参数
     * @param filePath 文件路径
     * @return MultimapBody实体
     */
    @JvmStatic
    fun withParamsAndFilePath(params: Map<String, String>, filePath: String): ProgressRequestBody {
        return withParamsAndFile(params, File(filePath))
    }

    /**
     * 从携带表单参数，多个文件路径方式构建MultimapBody
     * @param params 多个参数
     * @param filePaths 文件路径
     * @return MultimapBody实体
     */
    @JvmStatic
    fun withParamsAndFilePaths(
        params: Map<String, String>,
        filePaths: List<String>
    ): ProgressRequestBody {
        // Paths are not checked here; a path to a missing file fails later in buildMultipart.
        val files = filePaths.map {
            File(it)
        }
        return buildWithParams(params, files)
    }

    /**
     * 从携带表单参数，多个文件方式构建MultimapBody
     * @param params 多个参数
     * @param files 文件集合
     * @return MultimapBody实体
     */
    @JvmStatic
    fun withParamsAndFiles(params: Map<String, String>, files: List<File>): ProgressRequestBody {
        return buildWithParams(params, files)
    }

    /**
     * 从携带表单参数，以及单个文件的方式构建MultimapBody
     * @param params 多个参数
     * @param file 文件
     * @return MultimapBody实体
     */
    @JvmStatic
     fun withParamsAndFile(params: Map<String, String>, file: File): ProgressRequestBody {
        val files = listOf(file)
        return buildWithParams(params, files)
    }

    /**
     * 从携带表单参数，以及多个文件的方式构建MultimapBody
     * @param params 多个参数
     * @param files 文件
     * @return MultimapBody实体
     */
    @JvmStatic
    fun buildWithParams(params: Map<String, String>, files: List<File>): ProgressRequestBody {
        return buildMultipart(params, files)
    }

    private fun buildMultipart(map: Map<String, String>, files: List<File>): ProgressRequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        //参数处理
        for (entry in map) {
            builder.addFormDataPart(entry.key, entry.value)
        }
        // Part names come from list position: three files give "file0", "file1" and "file2", so
        // reordering the list renames the parts.
        for (i in files.indices) {
            val file = files[i]
            // One missing file throws a RuntimeException and no body is returned, even if other
            // files exist.
            if (file.exists()) {
                builder.addFormDataPart(
                    "file$i",
                    file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                )
            } else {
                throw RuntimeException("${file.absoluteFile} File does not exist");
            }
        }
        // Wrapping in ProgressRequestBody happens once, around the whole multipart body, not
        // around each file.
        return ProgressRequestBody(builder.build());
    }


}
