/*
 * Renders a settings panel with one checkbox per engine pair returned by listGetter, labelled with
 * the engine name and checked by its flag. Toggling a box adds or removes that engine's id in the
 * string list stored under key in AppInfo.runtimeProps. It then writes the list back and calls
 * listGetter again, so the checkboxes show the stored selection.
 */
package top.myrest.myflow.action

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.MyCheckbox
import top.myrest.myflow.component.SettingsContent
import top.myrest.myflow.language.LanguageBundle

/**
 * key names the runtime parameter holding selected engine ids; listGetter is called again after
 * every toggle, so it must return fresh selection flags each time.
 */
internal class WebEngineSettingContent(val key : String, val listGetter : () -> List<Pair<WebSearchActionHandler.EnginInfo, Boolean>>) :
    SettingsContent {
    override val settingsContent: @Composable FuncPageScope.(String) -> Unit = {
        val state = remember { mutableStateOf(listGetter.invoke()) }
        Column(
            modifier = Modifier.background(MaterialTheme.colors.secondary)
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            Text(
                LanguageBundle.getBy(AppInfo.BUILTIN_PLUGIN_ID,
                    "shared.search+word-sep+shared.engines+symbol.colon"),
                color = MaterialTheme.colors.onSecondary, fontSize = MaterialTheme.typography.h5.fontSize)
            Spacer(Modifier.height(10.dp))
            // Reading state.value here makes each reassignment redraw every checkbox.
            for (info in state.value) {
                MyCheckbox(
                    info.first.name,
                    info.second,
                    onCheckedChange = {
                        // store the updated selection, then reload the displayed list
                        val selectList = AppInfo.runtimeProps.getParam<MutableList<String>>(key, mutableListOf())
                        if (it) selectList.add(info.first.id)
                        else {
                            // MutableList.remove drops only the first matching id and leaves the
                            // list unchanged if the id is absent.
                            selectList.remove(info.first.id)
                        }
                        AppInfo.runtimeProps.paramMap[key] = selectList
                        state.value = listGetter.invoke()
                    },
                    size = 16.dp,
                    labelSize = 14.sp)
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}
