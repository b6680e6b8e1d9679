/*
 * Application event reporting a deleted path and whether it was a directory.
 */
package top.myrest.myflow.event

import java.nio.file.Path

class DeleteFileEvent(
    val path: Path,
    val isDir: Boolean
) : AppEvent
