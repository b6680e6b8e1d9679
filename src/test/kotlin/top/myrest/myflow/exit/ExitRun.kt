package top.myrest.myflow.exit

import kotlin.system.exitProcess
import top.myrest.myflow.TestApp

/**
 * Started in its own JVM: runs the exit result, which ends the program.
 */
fun main() {
    val result = TestApp.query("exit").single()
    TestApp.execute(result)
    Thread.sleep(30000)
    exitProcess(3)
}
