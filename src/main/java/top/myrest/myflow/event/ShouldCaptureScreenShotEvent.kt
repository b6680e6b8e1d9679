/*
 * Requests a screenshot as an AppEvent; the image callback is left out of Jackson JSON output.
 */
package top.myrest.myflow.event

import com.fasterxml.jackson.annotation.JsonIgnore
import java.awt.Image

class ShouldCaptureScreenShotEvent(
    val editable: Boolean = false,
    val hideActionWindow: Boolean = false,
    @JsonIgnore
    val callback: ((Image) -> Unit)? = null
) : AppEvent
