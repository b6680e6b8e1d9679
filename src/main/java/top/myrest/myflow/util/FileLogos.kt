/*
 * Picks an icon reference for a file-system entry. getLogo checks that the entry exists, then
 * matches directory names against folderLogos. For files it checks the extension against fixed
 * sets for archives, images and git files, then the fileLogos table, then content detection
 * through isText, and otherwise falls back to a default. init fills both tables when the object is
 * first loaded, and the override methods can change them later. isText caches one detected media
 * type per extension in a concurrent map that every call shares.
 */
package top.myrest.myflow.util

import cn.hutool.core.io.FileUtil
import org.apache.tika.Tika
import org.slf4j.LoggerFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object FileLogos {
    private val log = LoggerFactory.getLogger(FileLogos::class.java)

    /**
     * fileLogos is keyed by lowercase extension and folderLogos by lowercase folder name; init and
     * the override methods write them.
     */
    private val fileLogos: HashMap<String, String> = HashMap(64)
    private val folderLogos: HashMap<String, String> = HashMap(128)
    /**
     * Maps a lowercase extension to the media type detected for the first file seen with it; later
     * files with that extension reuse the entry without their content being read.
     */
    private val extNameFileTypeCache: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private val tika = Tika()

    private const val DEFAULT_FILE: String = "logos/file/default.png"
    private const val DEFAULT_TEXT: String = "logos/file/default_text.png"
    private const val DEFAULT_FOLDER: String = "logos/file/folder/default.png"
    private const val DEFAULT_ZIP: String = "logos/file/zip.png"
    private const val DEFAULT_GIT: String = "logos/file/git.png"

    /**
     * getLogo checks zip, img and git before fileLogos, so an extension listed here wins over any
     * fileLogos entry for it.
     */
    val zip: Set<String> = setOf("zip", "rar", "tar", "7z", "gz", "taz")
    val img: Set<String> = setOf(
        "gif", "ico", "icon", "jpg", "jpeg", "png", "svg",
        "icns", "hdr", "iff", "tiff", "psd", "webp"
    )
    val git: List<String> = listOf("gitignore", "gitkeep")

    init {
        init()
    }

    /**
     * Worked cases: "Report.JSON" gives extension "json", which is in no set, so the table returns
     * "logos/file/json.png"; "notes.foo" with plain text content has no table entry and passes
     * isText, giving DEFAULT_TEXT; a path that does not exist gives DEFAULT_FILE.
     */
    fun getLogo(file: File): Any {
        if (!file.exists()) {
            return DEFAULT_FILE
        }
        if (file.isDirectory) {
            // The whole name is matched after lowercasing, so "Downloads" gets the download logo;
            // any unlisted name gets DEFAULT_FOLDER.
            return folderLogos[file.name.lowercase()] ?: DEFAULT_FOLDER
        } else if (file.isFile) {
            val extName = FileUtil.extName(file).lowercase()
            if (extName in zip) {
                return DEFAULT_ZIP
            } else if (extName in img) {
                // Image files serve as their own logo, so the file's absolute path is returned
                // instead of a logo path.
                return file.absolutePath
            } else if (extName in git) {
                return DEFAULT_GIT
            }
            val logo = fileLogos[extName]
            if (logo != null) {
                return logo
            }
            if (file.isText(extName)) {
                return DEFAULT_TEXT
            }
        }
        // Reached for entries that are neither a directory nor a regular file, and for files that
        // match nothing and are not detected as text.
        return DEFAULT_FILE
    }

    /**
     * The key is lowercased to match getLogo's lowercased lookup, and it replaces any entry set by
     * init.
     */
    fun overrideFileLogo(extName: String, logo: String) {
        fileLogos[extName.lowercase()] = logo
    }

    /**
     * Keys are lowercased for the same reason, so a later call for a name replaces the earlier
     * one.
     */
    fun overrideFolderLogo(name: String, logo: String) {
        folderLogos[name.lowercase()] = logo
    }

    /**
     * The cache key comes from the extName argument, not from this file's own name.
     */
    fun File.isText(extName: String): Boolean {
        val key = extName.lowercase()
        var type = extNameFileTypeCache[key]
        if (type == null) {
            type = try {
                // A failed detection is logged and recorded as "unknown"; that value is cached
                // like any other and never counts as text.
                tika.detect(this)
            } catch (e: Exception) {
                log.warn("detect file type error", e)
                "unknown"
            }
            // An empty extension is never cached, so files without an extension are detected again
            // on each call.
            if (key.isNotEmpty() && type != null) {
                extNameFileTypeCache[key] = type
            }
        }
        // Any type starting with "text", such as "text/plain", counts as text; a null type counts
        // as not text.
        var isTxt = type?.startsWith("text") ?: false
        // 补充部分类型json xml等也属于text
        isTxt = isTxt || type == "application/json" || type == "application/xml"

        return isTxt
    }

    /**
     * Called from the object's init block, so both tables are filled before any lookup.
     */
    private fun init() {

        folderLogos["document"] = "logos/file/folder/document.png"
        folderLogos["documents"] = "logos/file/folder/document.png"
        folderLogos["download"] = "logos/file/folder/download.png"
        folderLogos["downloads"] = "logos/file/folder/download.png"
        folderLogos["music"] = "logos/file/folder/music.png"
        folderLogos["picture"] = "logos/file/folder/picture.png"
        folderLogos["pictures"] = "logos/file/folder/picture.png"
        folderLogos["user"] = "logos/file/folder/user.png"
        folderLogos["users"] = "logos/file/folder/user.png"
        folderLogos["usr"] = "logos/file/folder/user.png"
        folderLogos["video"] = "logos/file/folder/video.png"
        folderLogos["videos"] = "logos/file/folder/video.png"
        folderLogos["extension"] = "logos/file/folder/extension.png"
        folderLogos["extensions"] = "logos/file/folder/extension.png"
        folderLogos["plugin"] = "logos/file/folder/extension.png"
        folderLogos["plugins"] = "logos/file/folder/extension.png"

        fileLogos["java"] = "logos/file/java.png"
        fileLogos["class"] = "logos/file/java_class.png"
        fileLogos["jar"] = "logos/file/java_jar.png"
        fileLogos["json"] = "logos/file/json.png"
        fileLogos["xml"] = "logos/file/xml.png"
        fileLogos["fxml"] = "logos/file/xml.png"
        fileLogos["csv"] = "logos/file/csv.png"
        fileLogos["ppt"] = "logos/file/ppt.png"
        fileLogos["pptx"] = "logos/file/ppt.png"
        fileLogos["yml"] = "logos/file/yaml.png"
        fileLogos["config"] = "logos/file/config.png"
        fileLogos["conf"] = "logos/file/config.png"
        fileLogos["cfg"] = "logos/file/config.png"
        fileLogos["ini"] = "logos/file/config.png"
        fileLogos["properties"] = "logos/file/config.png"
        fileLogos["setting"] = "logos/file/config.png"
        fileLogos["settings"] = "logos/file/config.png"
        fileLogos["exe"] = "logos/file/exe.png"
        fileLogos["log"] = "logos/file/log.png"
        fileLogos["wav"] = "logos/file/wav.png"
        fileLogos["kt"] = "logos/file/kotlin.png"
        fileLogos["kts"] = "logos/file/kotlin.png"
        fileLogos["py"] = "logos/file/python.png"
        fileLogos["go"] = "logos/file/golang.png"
        fileLogos["c"] = "logos/file/clang.png"
        fileLogos["h"] = "logos/file/clang.png"
        fileLogos["cpp"] = "logos/file/cplusplus.png"
        fileLogos["hpp"] = "logos/file/cplusplus.png"
        fileLogos["cs"] = "logos/file/csharp.png"
        fileLogos["vb"] = "logos/file/vb.png"
        fileLogos["vbs"] = "logos/file/vb.png"
        fileLogos["js"] = "logos/file/js.png"
        fileLogos["html"] = "logos/file/html.png"
        fileLogos["htm"] = "logos/file/html.png"
        fileLogos["css"] = "logos/file/css.png"
        fileLogos["vue"] = "logos/file/vue.png"
        fileLogos["jsx"] = "logos/file/react.png"
        fileLogos["sql"] = "logos/file/sql.png"
        fileLogos["swift"] = "logos/file/swift.png"
        fileLogos["php"] = "logos/file/php.png"
        fileLogos["r"] = "logos/file/rlang.png"
        fileLogos["ruby"] = "logos/file/ruby.png"
        fileLogos["txt"] = "logos/file/txt.png"
        fileLogos["dll"] = "logos/file/dll.png"
        fileLogos["pm"] = "logos/file/perl.png"
        fileLogos["pl"] = "logos/file/perl.png"
        fileLogos["apk"] = "logos/file/android.png"
        fileLogos["bak"] = "logos/file/backup.png"
        fileLogos["backup"] = "logos/file/backup.png"
        fileLogos["bat"] = "logos/file/bat.png"
        fileLogos["bin"] = "logos/file/bin.png"
        fileLogos["cad"] = "logos/file/cad.png"
        fileLogos["db"] = "logos/file/database.png"
        fileLogos["database"] = "logos/file/database.png"
        fileLogos["hex"] = "logos/file/hex.png"
        fileLogos["img"] = "logos/file/disk.png"
        fileLogos["dmg"] = "logos/file/disk.png"
        fileLogos["iso"] = "logos/file/iso.png"
        fileLogos["tif"] = "logos/file/image.png"
        fileLogos["bmp"] = "logos/file/image.png"
        fileLogos["webp"] = "logos/file/image.png"
        fileLogos["psd"] = "logos/file/image.png"
        fileLogos["ai"] = "logos/file/image.png"
        fileLogos["raw"] = "logos/file/image.png"
        fileLogos["wmf"] = "logos/file/image.png"
        fileLogos["lnk"] = "logos/file/link.png"
        fileLogos["link"] = "logos/file/link.png"
        fileLogos["lua"] = "logos/file/lua.png"
        fileLogos["mdb"] = "logos/file/mdb.png"
        fileLogos["obj"] = "logos/file/obj.png"
        fileLogos["pdf"] = "logos/file/pdf.png"
        fileLogos["wav"] = "logos/file/music.png"
        fileLogos["flac"] = "logos/file/music.png"
        fileLogos["wv"] = "logos/file/music.png"
        fileLogos["mp3"] = "logos/file/music.png"
        fileLogos["aac"] = "logos/file/music.png"
        fileLogos["xls"] = "logos/file/excel.png"
        fileLogos["xlsx"] = "logos/file/excel.png"
        fileLogos["doc"] = "logos/file/word.png"
        fileLogos["docx"] = "logos/file/word.png"
        fileLogos["avi"] = "logos/file/video.png"
        fileLogos["mpg"] = "logos/file/video.png"
        fileLogos["mpeg"] = "logos/file/video.png"
        fileLogos["rm"] = "logos/file/video.png"
        fileLogos["rmvb"] = "logos/file/video.png"
        fileLogos["mov"] = "logos/file/video.png"
        fileLogos["wmv"] = "logos/file/video.png"
        fileLogos["mp4"] = "logos/file/video.png"
        fileLogos["flv"] = "logos/file/video.png"
        fileLogos["msg"] = "logos/file/msg.png"
        fileLogos["msi"] = "logos/file/msi.png"
        fileLogos["deb"] = "logos/file/deb.png"
        fileLogos["ttf"] = "logos/file/ttf.png"
        fileLogos["sys"] = "logos/file/sys.png"
        fileLogos["tmp"] = "logos/file/tmp.png"
        fileLogos["pkg"] = "logos/file/pkg.png"
        fileLogos["app"] = "logos/file/app.png"
        fileLogos["ts"] = "logos/file/ts.png"
        fileLogos["md"] = "logos/file/md.png"
        fileLogos["dart"] = "logos/file/dart.png"
    }
}
