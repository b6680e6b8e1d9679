/*
 * Reports a file-system Path as an AppEvent, flagged as directory or not.
 */
package top.myrest.myflow.event

import java.nio.file.Path

class ModifyFileEvent(val path: Path, val isDir: Boolean) : AppEvent
