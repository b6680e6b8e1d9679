/*
 * Turns a launcher argument into clickable results. If the first argument is a URL, it gives one
 * "open URL" result. Any other text wider than 3 gives one search result per selected engine, and
 * each result's OPEN_URL callback opens that engine's pattern filled with the URL-encoded text.
 * Selected engine ids are kept in the runtime props under selectedEngineKey and are seeded with
 * every engineMap key the first time they are missing. The settings view reads the same list.
 */
package top.myrest.myflow.action

import java.net.URL
import java.net.URLEncoder

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.SettingsContent
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionMethod

class WebSearchActionHandler : ActionRequireArgHandler() {

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> =
        ActionArgMode.REQUIRE_NOT_EMPTY to listOf(ActionArgType.STRING, ActionArgType.URL)

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        // Only the first argument is tested for a URL. For text, every argument is joined with
        // single spaces.
        val arg = param.args.first()
        // A URL argument is opened directly and every other argument is ignored; the value is
        // checked as well as the type, because openUrl needs a real URL.
        if (arg.type.isUrl() && arg.value is URL) return openUrl(arg.value)
        val word = param.argsToString(" ")

        // Width is measured by ActionTitles, so text of width exactly 3 or less gives no results
        // at all.
        return if (with(ActionTitles) { word.width() } > 3) search(word) else emptyList()
    }

    private fun openUrl(url: URL): List<ActionResult> = listOf(
        ActionResult(
            actionId = "web.url.open",
            score = 90,
            logo = "logos/open_url.png",
            title = listOf(
                AppInfo.currLanguageBundle.shared.open.plain,
                separateByBundledLanguage,
                AppInfo.currLanguageBundle.shared.url.plain,
            ),
            subtitle = url.toString(),
            callbacks = singleCallback(actionMethod = ActionMethod.OPEN_URL, result = url)
        )
    )

    /**
     * Ids with no entry in engineMap are dropped, so a stale stored id gives no result. Results
     * follow the stored order.
     */
    private fun search(word: String): List<ActionResult> =
        getSelectedEngines().mapNotNull { engineMap[it] }.map {
            ActionResult(
                actionId = "web.search.${it.id}",
                score = 90,
                logo = it.logo,
                title = ActionTitles.omitExceed(mutableListOf(word.plain)),
                subtitle = "${it.name}${AppInfo.currLanguageBundle.wordSep}${AppInfo.currLanguageBundle.shared.search}",
                callbacks = singleCallback(
                    actionMethod = ActionMethod.OPEN_URL,
                    result = it.pattern.format(URLEncoder.encode(word, Charsets.UTF_8))
                )
            )
        }

    /**
     * 搜索引擎默认全选
     */
    private fun getSelectedEngines(): List<String> =
        AppInfo.runtimeProps.getParam(selectedEngineKey, null as List<String>?)
                ?: engineMap.keys.toMutableList().also { AppInfo.runtimeProps.paramMap[selectedEngineKey] = it }

    /**
     * Selected engines come first, in stored order, flagged true. The remaining engines follow in
     * HashMap iteration order, flagged false.
     */
    override fun getCustomizeSettingContent(): SettingsContent = WebEngineSettingContent(
        key = selectedEngineKey,
        listGetter = {
            getSelectedEngines().let { selectedEngineIds ->
                selectedEngineIds.mapNotNull { engineMap[it] }.map { it to true }.toMutableList().also { engines ->
                    engines.addAll(engineMap.values.filterNot { selectedEngineIds.contains(it.id) }.map { it to false })
                }
            }
        }

    )

    data class EnginInfo(val id: String, val logo: String, val name: String, val pattern: String)

    private val selectedEngineKey = "top.myrest.myflow.builtin.SelectedEngines"

    companion object {
        /**
         * The map is built lazily, so localized engine names are read from currLanguageBundle on
         * first access only. A capacity of 8 with load factor 1 fits the six entries without
         * resizing.
         */
        val engineMap by lazy {
            HashMap<String, EnginInfo>(8, 1F).apply {
                set("google", EnginInfo("google", "logos/google.png", AppInfo.currLanguageBundle.shared.google, "https://www.google.com/search?q=%s"))
                set("baidu", EnginInfo("baidu", "logos/baidu.png", AppInfo.currLanguageBundle.shared.baidu, "https://www.baidu.com/s?wd=%s"))
                set("bing", EnginInfo("bing", "logos/bing.png", AppInfo.currLanguageBundle.shared.bing, "https://www.bing.com/search?q=%s"))
                set("github", EnginInfo("github", "logos/github.png", "Github", "https://github.com/search?q=%s&type=repositories"))
                set("stackoverflow", EnginInfo("stackoverflow", "logos/stackoverflow.png", "StackOverFlow", "https://stackoverflow.com/search?q=%s"))
                set("bilibili", EnginInfo("bilibili", "logos/bilibili.png", "BiliBili", "https://search.bilibili.com/all?keyword=%s"))
            }
        }
    }

}
