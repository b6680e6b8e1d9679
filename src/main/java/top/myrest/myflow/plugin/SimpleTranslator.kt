/*
 * Binds a source and target language to an optional translator so callers translate text with one
 * call, getting the input back when no translator is set or it returns null.
 */
package top.myrest.myflow.plugin

import org.slf4j.LoggerFactory
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.language.Translator

open class SimpleTranslator(
    val sourceLanguage: LanguageType,
    val targetLanguage: LanguageType,
    val translator: Translator?
) {
    private val log = LoggerFactory.getLogger(SimpleTranslator::class.java)
    open fun translate(text: String): String {

        val targetText = translator?.translate(text, sourceLanguage, targetLanguage) ?: text

        // Equal languages skip the log line.
        if (sourceLanguage != targetLanguage) {
            log.info("translate {} to {}: {}", sourceLanguage, targetLanguage, targetText)
        }

        return targetText
    }
}
