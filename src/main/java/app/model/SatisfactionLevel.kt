/*
 * Pairs satisfaction ratings with codes and Chinese labels.
 */
package app.model

enum class SatisfactionLevel (
    val code : Int,
    val label : String

) {
    UN_EVALUATE(0,"未评价"),
    SUPER_SATISFY(1,"非常满意"),
    SATISFY(2,"满意"),
    UN_SATISFY(3,"不满意");

    /**
     * Codes 1 to 3 pick their label. Code 0 and any other code, such as 9, fall back to
     * UN_EVALUATE's label.
     */
    fun getLabelByCode(code : Int) : String{
        return when(code){
            1 -> SUPER_SATISFY.label
            2 -> SATISFY.label
            3 -> UN_SATISFY.label
            else -> UN_EVALUATE.label
        }
    }
}
