/*
 * Has no backing translator, so translate always returns its input unchanged.
 */
package top.myrest.myflow.plugin

import top.myrest.myflow.enumeration.LanguageType

class SimpleSameTranslator(
    sourceLanguage: LanguageType,
    targetLanguage: LanguageType
) : SimpleTranslator(sourceLanguage, targetLanguage, null)
