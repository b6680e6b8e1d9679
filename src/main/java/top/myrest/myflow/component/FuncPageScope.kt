package top.myrest.myflow.component

/**
 * Receiver of func page and settings content.
 */
interface FuncPageScope
