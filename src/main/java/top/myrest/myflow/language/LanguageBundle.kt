/*
 * Holds the app's UI strings as nested, mutable objects whose defaults are English, and resolves
 * text ids against them at runtime. getById walks a dotted id through Map entries or reflected
 * fields, applies optional case and whitespace options, and memoizes the result. The memo is keyed
 * by an MD5 of the source's string form plus the id. Ids missing from a non-LanguageBundle source,
 * such as a plugin's bundle, fall back to AppInfo.currLanguageBundle. load() swaps that current
 * bundle and clears the caches, so later lookups see the new strings.
 */
package top.myrest.myflow.language

import cn.hutool.core.util.ReflectUtil
import cn.hutool.crypto.SecureUtil
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.LoggerFactory
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.Jackson

/**
 * Every text is a var with a default, and Jackson fills the vars from YAML, so keys missing from
 * the file keep their English value. getById finds fields by their names, so renaming a field
 * breaks every id that points at it.
 */
class LanguageBundle {

    var language = "Language"
    /**
     * The field name must stay equal to LANGUAGE_TYPE, because getLanguageType reads it by
     * reflection under that name.
     */
    var languageType = LanguageType.EN_US
    var appName = "RunFlow"
    var wordSep = " "
    var actionWindow = "Action Window"
    var actionBox = "Action Box"

    /**
     * Each group is reached by its field name as the first id segment, so "shared.copy" resolves
     * through this field to Shared.copy.
     */
    var shared = Shared()
    var calculator = Calculator()
    var dateAction = DateAction()
    var fileAction = FileAction()
    var phrase = Phrase()
    var symbol = Symbol()
    var qrcodeAction = QrcodeAction()
    var placeholder = Placeholder()
    var inputLicense = "input your license to activate runflow"

    class Shared {
        var hide = "Hide"
        var exit = "Exit"
        var show = "Show"
        var settings = "Settings"
        var lock = "Lock"
        var sleep = "Sleep"
        var logout = "Logout"
        var restart = "Restart"
        var shutdown = "Shutdown"
        var computer = "Computer"
        var displays = "Displays"

        var copyResult = "Copy Result To The Clipboard"
        var emptyTrash = "Empty Trash"

        var remove = "Remove"
        var copy = "Copy"
        var open = "Open"
        var clipboard = "Clipboard"
        var expired = "Expired"
        var save = "Save"
        var delete = "Delete"
        var goto = "Goto"
        var all = "All"
        var batch = "Batch"
        var dragFileHere = "Drop/Drag File Here"
        var replace = "Replace"
        var ignoreCase = "Ignore Case"
        var matchRegex = "Match Regex"
        var rename = "Rename"
        var format = "Format"
        var insert = "Insert"
        var append = "Append"
        var fixedText = "Fixed Text"
        var startIndex = "Start Index"
        var createdTime = "Created Time"
        var moreSettings = "More Settings"
        var qrcode = "Qrcode"
        var noContent = "No Content"
        var text = "Text"
        var file = "File"
        var image = "Image"
        var screenshot = "Screenshot"
        var taskViewer = "Task Viewer"
        var reindex = "Reindex"
        var indexing = "Indexing"
        var tryLater = "Please Try Again Later"
        var pick = "Pick"
        var from = "From"
        var history = "History"
        var google = "Google"
        var baidu = "Baidu"
        var bing = "Bing"
        var search = "Search"
        var url = "Url"
        var quit = "Quit"
        var unnamed = "Unnamed"
        var screenSaver = "Screen Saver"
        var ok = "Ok"
        var cancel = "Cancel"
        var edit = "Edit"
        var choose = "Choose"
        var toggle = "Toggle"
        var pin = "Pin"
        var state = "State"
        var keyword = "Keyword"

        var unpin = "Unpin"
        var guide = "Guide"
        var documentation = "Documentation"

        var execute = "Execute"
        var command = "Command"

        var general = "General"
        var plugin = "Plugin"
        var store = "Store"
        var account = "Account"
        var theme = "Theme"
        var opacity = "Opacity"
        var placeholder = "Placeholder"
        var width = "Width"
        var focused = "Focused"
        var proxy = "Proxy"
        var port = "Port"
        var hotEvent = "Hot Event"
        var toolbar = "Toolbar"
        var help = "Help"
        var style = "Style"
        var none = "None"

        var leftTop = "Left Top"
        var topLine = "Top Line"
        var rightTop = "Right Top"
        var rightSide = "Right Side"
        var rightBottom = "Right Bottom"
        var bottomLine = "Bottom Line"
        var leftBottom = "Left Bottom"
        var leftSide = "Left Side"

        var left = "Left"
        var right = "Right"
        var middle = "Middle"
        var button = "Button"
        var global = "Global"
        var app = "App"

        var stop = "Stop"
        var disable = "Disable"
        var uninstall = "Uninstall"
        var enable = "Enable"
        var update = "Update"
        var inactive = "Inactive"
        var force = "Force"
        var run = "Run"

        var ungrouped = "Ungrouped"
        var system = "System"
        var math = "Math"
        var keywords = "Keywords"
        var supports = "Supports"
        var calculator = "Calculator"
        var date = "Date"
        var random = "Random"
        var generator = "Generator"
        var timer = "Timer"
        var web = "Web"
        var process = "Process"
        var suggestion = "Suggestion"
        var engines = "Engines"
        var script = "Script"
        var decode = "Decode"
        var string = "String"
        var regex = "Regex"
        var default = "Default"
        var operation = "Operation"
        var preview = "Preview"
        var extension = "Extension"
        var send = "Send"
        var message = "Message"
        var generate = "Generate"
        var modify = "Modify"
        var variation = "Variation"
        var connecting = "Connecting"
        var generating = "Generating"
        var email = "Email"
        var export = "Export"
        var import = "Import"
        var data = "Data"
        var translator = "Translator"
        var priority = "Priority"
        var sync = "Sync"
        var encryption = "Encryption"
        var algorithm = "Algorithm"
        var activate = "Activate"
        var login = "Login"
        var onTrial = "On Trial"
        var trialExpired = "Trial Expired"
        var activated = "Activated"
        var licenseExpired = "License Expired"
        var renew = "Renew"
        var buy = "Buy"
        var plugins = "Plugins"
        var install = "Install"
        var installed = "Installed"
        var review = "Review"
        var about = "About"
        var feedback = "Feedback"
        var checkUpdates = "Check Updates"
        var downloading = "Downloading"
        var latestVersion = "Already The Latest Version"
        var activateFailed = "Activate Failed"
    }

    class Calculator {
        var copyDouble = "Copy Two Precised Double"
        var copyInt = "Copy Integer Only"
        var copyFull = "Copy Full Result"
        var copyBinary = "Copy Binary Result"
        var copyOctal = "Copy Octal Result"
        var copyHex = "Copy Hex Result"
    }


    class DateAction {
        var copyDatetime = "Copy Date Time"
        var copyEpochMilli = "Copy Epoch Millis"
        var copyEpochSecond = "Copy Epoch Seconds"
    }

    class FileAction {
        var copyFile = "Copy File"
        var copyFilename = "Copy File Name"
        var copyFilePath = "Copy Absolute Path"
        var openFile = "Open File"
        var deleteFile = "Delete To Trash"
        var copyMd5 = "Copy File MD5"
        var copySha256 = "Copy File Sha256"
        var copyBase64 = "Copy File Base64"
        var openInExplore = "Open In Explore"
        var openInFinder = "Open In Finder"

        var backspaceRemoveFile = "Double Backspace To Remove File"
        var replaceAll = "Replace All"
        var onlyFilename = "Only Filename"
        var onlyExtension = "Only Extension"
        var filenameWithExtension = "Filename With Extension"
        var unwrapFolder = "Unwrap Folder"

        var fileRename = "File Rename"
    }

    class QrcodeAction {
        var decodeRecord = "Qrcode Decode Record"
    }

    class Phrase {
        var unlimited = "unlimited"

        var dateFormat = DateFormat()
        var timing = Timing()
        var file = File()
        var general = General()

        class DateFormat {
            var lastWeek = "last week"
            var lastMonth = "last month"
            var lastHalfYear = "last half year"
            var lastYear = "last year"
            var oneWeekAgo = "one week ago"
            var oneMonthAgo = "one month ago"
            var halfYearAgo = "half year ago"
            var oneYearAgo = "one year ago"

            var momentAgo = "a moment ago"
            // Each Plural pairs a singular and a plural form, and Plural.get picks one by count,
            // so the caller supplies the number.
            var minuteAgo = Plural(singular = "minute ago", plural = "minutes ago")
            var hourAgo = Plural(singular = "hour ago", plural = "hours ago")
            var dayAgo = Plural(singular = "day ago", plural = "days ago")
            var weekAgo = Plural(singular = "week ago", plural = "weeks ago")
            var monthAgo = Plural(singular = "month ago", plural = "months ago")
            var yearAgo = Plural(singular = "year ago", plural = "years ago")
        }

        class Timing {
            var second = "s"
            var minute = "min"
            var hour = "h"
            var day = "day"

            var startAt = "start at"
            var endAt = "end at"
        }

        class File {
            var fileCount = Plural(singular = "file", plural = "files")
        }

        class General {
            var sortBy = "sort by"
            var createdAt = "created"
            var text = "text"
            var effectOnRestart = "effect after restart"
        }
    }

    class Symbol {
        var colon = ":"
    }

    /**
     * The no-arg constructor leaves all three forms empty and is the one used when the bundle is
     * read from YAML. general is the fallback used whenever the chosen form is empty.
     */
    class Plural {
        var general = ""
        var singular = ""
        var plural = ""

        constructor()
        constructor(singular: String, plural: String) {
            this.singular = singular
            this.plural = plural
        }

        /**
         * Counts below 2, including 0 and negatives, take singular; all others take plural. An
         * empty choice falls back to general, then to the other form. toLong truncates, so 1.9
         * counts as 1: minuteAgo.get(1) gives "minute ago" and get(5) gives "minutes ago". With
         * singular empty and general set, get(1) returns general.
         */
        fun get(num: Number): String =
            if (num.toLong() < 2) singular.ifEmpty { general }.ifEmpty { plural }
            else plural.ifEmpty { general }.ifEmpty { singular }
    }

    class Placeholder {
        var runAnything = "Run Anything"
        var searchFile = "Search Files"
        var searchClipboard = "Search Clipboards"
        var generateQrcode = "Generate Qrcode"
    }

    companion object {
        private val log = LoggerFactory.getLogger(LanguageBundle::class.java)
        /**
         * Maps a key of the source's MD5 followed by the raw bundleId to the final string. It also
         * stores ids that were returned unresolved.
         */
        private val cache = ConcurrentHashMap<String, String>()
        /**
         * Holds the MD5 of each source's Objects.toString, computed once per source.
         * LanguageBundle does not override toString, so its key is the default class-and-hash
         * form, and a new bundle instance gets fresh keys.
         */
        private val keyCache = ConcurrentHashMap<Any, String>()

        const val LANGUAGE_TYPE = "languageType"

        /**
         * When the plugin is unknown or has no languageBundle, a null source goes to getById,
         * which then resolves against the current app bundle.
         */
        fun getBy(pluginId: String, bundleId: String): String {
            val info = Plugins.getInfo(pluginId)
            return getById(info?.languageBundle, bundleId)
        }

        // bundleId: dot-separated path, parts joined by '+', optional ':'-separated clip options
        fun getById(source: Any?, bundleId: String): String {
            // Blank ids return "" before any cache access, so nothing is stored for them.
            if (bundleId.isBlank()) return ""

            val finalSource = source ?: AppInfo.currLanguageBundle
            // Two sources whose toString is equal share cache entries, since only the MD5 of that
            // text goes into the key.
            val key = keyCache.computeIfAbsent(finalSource) { SecureUtil.md5(Objects.toString(it)) } + bundleId
            // A hit returns at once, including a cached fallback or unresolved id.
            cache[key]?.let { return it }

            // '+' is split before ':', so each part carries its own clip options. Each part is
            // resolved and cached on its own, then the results are joined with no separator. For
            // example, "shared.copy+wordSep+shared.file" gives "Copy" + " " + "File" = "Copy
            // File".
            var segments = bundleId.split('+')
            val finalId: String = if (segments.size > 1) {
                segments.joinToString("") { id -> getById(finalSource, id) }
            } else {
                // A ':' at index 0 is not treated as a separator, so such an id is walked whole.
                // Everything after the first ':' becomes the clip options. For example,
                // "shared.copyResult:upper:remove-whitespace" walks "shared.copyResult" with
                // options "upper:remove-whitespace" and yields "COPYRESULTTOTHECLIPBOARD".
                val sepIdx = bundleId.indexOf(':')
                val finalBundleId = if (sepIdx > 0) bundleId.substring(0, sepIdx) else bundleId
                val clipArg = if (sepIdx > 0) bundleId.substring(sepIdx + 1) else ""
                segments = finalBundleId.split('.')
                var obj: Any? = finalSource

                // Map levels are looked up with the raw segment. Object levels are read as fields
                // after toLowerCamel, so "file-action.copy_md5" reaches fileAction.copyMd5.
                for (segment in segments) {
                    obj = if (obj is Map<*, *>) obj[segment]
                    else ReflectUtil.getFieldValue(obj, segment.toLowerCamel())
                }

                when {
                    // Only a String is returned as text. A non-String end point, such as a whole
                    // group or a Plural, falls to the last branch and yields the id itself.
                    obj != null && obj is String -> obj.clip(clipArg)
                    // A miss in a plugin or Map source is retried against the app bundle. A miss
                    // in a LanguageBundle returns the id as visible text, which stops the
                    // recursion.
                    obj == null && finalSource !is LanguageBundle -> getById(AppInfo.currLanguageBundle, bundleId)
                    else -> bundleId
                }
            }

            // The result is stored under the key of the original source, so a value taken from the
            // app-bundle fallback is cached for the plugin source as well.
            return finalId.also {
                cache[key] = it
            }
        }

        /**
         * Checks a Map entry first, then a field of that name. Reflection exceptions are
         * swallowed, and any value that is not a LanguageType gives null.
         */
        private fun getLanguageType(source: Any?): LanguageType? {
            if (source == null) return null

            if (source is Map<*, *>) {
                val obj = source[LANGUAGE_TYPE]
                if (obj != null && obj is LanguageType) return obj
            }

            try {
                val obj = ReflectUtil.getFieldValue(source, LANGUAGE_TYPE)
                if (obj != null && obj is LanguageType) return obj
            } catch (_: Exception) {
            }

            return null
        }

        /**
         * Drops each '-' or '_' and uppercases the character after it. For example, "copy_md5"
         * becomes "copyMd5". Repeated separators act as one, and a trailing separator is simply
         * dropped.
         */
        private fun String.toLowerCamel(): String = buildString {
            var underlined = false

            for (c in this@toLowerCamel) {
                when (c) {
                    '-', '_' -> underlined = true
                    else -> {
                        if (underlined) append(c.uppercaseChar()).also { underlined = false }
                        else append(c)
                    }
                }
            }
        }

        /**
         * Options run left to right, so in "lower:upper" the last one wins and the result is
         * uppercase. Unknown options are ignored, and an empty argument returns the string
         * unchanged.
         */
        private fun String.clip(arg: String): String {
            if (arg.isEmpty()) return this

            var result = this
            arg.split(':').forEach {
                when (it) {
                    UPPER -> result = result.uppercase()
                    LOWER -> result = result.lowercase()
                    REMOVE_WHITESPACE -> result = result.filter { !it.isWhitespace() }
                }
            }

            return result
        }

        /**
         * Option names are matched exactly, so case matters: "UPPER" is ignored.
         */
        const val UPPER = "upper"
        const val LOWER = "lower"
        const val REMOVE_WHITESPACE = "remove-whitespace"

        fun load() {
            log.info("prepare to load language: {}", AppInfo.runtimeProps.language)

            // The caches are cleared before the new bundle is assigned, and again after it, so no
            // stale translation cached in between survives a language switch. The compose state
            // cache is cleared for the same reason.
            keyCache.clear()
            cache.clear()
            Composes.deleteStateCache()

            // English needs no file: a fresh default bundle already holds the English texts. The
            // cache is cleared again before returning.
            if (AppInfo.runtimeProps.language.isEnglish) {
                AppInfo.currLanguageBundle = LanguageBundle()
                cache.clear()
                return
            }

            // A null type or content leads to the default bundle below, so a missing language file
            // leaves the UI in English.
            val (type, content) = findAvailableLanguage("language", "", "yml")

            AppInfo.currLanguageBundle = if (type != null && content != null) {
                log.info("load language: {}", type)
                // YAML keys bind to the vars by name, and nested mappings fill the nested groups.
                // Keys absent from the file keep their English defaults.
                Jackson.yamlMapper.readValue(content, LanguageBundle::class.java)
            } else {
                LanguageBundle()
            }

            // Runs on the newly assigned bundle before the final cache clear. Any lookups it makes
            // therefore do not leave entries behind.
            translate(AppInfo.currLanguageBundle)
            cache.clear()
        }
    }
}
