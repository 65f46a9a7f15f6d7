/*
 * Catalogues the statistics metrics and turns a code into its entry. Each metric carries a code,
 * title, unit, secondary-figure label and description.
 */
package app.stats

enum class StatisticsType (
    val code : Int,
    val title : String,
    val unit : String,
    val dailyLabel : String,
    val description : String
){

    EnterpriseRegister(
        0,
        "累计企业注册量",
        "家",
        "日均企业注册量",
        "实时统计，截止当前系统累计企业注册总量，周环比，日环比，以及日均企业注册数"
    ),
    PersonalRegister(
        1,
        "累计个人注册量",
        "人",
        "日均个人注册量",
        "实时统计，截止当前系统累计个人注册总量，周环比，日环比，以及日均个人注册数"
    ),
    /**
     * Its secondary label names the reply rate rather than a daily average.
     */
    AppealSubmit(
        2,
        "累计诉求提交量",
        "条",
        "诉求答复率",
        "实时统计，截止当前系统累计企业提交的诉求总量，周环比，日环比，诉求答复率=答复诉求数/诉求总数*100%"
    ),
    ProductPublish(3,
        "产品发布数",
        "个",
        "日均发布数",
        "实时统计，截止当前系统累计产品发布数，周环比，日环比，以及日均产品发布数"
    ),
    /**
     * Sentinel entry with code -1 and empty texts.
     */
    NONE(
        -1,
        "","","","",
    );

    /**
     * Codes 0 to 3 return their entry. Any other code returns NONE, so the result is never null.
     */
    fun getByCode(code : Int) : StatisticsType{
        return when(code){
            0 -> EnterpriseRegister
            1 -> PersonalRegister
            2 -> AppealSubmit
            3 -> ProductPublish
            else -> NONE
        }
    }

}
