/*
 * Carries a File and an optional callback, both hidden from Jackson serialization.
 */
package top.myrest.myflow.event

import com.fasterxml.jackson.annotation.JsonIgnore
import java.io.File

class ShouldOpenImageEditorEvent(
    @JsonIgnore
    val file: File,
    @JsonIgnore
    val callback: (() -> Unit)? = null
) : AppEvent
