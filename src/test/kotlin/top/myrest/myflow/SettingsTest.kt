/*
 * Checks config persistence, language bundle lookup, language file discovery and translator
 * selection from plugins. Every test starts the app through TestApp.provider. The tests that
 * change shared state, meaning the config file and the registered plugins, restore it in a finally
 * block, so later tests in the same JVM see the app as it was started.
 */
package top.myrest.myflow

import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.enumeration.PluginState
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.language.Translator
import top.myrest.myflow.language.findAvailableLanguage
import top.myrest.myflow.plugin.ParsedPluginInfo
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.plugin.SimpleSameTranslator

class SettingsTest {

    @Test
    fun `config is written and read back, and a damaged file is kept aside and reset to defaults`() {
        TestApp.provider
        // The live config and the file text are kept so that both can be put back afterwards.
        val saved = AppInfo.configProps
        val file = AppInfo.configurationFile
        val original = file.readText()
        try {
            // Replaces the live config, so write() persists these values and load() must read them
            // back.
            AppInfo.configProps = ConfigProps().apply {
                httpPort = 1234
                paramMap["settings.key"] = "value"
            }
            ConfigProps.write()
            ConfigProps.load()
            assertEquals(1234, AppInfo.configProps.httpPort)
            assertEquals("value", AppInfo.configProps.getParam("settings.key", ""))

            // Writes YAML that cannot be parsed. load() must then keep the damaged text in a .bak
            // file, rewrite the file with defaults and fall back to port 8177.
            file.writeText("http-port: [not a port\n")
            ConfigProps.load()
            assertEquals(8177, AppInfo.configProps.httpPort)
            assertTrue(file.readText().contains("http-port: 8177"))
            assertEquals("http-port: [not a port\n", File(file.path + ".bak").readText())
        } finally {
            // Restores the started app's config in memory and on disk, and removes the backup.
            AppInfo.configProps = saved
            file.writeText(original)
            File(file.path + ".bak").delete()
        }
    }

    @Test
    fun `bundle ids join parts, apply transforms and fall back to the app bundle`() {
        TestApp.provider
        // "+" joins the texts of several ids. Here word-sep gives the space between "Copy" and
        // "File".
        assertEquals("Copy File", LanguageBundle.getById(null, "shared.copy+word-sep+shared.file"))
        // The ":" suffixes apply in order: whitespace is removed, then the text is upper-cased.
        assertEquals("COPYRESULTTOTHECLIPBOARD", LanguageBundle.getById(null, "shared.copy-result:remove-whitespace:upper"))
        // An id with no text is returned unchanged.
        assertEquals("no.such.id", LanguageBundle.getById(null, "no.such.id"))
        val source = mapOf("plugin" to mapOf("title" to "Plugin Title"))
        assertEquals("Plugin Title", LanguageBundle.getById(source, "plugin.title"))
        // An id that the given source map lacks falls back to the app bundle.
        assertEquals("Copy", LanguageBundle.getById(source, "shared.copy"))
        // fileCount picks its plural form for a count of 2.
        assertEquals("files", AppInfo.currLanguageBundle.phrase.file.fileCount.get(2))
    }

    @Test
    fun `language files are found by preferred language first, then by any file on disk`() {
        TestApp.provider
        // The directory is wiped and recreated, so only the files written below exist.
        val dir = File("languages").absoluteFile.apply { deleteRecursively(); mkdirs() }
        File(dir, "lang_fr_fr.yml").writeText("fr")
        // With only a French file present, that file is used, and its language and content are
        // returned.
        assertEquals(LanguageType.FR_FR to "fr", findAvailableLanguage(dir.path, "lang_", "yml"))
        File(dir, "lang_en_uk.yml").writeText("uk")
        // Once a UK English file exists, it is chosen over the French one.
        assertEquals(LanguageType.EN_UK to "uk", findAvailableLanguage(dir.path, "lang_", "yml"))
        // A directory that does not exist yields null for both the language and the content.
        assertEquals(null to null, findAvailableLanguage(File(dir, "none").path, "lang_", "yml"))
    }

    @Test
    fun `a running translator plugin serves the language pairs it supports`() {
        TestApp.provider
        val translator = object : Translator {
            override fun translate(text: String, sourceLanguage: LanguageType, targetLanguage: LanguageType) = "[$sourceLanguage>$targetLanguage]$text"
            override fun getSupportLanguages() = listOf(LanguageType.ZH_CN, LanguageType.EN_US)
        }
        val spec = PluginSpecification().apply { id = "test.translator" }
        // Registers a plugin in the RUNNING state that carries the translator.
        Plugins.putInfo(ParsedPluginInfo("", spec, PluginState.RUNNING, translator = translator))
        try {
            // The plugin supports both languages of the pair, so its translator is chosen and
            // receives that pair.
            assertEquals("[ZH_CN>EN_US]x", Plugins.getFirstAvailableTranslator(LanguageType.ZH_CN, LanguageType.EN_US)!!.translate("x"))
            // When source and target are the same, a SimpleSameTranslator is returned instead of
            // the plugin.
            assertTrue(Plugins.getFirstAvailableTranslator(LanguageType.FR_FR, LanguageType.FR_FR) is SimpleSameTranslator)
            // The plugin does not support FR_FR, and the languages differ, so no translator is
            // found.
            assertNull(Plugins.getFirstAvailableTranslator(LanguageType.FR_FR, LanguageType.EN_US))
            assertTrue(AppInfo.runtimeProps.translators.any { it.translator == translator.javaClass.name })
        } finally {
            // Stops and removes the plugin, so its translator cannot serve lookups in later tests.
            Plugins.updateState(spec.id, PluginState.STOPPED)
            Plugins.removeInfo(spec.id)
        }
    }
}
