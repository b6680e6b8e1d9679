/*
 * Runs QLExpress scripts for a keyword that works in focus mode. Entering focus creates a new
 * session for the pin, and scripts run through one runner shared across every session.
 */
package top.myrest.myflow.action

import com.ql.util.express.DefaultContext
import com.ql.util.express.ExpressRunner
import org.slf4j.LoggerFactory
import top.myrest.myflow.component.ActionKeywordPin

/**
 * QLExpress 脚本，进入虚聚焦模式后由 [QeFocusedSession] 执行
 */
class QeActionHandler : ActionFocusedKeywordHandler() {

    override fun enterFocusMode(pin: ActionKeywordPin): ActionFocusedSession = QeFocusedSession(pin)

    companion object {
        private val log = LoggerFactory.getLogger(QeActionHandler::class.java)
        // Shared by every call to execute.
        private val runner = ExpressRunner()

        /**
         * A failing script gives its error message as the result.
         */
        fun execute(script: String, context: DefaultContext<String, Any>): Any? = try {
            runner.execute(script, context, null, true, false)
        } catch (e: Exception) {
            log.warn("execute script failed", e)
            // Follows cause links to the innermost exception and returns its message, which is
            // null when that exception has none.
            generateSequence<Throwable>(e) { it.cause }.last().message
        }
    }
}
