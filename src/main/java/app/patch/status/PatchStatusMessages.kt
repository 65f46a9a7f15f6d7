/*
 * Maps a numeric patch status code to a fixed message string through one stateless `when`
 * expression, grouped by phase: load, query, request, patch processing, class lookup and preload.
 * `@JvmStatic` lets Java callers invoke `describeStatus` as a static method on the object.
 */
package app.patch.status

object PatchStatusMessages {

    @JvmStatic
    fun describeStatus(code: Int): String {
        // Each branch is a distinct constant, so the out-of-order codes (105 before 103, 123 after
        // 134) do not change the result.
        return when (code) {
            1 -> "加载阶段, 成功"
            4 -> "加载阶段, 失败设备不支持"
            20 -> "加载阶段, 补丁格式非法"

            22 -> "查询阶段, 系统异常"
            6 -> "查询阶段, 没有发布新补丁"
            7 -> "查询阶段, 补丁不是最新的"
            9 -> "查询阶段, 补丁下载成功"
            10 -> "查询阶段, 补丁文件损坏下载失败"
            11 -> "查询阶段, 补丁解密失败"
            12 -> "预加载阶段, 需要重启"
            15 -> "查询阶段, appid异常"
            16 -> "查询阶段, 签名异常"
            17 -> "查询阶段, 系统无效"
            18 -> "查询阶段, 一键清除补丁"

            32 -> "连接异常"
            33 -> "流异常"
            34 -> "请求空异常"
            35 -> "请求完整性校验失败异常"
            36 -> "请求解析异常"
            37 -> "请求缺少必要参数异常"

            72 -> "aes对称解密异常"
            73 -> "补丁SOPHIX.MF文件解析异常"
            74 -> "补丁拷贝异常"
            75 -> "补丁签名校验异常"
            76 -> "补丁和补丁工具版本不一致异常"
            77 -> "补丁zip解析异常"
            80 -> "删除无效odex文件异常"
            81 -> "加载dex异常"

            // Codes 82 to 86 return identifier-style English strings rather than Chinese text.
            82 -> "CODE_LOAD_FIND_CLASS"
            83 -> "CODE_LOAD_FIND_CONSTRUCTOR"
            84 -> "CODE_LOAD_FIND_METHOD"
            85 -> "CODE_LOAD_FIND_FIELD"
            86 -> "CODE_LOAD_ILLEGAL_ACCESS"

            100 -> "预加载成功"
            102 -> "dex加载异常"
            105 -> "基线dex处理异常"
            103 -> "基线dex非zip格式异常"
            132 -> "获取primaryCpuAbis异常"
            133 -> "json格式异常"
            134 -> "lib库不完整异常"
            123 -> "新增资源补丁包异常"
            135 -> "解压异常"
            136 -> "注入异常"

            // These four codes share one message; any other code falls to `else`, where the braces
            // stay literal, so 999 yields "未知异常{999}".
            31, 71, 101, 131 -> "未定义异常"
            else -> "未知异常{$code}"
        }
    }
}
