package top.myrest.myflow.language

import top.myrest.myflow.enumeration.LanguageType

/**
 * 翻译器
 */
interface Translator {
    /**
     * Returns the text converted from sourceLanguage into targetLanguage.
     */
    fun translate(text: String, sourceLanguage: LanguageType, targetLanguage: LanguageType): String

    /**
     * 支持的语言列表
     *
     * @return The list of supported languages.
     */
    fun getSupportLanguages(): List<LanguageType>
}
