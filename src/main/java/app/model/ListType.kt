/*
 * Lists the appeal list categories, each pairing a Chinese display label with a numeric code, and
 * maps a label back to its code.
 */
package app.model

enum class ListType (
    val label : String,
    val code : Int
){
    FILTER_LIST("诉求初筛",0),
    AUDIT_LIST("待审批",1),
    PENDING_LIST("待处理",2),
    REVIEW_LIST("待阅",3),
    PROCESSED_LIST("已处理",4),
    ALL_LIST("诉求列表",5),
    FILTER_CONDITION_LIST("筛选",6),
    /**
     * Sentinel entry with code 999 and no label.
     */
    NONE("",999);

    /**
     * Works the same on any entry. It matches the text against every entry's label except NONE's,
     * so unknown text yields -1 rather than 999.
     */
    fun getCodeByLabel(type : String) : Int{
        return when(type){
            FILTER_LIST.label ->{
                FILTER_LIST.code
            }
            AUDIT_LIST.label ->{
                AUDIT_LIST.code
            }
            PENDING_LIST.label ->{
                PENDING_LIST.code
            }
            REVIEW_LIST.label ->{
                REVIEW_LIST.code
            }
            PROCESSED_LIST.label ->{
                PROCESSED_LIST.code
            }
            ALL_LIST.label ->{
                ALL_LIST.code
            }
            FILTER_CONDITION_LIST.label ->{
                FILTER_CONDITION_LIST.code
            }
            else -> {-1}
        }
    }
}
