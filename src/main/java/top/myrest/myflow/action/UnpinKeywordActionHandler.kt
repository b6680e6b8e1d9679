/*
 * Unpins pinned keywords. On a hot event it unpins whichever keyword pin is active. In the result
 * list it offers each pinned keyword except the main pin whose localized name starts with the
 * typed string, ignoring case. Each entry carries the pin as its result, and its callback unpins
 * that pin and then refreshes the list. Names come from the language bundle of the pin's plugin,
 * looked up by the pin's name bundle id.
 */
package top.myrest.myflow.action

import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.singleList

class UnpinKeywordActionHandler : ActionRequireArgHandler() {

    override val argRequireMode: Pair<ActionArgMode, List<ActionArgType>> =
        ActionArgMode.NOTHING to ActionArgType.STRING.singleList()

    override val isSupportHotEventTrigger: Boolean = true

    override fun triggerOnHotEvent(hotEventType: HotEventType) {
        // With no provider or no active pin, the let block is skipped and the hot event does
        // nothing.
        Composes.actionWindowProvider?.getActiveKeywordPin(false)?.let { keywordPin ->
            Composes.actionWindowProvider?.pinActionKeyword(keywordPin.unpin())
        }
    }

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        val firstArg = param.args.firstOrNull()
        // A missing argument or a null string value becomes an empty keyword, which matches every
        // pin.
        val keyword = firstArg?.strValue ?: ""
        val keywordLength = keyword.length
        // If the provider is null, the elvis at the end of the chain yields an empty list.
        return Composes.actionWindowProvider?.getPinnedKeywords(false)
            ?.filter {
                // The main pin is filtered out, so it can never be offered for unpinning here.
                it.pinId != Composes.mainPin.pinId
            }?.mapNotNull { p ->
                val info = Plugins.getInfo(p.pluginId)
                val name = LanguageBundle.getById(info?.languageBundle, p.nameBundleId)
                // Prefix match ignores case, so the first keywordLength characters of name match
                // the typed keyword and the split below stays within bounds. An empty keyword lists
                // every pin.
                if (keyword.isEmpty() || name.startsWith(keyword, true)) {
                    ActionResult(
                        "keyword.unpin:$name",
                        score = 100 - name.length + keywordLength,
                        logo = p.logo ?: "logos/pin.png",
                        title = listOf(
                            AppInfo.currLanguageBundle.shared.unpin.plain,
                            separateByBundledLanguage,
                            name.substring(0, keywordLength).highlight,
                            name.substring(keywordLength).plain
                        ),
                        callbacks = singleCallback(
                            actionWindowBehavior = ActionWindowBehavior.REFRESH_LIST,
                            actionCallback = {
                                if (it is ActionKeywordPin) {
                                    // The callback receives the result pin p. The type check skips
                                    // any other object, and REFRESH_LIST then redraws the list
                                    // without the unpinned keyword.
                                    Composes.actionWindowProvider?.pinActionKeyword(it.unpin())
                                }
                            }
                        ),
                        result = p
                    )
                } else {
                    // Returning null drops a non-matching pin through mapNotNull.
                    null
                }
            } ?: emptyList()
    }
}
