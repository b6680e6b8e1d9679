/*
 * Application event reporting a newly created path and whether it is a directory.
 */
package top.myrest.myflow.event

import java.nio.file.Path

class CreateFileEvent(
    val path: Path,
    val isDir: Boolean
) : AppEvent
