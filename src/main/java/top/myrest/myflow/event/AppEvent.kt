/*
 * Marker interface with no members, implemented by all event types here.
 */
package top.myrest.myflow.event

interface AppEvent
