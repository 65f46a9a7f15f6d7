/*
 * Defines the appeal processing states with their codes and Chinese labels, and turns a code into
 * its label.
 */
package app.model

enum class ProcessStatus(
    val code : Int,
    val label : String) {

    AUDIT_STATUS(0,"待审批"),      //待审批
    PENDING_STATUS(1,"正在处理"),
    FINISH_STATUS(2,"已答复"),
    REJECT_STATUS(3,"已驳回"),     //驳回
    APPEND_COMMAND_STATUS(4,"追加批示"),   //追加批示
    NONE(-1,"");

    /**
     * Codes 0 to 4 return their entry's label. Any other code, such as -1 or 7, gets NONE's label.
     */
    fun getLabelByCode(code : Int) : String{
        return when(code){
            0 -> AUDIT_STATUS.label
            1 -> PENDING_STATUS.label
            2 -> FINISH_STATUS.label
            3 -> REJECT_STATUS.label
            4 -> APPEND_COMMAND_STATUS.label
            else -> NONE.label
        }
    }
}
