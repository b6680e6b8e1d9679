package top.myrest.myflow.util

import cn.hutool.core.io.FileUtil
import cn.hutool.core.swing.DesktopUtil
import cn.hutool.core.util.RuntimeUtil
import org.slf4j.LoggerFactory
import top.myrest.myflow.enumeration.PlatformType
import java.io.File
import kotlin.system.exitProcess
import kotlin.text.Charsets.UTF_8

object Runtimes {

    private val log = LoggerFactory.getLogger(this.javaClass)

    /**
     * Executes a command line (a string or a collection of arguments) and returns its trimmed output.
     */
    fun execute(any: Any, wordDir: File? = null): String {
        // commandLine is the space-joined form used for logging, and for running when the input is
        // not a collection.
        val commandLine = if (any is Collection<*>) {
            if (any.isEmpty()) return ""
            any.joinToString(" ") { it.toString() }
        } else {
            if (any.toString().isBlank()) return ""
            any.toString()
        }
        val output = if (any is Collection<*>) {
            // A null wordDir runs the command in this process's working directory.
            if (wordDir == null)
                RuntimeUtil.execForStr(UTF_8, *any.map { it.toString() }.toTypedArray())
            else
                RuntimeUtil.getResult(
                    RuntimeUtil.exec(null, wordDir, *any.map { it.toString() }.toTypedArray()),
                    UTF_8
                )
        } else {
            if (wordDir == null)
                RuntimeUtil.execForStr(UTF_8, commandLine)
            else
                RuntimeUtil.getResult(RuntimeUtil.exec(null, wordDir, commandLine), UTF_8)
        }
        // Output is decoded as UTF-8 and trimmed before it is logged and returned.
        val result = output.trim()
        log.info("[{}] [{}] commandline result: {}", wordDir?.absolutePath, commandLine, result)
        return result
    }

    fun restart() {
        // The relaunch is waited for before the process exits; on platforms other than macOS and
        // Windows nothing is launched, but the process still exits.
        AsyncTasks.submit {
            when (Platforms.currPlatform) {
                PlatformType.MACOS -> execute("open -a RunFlow.app")
                PlatformType.WINDOWS -> DesktopUtil.open(FileUtil.file(Platforms.platformInfo.userDir.value, "runflow.exe"))
                else -> {}
            }
        }.getResult(Long.MAX_VALUE)
        exitProcess(0)
    }

}
