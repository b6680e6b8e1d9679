package top.myrest.myflow.enumeration

/**
 * the way an action is executed
 */
enum class ActionMethod {
    /**
     * open a file.
     */
    OPEN_FILE,

    /**
     * open a URL.
     */
    OPEN_URL,

    /**
     * emit an event.
     */
    EMIT_EVENT,
    /**
     * Copies the result without pasting, unlike COPY_AND_PASTE.
     */
    COPY_RESULT,

    /**
     * copy then paste
     */
    COPY_AND_PASTE,

    /**
     * run a command in shell.
     */
    COMMANDLINE,

    /**
     * run a python script.
     */
    PYTHON_SCRIPT,

    /**
     * goto func page.
     */
    GOTO_FUNC_PAGE,

    /**
     * set the keyword to the current action text.
     */
    SET_TO_ACTION_TEXT,
    /**
     * Runs a PowerShell script, as opposed to the single command form below.
     */
    POWERSHELL_SCRIPT,
    POWERSHELL_SINGLE_COMMAND
    ;
}
