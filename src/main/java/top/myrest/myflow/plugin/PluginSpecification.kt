/*
 * Holds a plugin's descriptor: identity, localized display names, build compatibility, vendors,
 * categories, dependencies and the actions and services it registers. Every class has a
 * no-argument constructor and mutable properties, so values are assigned after construction, and
 * the lateinit ones must be set before anything reads them. getPluginName resolves a display name
 * through the registered translators, and isValid checks the required fields without letting a
 * missing one throw.
 */
package top.myrest.myflow.plugin

import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.enumeration.PlatformType

class PluginSpecification {

    lateinit var id: String
    lateinit var name: String
    /**
     * Values are message keys handed to a translator, not finished names.
     */
    var names: Map<LanguageType, String> = mapOf()
    var entry: String = ""
    var customizeLoader: String = "default"
    lateinit var version: String
    var logo: String = ""
    var homepage: String = ""
    lateinit var compatibleVersion: CompatibleVersion
    var owner: Vendor? = null
    var contributors: List<Vendor> = listOf()
    var categories: List<Category> = listOf()
    var dependOnPlugins: List<DependOnPlugin> = listOf()
    var cycleListener: String = ""
    /**
     * Defaults to all three platforms, so leaving this unset means no platform is excluded.
     */
    var platforms: List<PlatformType> = listOf(PlatformType.WINDOWS, PlatformType.MACOS, PlatformType.LINUX)
    var languageBundleName: String? = null
    var groups: List<Group> = emptyList()

    // registry
    var actions: List<ActionKeywordProps> = emptyList()
    var actionResultCallbackExtensions: List<NamedService> = emptyList()
    var actionWindows: List<NamedService> = emptyList()
    var placeholderUpdaters: List<PlaceholderUpdater> = emptyList()
    var themes: List<NamedService> = emptyList()
    var httpModules: List<String> = listOf()
    var translator: NamedService? = null
    var dataEncryptors: List<String> = listOf()
    var dataSyncServices: List<NamedService> = emptyList()

    fun getPluginName(): String {
        if (AppInfo.runtimeProps.language.isEnglish) {
            return name
        }
        // Each language the current language can draw on is tried in order: a language with no
        // key, no translator or a null translation is skipped, and the first successful
        // translation is returned.
        for (languageType: LanguageType in LanguageType.getAvailableLanguages()[AppInfo.runtimeProps.language]
            ?: emptyList()) {
            val messageKey = names[languageType] ?: continue
            val translator = Plugins.getFirstAvailableTranslator(languageType, AppInfo.runtimeProps.language)
            return translator?.translate(messageKey) ?: continue
        }
        // Reached when the list is empty or nothing translated.
        return name
    }

    /**
     * Reading an unset lateinit field such as id or compatibleVersion throws, and the catch turns
     * that into false together with the exception. Strict mode also requires an owner with a
     * non-empty name and at least one category. For example, fields that are all set but have
     * untilBuild 0 still give false with a null exception.
     */
    fun isValid(strict: Boolean): Pair<Boolean, Exception?> {
        try {
            return Pair(
                id.isNotEmpty()
                        && name.isNotEmpty()
                        && version.isNotEmpty()
                        && compatibleVersion.untilBuild > 0
                        && (!strict || owner !== null && owner!!.name.isNotEmpty() && categories.isNotEmpty()), null
            )
        } catch (err: Exception) {
            return Pair(false, err)
        }
    }

    enum class Category {
        THEME,
        PRODUCTIVITY,
        LANGUAGE,
        DEVELOP_TOOL,
        MEDIA,
        SECURITY,
        SEARCHING,
        GAME,
        NEWS,
        ENTERTAINMENT,
        ACTION_WINDOW,
        PLUGIN_SUPPORT,
        OTHERS
    }

    class Vendor {
        lateinit var name: String
        var email = ""
        var homepage = ""

        constructor()

        constructor(name: String, email: String, homepage: String) {
            this.name = name
            this.email = email
            this.homepage = homepage
        }
    }

    class DependOnPlugin {
        lateinit var id: String
        var optional = false
    }

    class Group {
        var id: String = ""
        var nameBundleId: String = ""
    }

    class ActionKeywordProps {
        var pinName: String = ""
        var nameBundleId: String = ""
        var logo: String = ""
        var placeholderBundleId: String = ""
        var groupId: String = ""
        var toolbar: String = ""
        var descriptionBundleId: String = ""
        var unsupportedPlatforms: List<PlatformType> = emptyList()
        lateinit var keywords: List<String>
        lateinit var handler: String

        /**
         * For plugin "a.b" and pinName "run", this gives "a.b.run".
         */
        fun getPinId(pluginId: String): String {
            return "${pluginId}.${pinName}"
        }

        /**
         * A user entry keyed by handler replaces the declared keywords entirely rather than adding
         * to them.
         */
        fun getUserKeywords() = AppInfo.runtimeProps.userKeywords[handler] ?: keywords
    }

    class CompatibleVersion {
        var sinceBuild: Int = 0
        var untilBuild: Int = 0
        
        constructor()
        
        constructor(sinceBuild: Int, untilBuild: Int) {
            this.sinceBuild = sinceBuild
            this.untilBuild = untilBuild
        }
    }

    class NamedService {
        lateinit var service: String
        lateinit var nameBundleId: String

        constructor()

        /**
         * The provider argument is stored as service.
         */
        constructor(provider: String, nameBundleId: String) {
            this.service = provider
            this.nameBundleId = nameBundleId
        }
    }

    class PlaceholderUpdater {
        lateinit var updater: String
        lateinit var previewText: String
    }
}
