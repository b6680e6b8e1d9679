/*
 * Event carrying x and y coordinates and a mouse location as an AWT Point.
 */
package top.myrest.myflow.event

import java.awt.Point

class ActionWindowDraggedEvent(val x: Int, val y: Int, val mouseLocation: Point): AppEvent
