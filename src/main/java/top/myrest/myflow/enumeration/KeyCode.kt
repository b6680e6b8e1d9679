/*
 * Maps key names to numeric key codes and display aliases, and back. ofCode looks up an int code
 * and caches each hit in a shared concurrent map. ofAlias scans the entries on every call. Both
 * throw NotImplementedError when nothing matches. Modifier checks work on either an entry or a raw
 * code, using a fixed list in the companion.
 */
package top.myrest.myflow.enumeration

import java.util.concurrent.ConcurrentHashMap

/**
 * Neither keyCode nor alias is unique: several entries share one. Lookups that scan the entries
 * return the one declared first.
 */
enum class KeyCode(val keyCode: Int, val alias: String) {
    VC_ESCAPE(1, "ESC"),
    VC_F1(59, "F1"),
    VC_F2(60, "F2"),
    VC_F3(61, "F3"),
    VC_F4(62, "F4"),
    VC_F5(63, "F5"),
    VC_F6(64, "F6"),
    VC_F7(65, "F7"),
    VC_F8(66, "F8"),
    VC_F9(67, "F9"),
    VC_F10(68, "F10"),
    VC_F11(87, "F11"),
    VC_F12(88, "F12"),
    VC_F13(91, "F13"),
    VC_F14(92, "F14"),
    VC_F15(93, "F15"),
    VC_F16(99, "F16"),
    VC_F17(100, "F17"),
    VC_F18(101, "F18"),
    VC_F19(102, "F19"),
    VC_F20(103, "F20"),
    VC_F21(104, "F21"),
    VC_F22(105, "F22"),
    VC_F23(106, "F23"),
    VC_F24(107, "F24"),

    VC_BACKQUOTE(41, "`"),
    VC_1(2, "1"),
    VC_2(3, "2"),
    VC_3(4, "3"),
    VC_4(5, "4"),
    VC_5(6, "5"),
    VC_6(7, "6"),
    VC_7(8, "7"),
    VC_8(9, "8"),
    VC_9(10, "9"),
    VC_0(11, "0"),
    VC_MINUS(12, "-"),
    /**
     * Shares the alias "-" with VC_MINUS, so ofAlias("-") yields VC_MINUS, never this entry.
     */
    VC_MINUS_NUM_PAD(3658, "-"),
    VC_EQUALS(13, "="),
    VC_PLUS(3662, "+"),
    VC_BACKSPACE(14, "BACKSPACE"),

    VC_TAB(15, "TAB"),
    VC_CAPS_LOCK(58, "CAPS_LOCK"),
    VC_A(30, "A"),
    VC_B(48, "B"),
    VC_C(46, "C"),
    VC_D(32, "D"),
    VC_E(18, "E"),
    VC_F(33, "F"),
    VC_G(34, "G"),
    VC_H(35, "H"),
    VC_I(23, "I"),
    VC_J(36, "J"),
    VC_K(37, "K"),
    VC_L(38, "L"),
    VC_M(50, "M"),
    VC_N(49, "N"),
    VC_O(24, "O"),
    VC_P(25, "P"),
    VC_Q(16, "Q"),
    VC_R(19, "R"),
    VC_S(31, "S"),
    VC_T(20, "T"),
    VC_U(22, "U"),
    VC_V(47, "V"),
    VC_W(17, "W"),
    VC_X(45, "X"),
    VC_Y(21, "Y"),
    VC_Z(44, "Z"),

    VC_OPEN_BRACKET(26, "["),
    VC_CLOSE_BRACKET(27, "]"),
    VC_BACK_SLASH(43, "\\"),

    VC_SEMICOLON(39, ";"),
    VC_QUOTE(40, "'"),
    VC_ENTER(28, "ENTER"),

    VC_COMMA(51, ","),
    VC_PERIOD(52, "."),
    VC_SLASH(53, "/"),
    VC_SPACE(57, "SPACE"),

    VC_PRINTSCREEN(3639, "PRINTSCREEN"),
    VC_SCROLL_LOCK(70, "SCROLL_LOCK"),
    VC_PAUSE(3653, "PAUSE"),

    VC_INSERT(3666, "INSERT"),
    VC_DELETE(3667, "DELETE"),
    VC_HOME(3655, "HOME"),
    VC_END(3663, "END"),
    VC_PAGE_UP(3657, "PAGE_UP"),
    VC_PAGE_DOWN(3665, "PAGE_DOWN"),

    VC_UP(57416, "UP"),
    VC_LEFT(57419, "LEFT"),
    VC_CLEAR(57420, "CLEAR"),
    VC_RIGHT(57421, "RIGHT"),
    VC_DOWN(57424, "DOWN"),

    VC_NUM_LOCK(69, "NUM_LOCK"),
    VC_SEPARATOR(83, "SEPARATOR"),

    VC_SHIFT(42, "SHIFT"),
    /**
     * Shares the alias "SHIFT" with VC_SHIFT, so ofAlias("SHIFT") returns VC_SHIFT, while
     * ofCode(3638) returns this entry.
     */
    VC_SHIFT_RIGHT(3638, "SHIFT"),
    VC_CONTROL(29, "CONTROL"),
    VC_ALT(56, "ALT"),
    /**
     * Has the same code 56 as VC_ALT, so ofCode(56) returns VC_ALT and eq(56) is true for both.
     */
    VC_OPTION(56, "OPTION"),
    VC_META(3675, "META"),
    /**
     * WIN and COMMAND reuse META's code 3675. ofCode(3675) returns VC_META, but ofAlias("WIN")
     * still finds VC_WIN.
     */
    VC_WIN(3675, "WIN"),
    VC_COMMAND(3675, "COMMAND"),

    VC_CONTEXT_MENU(3677, "CONTEXT_MENU"),
    VC_POWER(57438, "POWER"),
    VC_SLEEP(57439, "SLEEP"),
    VC_WAKE(57443, "WAKE"),

    VC_MEDIA_PLAY(57378, "MEDIA_PLAY"),
    VC_MEDIA_STOP(57380, "MEDIA_STOP"),
    VC_MEDIA_PREVIOUS(57360, "MEDIA_PREVIOUS"),
    VC_MEDIA_NEXT(57369, "MEDIA_NEXT"),
    VC_MEDIA_SELECT(57453, "MEDIA_SELECT"),
    VC_MEDIA_EJECT(57388, "MEDIA_EJECT"),
    VC_VOLUME_MUTE(57376, "VOLUME_MUTE"),
    VC_VOLUME_UP(57392, "VOLUME_UP"),
    VC_VOLUME_DOWN(57390, "VOLUME_DOWN"),

    VC_APP_MAIL(57452, "APP_MAIL"),
    VC_APP_CALCULATOR(57377, "APP_CALCULATOR"),
    VC_APP_MUSIC(57404, "APP_MUSIC"),
    VC_APP_PICTURES(57444, "APP_PICTURES"),

    VC_BROWSER_SEARCH(57445, "BROWSER_SEARCH"),
    VC_BROWSER_HOME(57394, "BROWSER_HOME"),
    VC_BROWSER_BACK(57450, "BROWSER_BACK"),
    VC_BROWSER_FORWARD(57449, "BROWSER_FORWARD"),
    VC_BROWSER_STOP(57448, "BROWSER_STOP"),
    VC_BROWSER_REFRESH(57447, "BROWSER_REFRESH"),
    VC_BROWSER_FAVORITES(57446, "BROWSER_FAVORITES"),

    VC_KATAKANA(112, "KATAKANA"),
    VC_UNDERSCORE(115, "UNDERSCORE"),
    VC_FURIGANA(119, "FURIGANA"),
    VC_KANJI(121, "KANJI"),
    VC_HIRAGANA(123, "HIRAGANA"),
    VC_YEN(125, "YEN"),

    VC_SUN_HELP(65397, "SUN_HELP"),
    VC_SUN_STOP(65400, "SUN_STOP"),
    VC_SUN_PROPS(65398, "SUN_PROPS"),
    VC_SUN_FRONT(65399, "SUN_FRONT"),
    VC_SUN_OPEN(65396, "SUN_OPEN"),
    VC_SUN_FIND(65406, "SUN_FIND"),
    VC_SUN_AGAIN(65401, "SUN_AGAIN"),
    VC_SUN_UNDO(65402, "SUN_UNDO"),
    VC_SUN_COPY(65404, "SUN_COPY"),
    VC_SUN_INSERT(65405, "SUN_INSERT"),
    VC_SUN_CUT(65403, "SUN_CUT"),

    /**
     * Code 0 resolves to this entry through ofCode instead of throwing.
     */
    VC_UNDEFINED(0x0, "UNDEFINED");

    /**
     * Tests the entry itself, so VC_OPTION counts as a modifier because it is listed, not because
     * of its shared code.
     */
    fun isModifier(): Boolean {
        return modifierKeys.contains(this)
    }

    fun eq(keyCode: Int): Boolean {
        return keyCode == this.keyCode
    }

    /**
     * Exact, case-sensitive comparison: "shift" does not match VC_SHIFT.
     */
    fun eq(alias: String): Boolean {
        return alias == this.alias
    }

    companion object {
        /**
         * Must stay declared above modifierKeyCodes. Companion properties initialise in order, and
         * the mapping below reads this list.
         */
        private val modifierKeys = listOf(
            VC_SHIFT,
            VC_CONTROL,
            VC_ALT,
            VC_OPTION,
            VC_META,
            VC_WIN,
            VC_COMMAND,
            VC_SHIFT_RIGHT
        )

        private val modifierKeyCodes = modifierKeys.map { it.keyCode }
        /**
         * Tests the raw code, so 56 or 3675 count as modifiers whichever alias the caller means.
         */
        fun isModifier(keyCode: Int): Boolean {
            return modifierKeyCodes.contains(keyCode)
        }

        /**
         * Scans every entry on each call and caches nothing. An unknown alias raises
         * NotImplementedError.
         */
        fun ofAlias(alias: String): KeyCode {
            return entries.firstOrNull {
                it.alias == alias
            } ?: throw NotImplementedError()
        }

        private val codeCache = ConcurrentHashMap<Int, KeyCode>()
        fun ofCode(keyCode: Int): KeyCode {
            // If the lambda throws, ConcurrentHashMap records no mapping and rethrows. An unknown
            // code therefore rescans the entries and throws again on every call. A known code is
            // scanned once, e.g. the first ofCode(3675) caches VC_META.
            return codeCache.computeIfAbsent(keyCode) {
                entries.firstOrNull { code ->
                    code.eq(keyCode)
                } ?: throw NotImplementedError()
            }
        }
    }
}
