/*
 * Keeps the user's application settings as mutable properties with built-in defaults, and saves
 * and restores them as YAML in AppInfo.configurationFile. load() parses that file into
 * AppInfo.configProps; when the file is missing or will not parse, it builds a fresh instance,
 * sets the language from the platform locale and calls write(). write() serializes whatever
 * AppInfo.configProps holds at that moment, so it must be set first. The nested HotkeyPair,
 * TranslatorPriority and EncryptAlgorithm types each offer an empty constructor beside a full one,
 * so they can be created blank and filled through their setters.
 */
package top.myrest.myflow.config

import cn.hutool.core.io.FileUtil
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionPlaceholderDefaultUpdater
import top.myrest.myflow.action.AppGuideDocToolbar
import top.myrest.myflow.action.OpenFileChooserActionHandler
import top.myrest.myflow.action.ToggleActionWindowPinStateActionHandler
import top.myrest.myflow.action.ToggleActionWindowVisibleActionHandler
import top.myrest.myflow.action.UnpinKeywordActionHandler
import top.myrest.myflow.constant.AppConsts
import top.myrest.myflow.enumeration.CornerType
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.enumeration.MouseButton
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.Platforms

/**
 * The initializers below are the values a freshly created instance gets, which is also what a
 * missing or damaged config file falls back to before the language is detected.
 */
class ConfigProps {

    /**
     * app language
     */
    var language: LanguageType = LanguageType.EN_US

    /**
     * current theme class name
     */
    var theme: String = "top.myrest.myflow.baseimpl.theme.LightTheme"

    var showOnStartup: Boolean = true

    var runOnBoot: Boolean = false

    /**
     * class name of the action placeholder updater
     */
    var actionPlaceholderUpdater: String = ActionPlaceholderDefaultUpdater::class.java.name


    /**
     * Pin the action window to front when action window startup shows
     */
    var pinActionWindowOnStartupShow: Boolean = false

    /**
     * whether to auto-update the application
     */
    var autoUpdate: Boolean = true

    /**
     * when a action register its handler, if handler can run by any action type.
     */
    var allowActionTextTypeSpecified: Boolean = false

    /**
     * opacity of the action window
     */
    var opacity: Float = 1f

    /**
     * disabled plugin id list
     */
    var disabledPluginIds: List<String> = ArrayList()

    /**
     * disabled action handlers
     */
    var disabledActionHandlers: List<String> = ArrayList()

    /**
     * disabled callback extensions
     */
    var disabledCallbackExtensions: List<String> = ArrayList()

    /**
     * user specified plugin jar file path
     */
    var externalPluginPaths: List<String> = ArrayList()

    /**
     * user specified keyword
     * key -> handler name
     * value -> keywords
     */
    var userKeywords: ConcurrentHashMap<String, List<String>> = ConcurrentHashMap()

    /**
     * Holds a fully qualified class name as a plain string, so a wrong name is not caught here.
     */
    var actionWindowProvider: String = "top.myrest.myflow.actionwindow.MyActionWindowProvider"


    /**
     * pinned actions
     */
    var pinActions: List<String> = mutableListOf(
        "top.myrest.myflow.builtin.File",
        "top.myrest.myflow.builtin.Clipboard.Func"
    )

    /**
     * enabled main toolbar items
     */
    var enabledMainToolbar: List<String> = mutableListOf(
        "top.myrest.myflow.action.my.ScreenshotToolbar",
        "top.myrest.myflow.qrcode.QrcodeDecodeScannerToolbar",
        "top.myrest.myflow.baseimpl.setting.AppSettingsToolbar",
        "top.myrest.myflow.action.my.AppAboutToolbar",
        AppGuideDocToolbar::class.java.name,
    )

    /**
     * cornerType -> keywords
     */
    var cornerTriggers: LinkedHashMap<CornerType, String> = LinkedHashMap()


    /**
     * cron expression -> handler name
     */
    var cronTriggers: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * hotkey -> (global flag, handler name)
     */
    var hotkeyTriggers: LinkedHashMap<String, HotkeyPair> = linkedMapOf(
        "META+SPACE" to HotkeyPair(
            true,
            ToggleActionWindowVisibleActionHandler::class.java.name
        ),
        "CONTROL*2" to HotkeyPair(
            true,
            ToggleActionWindowPinStateActionHandler::class.java.name
        ),
        (if (Platforms.currPlatform.isMac()) "META+O" else "CONTROL+O") to HotkeyPair(
            false,
            OpenFileChooserActionHandler::class.java.name
        ),
        (if (Platforms.currPlatform.isMac()) "META+W" else "CONTROL+F4") to HotkeyPair(
            false,
            UnpinKeywordActionHandler::class.java.name
        ),
    )

    /**
     * keymap -> handler name
     */
    var mouseGestureTriggers: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * mouse button -> handler name
     */
    var mouseLongClickTriggers: LinkedHashMap<MouseButton, String> = LinkedHashMap()

    /**
     * Port number for the HTTP listener, 8177 unless the config file overrides it.
     */
    var httpPort: Int = 8177

    /**
     * unit millisecond
     */
    var mouseLongClickMinDuration: Int = 1000

    /**
     * unit px
     */
    var actionWindowInitWidth: Int = 700

    /**
     * user specified keyword, this keyword can exit the action handler focus mode
     */
    var exitActionFocusModeKey: String = "exit"

    /**
     * proxy address, string format. eg: socks5://127.0.0.1:7890
     */
    var proxy: String = ""

    /**
     * record down translator priority, the order of the `List` indicates the priority of the translator
     */
    var translators: List<TranslatorPriority> = ArrayList()

    /**
     * selected encrypt algorithm
     */
    var encryptAlgorithm: EncryptAlgorithm = EncryptAlgorithm(AppInfo.BUILTIN_PLUGIN_ID, AppConsts.SIMPLE_ENCRYPTOR)

    var enabledDataSyncServices: MutableSet<String> = mutableSetOf()

    var enableNotificationSound: Boolean = false

    /**
     * Only the setter is synchronized on this instance; reads go through an unsynchronized getter.
     */
    @set:Synchronized
    var lastSyncFromAt: Long = 0
    /**
     * Free-form values read back through getParam; being a ConcurrentHashMap, it rejects null keys
     * and null values.
     */
    var paramMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    /**
     * when the key has no value, the default value will be returned
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getParam(key: String, defaultValue: T): T {
        // The lookup falls back to defaultValue when the key is absent, and also when the lookup
        // throws. The unchecked cast to T does no runtime check, because T is erased. For example,
        // with paramMap["size"] = "big", getParam("size", 10) hands back the String, and the
        // caller fails with ClassCastException only when it uses it as an Int.
        return try {
            paramMap[key] ?: defaultValue
        } catch (_: Exception) {
            defaultValue
        } as T
    }

    /**
     * Compares only the properties listed below. Two instances that differ only in others, such as
     * proxy, translators, runOnBoot or lastSyncFromAt, count as equal. hashCode mixes in the same
     * set, so equal instances get equal hashes. HotkeyPair does not override equals, so
     * hotkeyTriggers match only when their values are the same objects.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ConfigProps
        if (language != other.language) return false
        if (theme != other.theme) return false
        if (showOnStartup != other.showOnStartup) return false
        if (actionPlaceholderUpdater != other.actionPlaceholderUpdater) return false
        if (pinActionWindowOnStartupShow != other.pinActionWindowOnStartupShow) return false
        if (allowActionTextTypeSpecified != other.allowActionTextTypeSpecified) return false
        if (opacity != other.opacity) return false
        if (disabledPluginIds != other.disabledPluginIds) return false
        if (disabledActionHandlers != other.disabledActionHandlers) return false
        if (externalPluginPaths != other.externalPluginPaths) return false
        if (userKeywords != other.userKeywords) return false
        if (actionWindowProvider != other.actionWindowProvider) return false
        if (pinActions != other.pinActions) return false
        if (enabledMainToolbar != other.enabledMainToolbar) return false
        if (cornerTriggers != other.cornerTriggers) return false
        if (cronTriggers != other.cronTriggers) return false
        if (hotkeyTriggers != other.hotkeyTriggers) return false
        if (mouseGestureTriggers != other.mouseGestureTriggers) return false
        if (httpPort != other.httpPort) return false
        if (mouseLongClickMinDuration != other.mouseLongClickMinDuration) return false
        if (actionWindowInitWidth != other.actionWindowInitWidth) return false
        if (exitActionFocusModeKey != other.exitActionFocusModeKey) return false
        if (paramMap != other.paramMap) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same properties, in the same order, that equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = language.hashCode()
        result = 31 * result + theme.hashCode()
        result = 31 * result + showOnStartup.hashCode()
        result = 31 * result + actionPlaceholderUpdater.hashCode()
        result = 31 * result + pinActionWindowOnStartupShow.hashCode()
        result = 31 * result + allowActionTextTypeSpecified.hashCode()
        result = 31 * result + opacity.hashCode()
        result = 31 * result + disabledPluginIds.hashCode()
        result = 31 * result + disabledActionHandlers.hashCode()
        result = 31 * result + externalPluginPaths.hashCode()
        result = 31 * result + userKeywords.hashCode()
        result = 31 * result + actionWindowProvider.hashCode()
        result = 31 * result + pinActions.hashCode()
        result = 31 * result + enabledMainToolbar.hashCode()
        result = 31 * result + cornerTriggers.hashCode()
        result = 31 * result + cronTriggers.hashCode()
        result = 31 * result + hotkeyTriggers.hashCode()
        result = 31 * result + mouseGestureTriggers.hashCode()
        // Int values are added directly, since an Int's hash is the value itself.
        result = 31 * result + httpPort
        result = 31 * result + mouseLongClickMinDuration
        result = 31 * result + actionWindowInitWidth
        result = 31 * result + exitActionFocusModeKey.hashCode()
        result = 31 * result + paramMap.hashCode()
        return result
    }

    /**
     * A hotkey's target: whether the binding is global, plus the class name of the handler to run.
     * After the empty constructor, reading handlerName before it has been set throws
     * UninitializedPropertyAccessException.
     */
    class HotkeyPair {
        constructor()
        constructor(global: Boolean, handlerName: String) {
            this.global = global
            this.handlerName = handlerName
        }


        var global: Boolean = false
        lateinit var handlerName: String
    }

    /**
     * One entry in the ordered translator list. Equality and hash depend on translator alone, so
     * entries that differ only in enabled count as equal and can be found by name. Calling equals
     * or hashCode before translator is set throws.
     */
    class TranslatorPriority {
        constructor() {
            enabled = true
        }

        constructor(translator: String, enabled: Boolean) {
            this.translator = translator
            this.enabled = enabled
        }


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TranslatorPriority

            return translator == other.translator
        }

        override fun hashCode(): Int {
            return translator.hashCode()
        }


        lateinit var translator: String
        var enabled: Boolean = true
    }

    /**
     * Names an encryption algorithm by plugin id and algorithm name. Both are lateinit, so an
     * instance built with the empty constructor must have them set before they are read.
     */
    class EncryptAlgorithm {
        constructor()
        constructor(pluginId: String, algorithmName: String) {
            this.pluginId = pluginId
            this.algorithmName = algorithmName
        }


        lateinit var pluginId: String
        lateinit var algorithmName: String
    }

    /**
     * guess user language by default
     */
    private fun detectLanguage(): ConfigProps {
        // Language and country are uppercased, and default to "EN" and "US" when the platform
        // reports none. For example, zh with CN gives ZH_CN. zh with TW, with HK, or with no
        // country (giving "ZH_US") all take the lang == "ZH" branch and become ZH_TW. Any other
        // language, such as en with GB, becomes EN_US.
        val lang = (Platforms.platformInfo.userLanguage.value?.uppercase() ?: "EN")
        val country = Platforms.platformInfo.userCountry.value?.uppercase() ?: "US"
        val locale = "${lang}_${country}"
        language = if (locale == "ZH_CN") {
            LanguageType.ZH_CN
        } else if (lang == "ZH") {
            LanguageType.ZH_TW
        } else {
            LanguageType.EN_US
        }
        // Returns the same instance so load() can chain the call right after the constructor.
        return this
    }

    companion object {
        private val log = LoggerFactory.getLogger(ConfigProps::class.java)
        /**
         * Loads the YAML config into AppInfo; when the file is absent or fails to parse, installs
         * defaults with a detected language and writes them to disk. A file that fails to parse is
         * copied aside first, with ".bak" added to its name.
         */
        fun load() {
            log.info("prepare to load config yaml file: {}", AppInfo.configurationFile.absolutePath)
            // A missing file skips straight to the defaults below. The same path is taken after a
            // parse failure, so the log line below prints in both cases.
            if (AppInfo.configurationFile.exists()) {
                val configText = FileUtil.readUtf8String(AppInfo.configurationFile)
                log.info("prepare to parse config yaml")
                try {
                    // On success AppInfo.configProps is replaced and the method returns early, so
                    // the file is not rewritten.
                    AppInfo.configProps = Jackson.yamlMapper.readValue(configText, ConfigProps::class.java)
                    log.info("config file loaded")
                    return
                } catch (e: Exception) {
                    log.error("detect your config file is damaged, prepare to reset to default", e)
                    // The overwrite flag is true, so a .bak left by an earlier failure is replaced
                    // by this damaged copy.
                    FileUtil.copy(AppInfo.configurationFile.path, AppInfo.configurationFile.path + ".bak", true)
                }
            }
            log.info("config file not found, use default")
            AppInfo.configProps = ConfigProps().detectLanguage()
            // Overwrites the existing file when it could not be parsed; its previous content stays
            // in the ".bak" copy.
            write()
        }

        fun write() {
            log.info("prepare to convert config properties to string")
            // toYamlString is an extension declared inside Jackson, which with(Jackson) brings
            // into scope; it serializes the current AppInfo.configProps.
            val configText = with(Jackson) { AppInfo.configProps.toYamlString() }

            log.info("prepare to write config content to disk")
            // The file is fully rewritten with the new text.
            FileUtil.writeUtf8String(configText, AppInfo.configurationFile)
            log.info("write config success")
        }
    }
}
