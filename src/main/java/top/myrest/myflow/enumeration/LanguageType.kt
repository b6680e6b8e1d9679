/*
 * Lists languages with Chinese and native display names, plus a java Locale for a few. The
 * companion builds the source-to-target map for translation by pooling the languages all
 * translators report and pairing each with all the others.
 */
package top.myrest.myflow.enumeration

import java.util.Locale
import top.myrest.myflow.plugin.Plugins

/**
 * @param chineseName 中文显示名称
 * @param localeName 当地语言显示名称
 * @param locale java 中的 `Locale` 对象
 */
enum class LanguageType(
    val chineseName: String,
    val localeName: String,
    val locale: Locale? = null
) {
    /**
     * locale defaults to null, so only entries given a third argument carry one.
     */
    UK_UA("乌克兰语", "українська"),
    EL_GR("希腊语", "Ελληνικά"),
    TR_TR("土耳其语", "Türkçe"),
    EU_ES("巴斯克语", "euskalduna"),
    BG_BG("保加利亚语", "български"),
    CA_ES("加泰罗尼亚语", "català"),

    /**
     * 捷克
     */
    CS_CZ("捷克语", "čeština"),
    DA_DK("丹麦语", "dansk"),
    NL_NL("荷兰语", "Nederlands"),
    FI_FI("芬兰语", "Suomalainen"),
    FR_FR("法语", "Français", Locale.FRENCH),

    /**
     * 匈牙利
     */
    HU_HU("匈牙利语", "Magyar"),
    IS_IS("冰岛语", "íslenskur"),
    ID_ID("印尼语", "bahasa Indonesia"),
    MS_MY("马来语", "Melayu"),
    PL_PL("波兰语", "Polski"),
    PT_PT("葡萄牙语", "Português"),
    RU_RU("俄语", "Русский"),
    SK_SK("斯洛伐克语", "slovenský"),
    ES_ES("西班牙语", "español"),
    SV_SE("瑞典语", "svenska"),
    TH_TH("泰语", "แบบไทย"),
    VI_VN("越南语", "Tiếng Việt"),
    DE_DE("德语", "Deutsch", Locale.GERMAN),
    IT_IT("意大利语", "Italiano", Locale.ITALIAN),
    EN_UK("英语（英国）", "English(UK)", Locale.UK),
    EN_US("英语（美国）", "English(US)", Locale.US),
    JA_JP("日语", "日本語", Locale.JAPANESE),
    KO_KR("韩语", "한국인", Locale.KOREAN),
    MN_MN("蒙古语", "Монгол"),
    NB_NO("挪威语", "norsk"),
    ZH_CN("简体中文", "简体中文", Locale.SIMPLIFIED_CHINESE),
    ZH_TW("繁体中文", "繁體中文", Locale.TRADITIONAL_CHINESE);

    val isEnglish: Boolean
        get() {
            return this == EN_US || this == EN_UK
        }

    val isChinese: Boolean
        get() {
            return this == ZH_CN || this == ZH_TW
        }

    fun toHrefLang(): String {
        // For example, EN_US gives "en-us" and ZH_TW gives "zh-tw".
        return this.name.replace('_', '-').lowercase()
    }

    companion object {
        fun of(code: String): LanguageType {
            // Only case is normalised: "zh_cn" resolves to ZH_CN, while "zh-cn" makes valueOf
            // throw IllegalArgumentException.
            return valueOf(code.uppercase())
        }

        /**
         * @return Map(sourceLanguage, Set(targetLanguages))
         */
        fun getAvailableLanguages(): Map<LanguageType, Collection<LanguageType>> {
            // Seeds EN_US, EN_UK and ZH_CN as sources even when no translator lists them. Further
            // sources follow in enum order.
            val map = mutableMapOf<LanguageType, LinkedHashSet<LanguageType>>(
                EN_US to linkedSetOf(EN_US, EN_UK),
                EN_UK to linkedSetOf(EN_UK, EN_US),
                ZH_CN to linkedSetOf(ZH_CN),
            )
            val supportTypes = Plugins.getTranslators().flatMap { it.getSupportLanguages() }
            LanguageType.entries.forEach { firstType ->
                if (firstType in supportTypes) {
                    // Reuses a seeded set rather than replacing it. A new set starts with the
                    // source itself.
                    val languageSet = map.computeIfAbsent(firstType) {
                        linkedSetOf(it)
                    }
                    supportTypes.forEach { secondType ->
                        if (secondType != firstType) {
                            languageSet.add(secondType)
                        }
                    }
                }
            }

            // Gives every source both English targets. For example, translators listing FR_FR and
            // DE_DE give FR_FR to {FR_FR, DE_DE, EN_US, EN_UK} and ZH_CN to {ZH_CN, EN_US, EN_UK}.
            map.forEach { (_, languageSet) ->
                languageSet.add(EN_US)
                languageSet.add(EN_UK)
            }

            return map
        }
    }
}
