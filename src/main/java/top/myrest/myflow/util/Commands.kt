/*
 * Splits a command line into arguments on unquoted whitespace, honouring single quotes, double
 * quotes and backslash escapes. For example, `echo "a b" 'c'` yields [echo, a b, c].
 */
package top.myrest.myflow.util

object Commands {

    fun parse(command: String): List<String> {
        val result: ArrayList<String> = ArrayList()
        val builder = StringBuilder()
        var escaped = false
        var inDoubleQuote = false
        var inSingleQuote = false
        for (i in 0 until command.length) {
            val c = command[i]
            if (escaped) {
                // Outside quotes, the backslash is kept unless it escapes a quote. For example,
                // `a\ b` stays one token `a\ b`. Inside quotes the backslash is always dropped, so
                // `"x\y"` gives `xy`.
                if (c != '\'' && c != '"' && !inDoubleQuote && !inSingleQuote) { builder.append('\\') }
                builder.append(c)
                escaped = false
            } else if (c=='\\') {
                escaped = true
            } else if (c=='"' && !inSingleQuote) {
                inDoubleQuote = !inDoubleQuote
            } else if (c=='\'' && !inDoubleQuote) {
                inSingleQuote = !inSingleQuote
            } else if (c.isWhitespace() && !inDoubleQuote && !inSingleQuote) {
                // Runs of whitespace produce no empty tokens. Quoted empty text such as `""` adds
                // nothing.
                if (builder.isNotEmpty()) {
                    result.add(builder.toString())
                    builder.clear()
                }
            } else {
                builder.append(c)
            }
        }
        // A lone trailing backslash is kept as a literal character.
        if (escaped) { builder.append('\\') }
        if (builder.isNotEmpty()) { result.add(builder.toString()) }
        return result
    }

}
