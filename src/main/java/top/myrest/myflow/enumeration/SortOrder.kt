/*
 * Gives each placement an order value: FRONT -1, NONE 0, LAST 1.
 */
package top.myrest.myflow.enumeration

enum class SortOrder(val order: Int) {
    NONE(0),
    FRONT(-1),
    LAST(1)
}
