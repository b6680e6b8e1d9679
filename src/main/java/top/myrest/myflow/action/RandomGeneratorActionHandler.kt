/*
 * Generates random strings, numbers, Chinese text or a color from keyword arguments.
 * queryArgAction folds every argument into one RandomArg. Known words set the case flags or the
 * method, and any other value is read as a length or, when it contains a comma, as a numeric
 * range. It returns a single refreshable result holding that RandomArg. The result's refresh
 * callback draws a value through Composes.randomColor for COLOR and through randomResult
 * otherwise, wrapped as a copyable result.
 */
package top.myrest.myflow.action

import cn.hutool.core.util.RandomUtil
import java.util.Locale
import top.myrest.myflow.component.Composes
import top.myrest.myflow.enumeration.ActionArgMode
import top.myrest.myflow.enumeration.ActionArgType
import top.myrest.myflow.util.singleList

class RandomGeneratorActionHandler : ActionRequireArgHandler() {
    /**
     * Both cases give 52 letters; baseStrings adds the ten digits for 62 characters.
     */
    private val baseLetters =
        "abcdefghijklmnopqrstuvwxyz".plus("abcdefghijklmnopqrstuvwxyz".uppercase(Locale.ROOT))
    private val baseStrings = baseLetters.plus("0123456789")

    /**
     * 参数需求模式
     */
    override val argRequireMode = ActionArgMode.NOTHING to ActionArgType.STRING.singleList()

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        val arg = RandomArg()
        // Arguments apply in order, so a later method word overrides an earlier one; for example
        // "abc int" gives ONLY_NUMBER. upper and lower can both be set.
        for (actionArg in param.args) {
            when (actionArg.value) {
                "upper" -> arg.upper = true
                "lower" -> arg.lower = true
                "abc" -> arg.method = RandomMethod.ONLY_LETTER
                "int" -> arg.method = RandomMethod.ONLY_NUMBER
                "chinese" -> arg.method = RandomMethod.ONLY_CHINESE
                "color" -> arg.method = RandomMethod.COLOR

                else -> {
                    val str = actionArg.strValue
                    val idx = str.indexOf(",")
                    if (idx < 0) {
                        // A bare value sets the length, and unparsable text keeps the current
                        // length: "16" gives 16, and "x" leaves 32.
                        arg.len = parseLong(str, arg.len.toLong()).toInt()
                    } else {
                        val s1 = str.substring(0, idx)
                        // An empty bound means open: "10," gives 10..Long.MAX_VALUE and ",5" gives
                        // 0..5. Unparsable bounds become 0, so "5,x" gives 5..0, drawn as 0..5.
                        val min = if (s1 == "") 0L else parseLong(s1, 0L)
                        val s2 = str.substring(idx + 1)
                        val max = if (s2 == "") Long.MAX_VALUE else parseLong(s2, 0L)
                        arg.intRange = min to max
                    }
                }
            }
        }
        return listOf(
            RefreshableActionResult(
                actionId = "random",
                value = arg,
                refreshResult = { v, _ ->
                    if (v.method == RandomMethod.COLOR) {
                        // COLOR ignores length, case flags and range.
                        Composes.randomColor()
                            .asResult(score = 100)
                    } else {
                        val result = randomResult(v).asSuggestionResult()
                        basicCopyResult(
                            actionId = "",
                            logo = "logos/random.png",
                            result = result
                        )
                    }
                },
                score = 100
            )
        )
    }

    private fun randomResult(arg: RandomArg): String {
        var result: String = when (arg.method) {
            RandomMethod.ONLY_LETTER -> {
                RandomUtil.randomString(baseLetters, arg.len)
            }

            RandomMethod.ONLY_NUMBER -> {
                // Number mode ignores len and uses only intRange, lower bound first; equal bounds
                // give that bound.
                with(arg.intRange) {
                    if (first == second) first else RandomUtil.randomLong(minOf(first, second), maxOf(first, second))
                }.toString()
            }

            RandomMethod.ONLY_CHINESE -> {
                val sb = StringBuilder()
                // The length counts Chinese characters, and each one is drawn separately.
                repeat(arg.len) {
                    sb.append(RandomUtil.randomChinese())
                }

                sb.toString()
            }

            else -> {
                RandomUtil.randomString(baseStrings, arg.len)
            }
        }

        // Lower runs before upper, so when both flags are set the result ends uppercase.
        if (arg.lower) {
            result = result.lowercase()
        }
        if (arg.upper) {
            result = result.uppercase()
        }

        return result
    }

    /**
     * Non-numeric text and text out of Long range return defaultValue instead of throwing.
     */
    private fun parseLong(value: String, defaultValue: Long): Long {
        return try {
            value.toLong()
        } catch (_: NumberFormatException) {
            defaultValue
        }
    }

    /**
     * LETTER_WITH_NUMBER has no keyword. It is the default and is handled by the else branch of
     * randomResult.
     */
    private enum class RandomMethod {
        ONLY_LETTER,
        ONLY_NUMBER,
        LETTER_WITH_NUMBER,
        ONLY_CHINESE,
        COLOR
    }

    /**
     * The defaults are 32 letters and digits with no case change, plus a 0..Long.MAX_VALUE range
     * that only ONLY_NUMBER uses.
     */
    private data class RandomArg(
        var len: Int = 32,
        var lower: Boolean = false,
        var upper: Boolean = false,
        var method: RandomMethod = RandomMethod.LETTER_WITH_NUMBER,
        var intRange: Pair<Long, Long> = 0L to Long.MAX_VALUE
    )
}
