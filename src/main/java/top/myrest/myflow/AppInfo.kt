/*
 * Holds process-wide app state as one singleton: data directories, loaded config and version info,
 * theme and font settings, plugin action-window providers, main toolbars and localized doc links.
 * The appDir, tempDir and configurationFile values chain from one lazily chosen root. The lateinit
 * fields must be assigned before they are read, and configProps must be set before runtimeProps,
 * guideDocUrl or feedbackUrl is first read.
 */
package top.myrest.myflow

import androidx.compose.material.Colors
import androidx.compose.material.Typography
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import cn.hutool.core.io.FileUtil
import cn.hutool.core.io.resource.ResourceUtil
import cn.hutool.core.util.RuntimeUtil
import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import top.myrest.myflow.component.ActionKeywordToolbar
import top.myrest.myflow.component.ActionWindow
import top.myrest.myflow.component.Composes
import top.myrest.myflow.config.ConfigProps
import top.myrest.myflow.config.VersionProps
import top.myrest.myflow.dev.DevProps
import top.myrest.myflow.enumeration.LanguageType
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.PluginSpecification
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.getCurrWorkDir

object AppInfo {

    /**
     * Throws if read before it is assigned.
     */
    lateinit var externalService: ExternalService

    /**
     * 应用启动时间
     */
    val startAt: Long = System.currentTimeMillis()

    /**
     * Plain ArrayList with no locking; callers only see it through the read-only view from
     * listActionWindowProvider.
     */
    private val actionWindowProviderList: ArrayList<PluginSpecification.NamedService> = ArrayList()

    /**
     * 应用名称
     */
    const val APP_NAME = "RunFlow"

    /**
     * 应用logo
     */
    const val LOGO: String = "logo.png"

    const val BUILTIN_PLUGIN_ID: String = "top.myrest.myflow.builtin"

    /**
     * 应用个人数据目录
     */
    val appDir by lazy {
        // Chosen once, on first access, so DevProps.isDev must be settled before anything reads
        // appDir, tempDir or configurationFile.
        if (DevProps.isDev) {
            getCurrWorkDir("MyFlowDev")
        } else {
            FileUtil.getUserHomePath() + File.separator + "MyFlow"
        }
    }

    /**
     * 应用临时目录
     */
    val tempDir by lazy {
        "$appDir${File.separator}temp"
    }

    /**
     * 应用配置文件
     */
    val configurationFile by lazy {
        // Only builds the path; nothing here creates the file.
        File("$appDir${File.separator}myflow.yml")
    }

    /**
     * 应用进程id
     */
    private val currPid = RuntimeUtil.getPid()

    /**
     * Returns the pid read once when this object was initialized.
     */
    fun getCurrPid(): Int {
        return currPid
    }

    /**
     * Only the setter is synchronized and internal; reads take no lock.
     */
    lateinit var currLanguageBundle: LanguageBundle
        @Synchronized internal set

    lateinit var configProps: ConfigProps
        @Synchronized set

    /**
     * 获取运行时的配置(复制使用, 没有同步锁)
     */
    val runtimeProps: ConfigProps by lazy {
        // The JSON round trip builds a separate ConfigProps on first access. Later reassignment of
        // configProps is not reflected here.
        Jackson.jsonMapper.readValue(
            Jackson.toJsonString(configProps),
            ConfigProps::class.java
        )
    }

    /**
     * 对应文件 version.yml
     */
    val versionProps: VersionProps = Jackson.yamlMapper.readValue(
        ResourceUtil.readUtf8Str("version.yml"), VersionProps::class.java
    )

    lateinit var themeColors: Colors
        @Synchronized set

    /**
     * 主界面的工具栏
     */
    private val mainToolbars: AtomicReference<List<ActionKeywordToolbar>> = AtomicReference(emptyList<ActionKeywordToolbar>())

    /**
     * 插件加载器（决定了查找插件时的类加载器范围）
     */
    val actionWindowLoader: ClassLoader by lazy {
        // Uses the provider's class loader if Composes has one at first access; otherwise it uses
        // the loader of AppInfo. The result then stays fixed.
        Composes.actionWindowProvider?.javaClass?.classLoader ?: AppInfo.javaClass.classLoader
    }

    /**
     * ARGB hex with alpha FF, so the colour is fully opaque.
     */
    val warningColor = Color(0xFFFF9900)

    val successColor = Color(0xFF53B876)

    /**
     * 缓存给自定义主题设置使用的字体布局
     */
    lateinit var typography: Typography
        @Synchronized set

    /**
     * 界面状态数据
     */
    val pulledData = PulledData()

    /**
     * Compose reads of these states recompose when the values change.
     */
    class PulledData {
        val sideBarScrollbarVisibility = mutableStateOf(true)
    }


    val actionWindow: ActionWindow
        get() = ActionWindow.actionWindow

    fun provideActionWindows(actionWindows: List<PluginSpecification.NamedService>): Boolean {
        // Appends with no duplicate check; returns true only when the given list is non-empty.
        return actionWindowProviderList.addAll(actionWindows)
    }

    fun listActionWindowProvider(): List<PluginSpecification.NamedService> {
        // A read-only view, so later additions show through it.
        return Collections.unmodifiableList(actionWindowProviderList)
    }

    fun getMainToolbars(): AtomicReference<List<ActionKeywordToolbar>> {
        // Hands out the shared reference itself, so callers swap toolbars atomically.
        return mainToolbars
    }

    val guideDocUrl: String
        get() {
            // Chinese languages keep their own href code, and every other language falls back to
            // EN_US, giving host/<href>/guide/myflow/user.
            val langHref = if (runtimeProps.language.isChinese) {
                runtimeProps.language.toHrefLang()
            } else {
                LanguageType.EN_US.toHrefLang()
            }
            return "${versionProps.host}/$langHref/guide/myflow/user"
        }

    val feedbackUrl: String
        get() {
            // Same language fallback as guideDocUrl, ending in /feedback.
            val langHref = if (runtimeProps.language.isChinese) {
                runtimeProps.language.toHrefLang()
            } else {
                LanguageType.EN_US.toHrefLang()
            }
            return "${versionProps.host}/$langHref/feedback"
        }
}
