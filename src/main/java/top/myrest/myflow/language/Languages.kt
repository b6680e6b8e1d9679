/*
 * Finds a language file for the runtime language and translates language bundles in place.
 * findAvailableLanguage tries candidate languages as files, then as classpath resources, then any
 * file whose name parses as a LanguageType. translate gets a translator from Plugins and
 * recursively rewrites String values in maps and in non-static, non-final fields, with canTraverse
 * bounding the recursion.
 */
package top.myrest.myflow.language

import cn.hutool.core.io.FileUtil
import cn.hutool.core.io.resource.ResourceUtil
import cn.hutool.core.util.ClassUtil
import cn.hutool.core.util.ReflectUtil
import org.slf4j.Logger
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.plugin.SimpleTranslator
import java.io.File
import java.lang.reflect.Modifier

fun findAvailableLanguage(parent: String, prefix: String, extName: String): Pair<LanguageType?, String?> {
    // Candidates are tried in list order; with no entry for the runtime language this loop does
    // nothing.
    val languages =
        LanguageType.getAvailableLanguages()[AppInfo.runtimeProps.language] ?: emptyList()
    languages.forEach {
        // Example: parent "lang", prefix "msg_", extName "json" and a language named EN give
        // lang/msg_en.json with the platform separator.
        val path = "${parent}${File.separator}$prefix${it.name.lowercase()}.$extName"
        // 如果文件存在则直接从文件系统中读取
        val file = File(path)
        if (file.exists()) return it to FileUtil.readUtf8String(file)
        // 如果不是绝对路径则从resource读取
        if (!FileUtil.isAbsolutePath(path)) try {
            return it to ResourceUtil.readUtf8Str(path)
        } catch (e: Exception) {
            // 读取失败则跳过
        }
    }

    // 遍历目录下所有语言文件，寻找可用语言
    File(parent).listFiles()?.forEach {
        if (it.name?.endsWith(".$extName") == true) {
            val mainName = FileUtil.mainName(it)
            try {
                // The prefix is stripped from the base name and uppercased to match an enum name;
                // valueOf throws for unknown names, so that file is skipped.
                val languageType = LanguageType.valueOf(mainName!!.substring(prefix.length).uppercase())
                return languageType to FileUtil.readUtf8String(it)
            } catch (e: Exception) {
                // 文件名不是有效的语言则跳过
            }
        }
    }
    return null to null
}

/**
 * 使用第一个可用的翻译器将languageBundle中的字符串转换为软件当前选择的语言
 */
fun translate(languageBundle: Any?) {
    if (languageBundle == null) return
    val languageType = if (languageBundle is MutableMap<*, *>) {
        languageBundle[LanguageBundle.LANGUAGE_TYPE]
    } else {
        ReflectUtil.getFieldValue(languageBundle, LanguageBundle.LANGUAGE_TYPE)
    }
    // Bundles with no LanguageType marker, or already in the runtime language, are left unchanged.
    if (languageType !is LanguageType || languageType == AppInfo.runtimeProps.language) return

    Plugins.getFirstAvailableTranslator(languageType, AppInfo.runtimeProps.language)?.let {
        translate(it, languageBundle)
    }
}

/**
 * 使用translator将source中的字符串转换为指定语言
 * [source]将会被修改
 */
private fun translate(translator: SimpleTranslator, source: Any?) {
    if (source == null) return

    if (source is MutableMap<*, *>) {
        source.forEach { k, v ->
            if (v is String) {
                // The value is written through a reflective put call, which replaces the entry for
                // a key that is already present.
                ReflectUtil.invoke<Any?>(source, "put", k, translator.translate(v))
            } else if (canTraverse(v)) {
                translate(translator, v)
            }
        }
    } else {
        val clazz = source.javaClass
        ReflectUtil.getFields(clazz).forEach f@{
            // 跳过static和final的字段
            val modifiers = it.modifiers
            // Static and final fields are skipped, so only reassignable instance fields are
            // translated.
            if (Modifier.isStatic(modifiers)) return@f
            if (Modifier.isFinal(modifiers)) return@f

            val v = ReflectUtil.getFieldValue(source, it)
            if (v is String) {
                ReflectUtil.setFieldValue(source, it, translator.translate(v))
            } else if (canTraverse(v)) {
                translate(translator, v)
            }
        }
    }
}

/**
 * 基本类型、基本类型包装类、Logger类等对象不进行递归
 */
private fun canTraverse(value: Any?): Boolean {
    return value != null && !value.javaClass.isPrimitive && !ClassUtil.isPrimitiveWrapper(
        value.javaClass
    )
            && !value.javaClass.isAnnotation && !value.javaClass.isEnum && !value.javaClass.isArray
            && value !is Logger
}
