/*
 * A property delegate that keeps its value in an `AtomicReference`, so reads and writes from
 * different threads see the latest value. An optional callback is told of each new value.
 */
package top.myrest.myflow.util

import java.util.concurrent.atomic.AtomicReference

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AtomicReferenceDelegate<T>(value: T, private val onSetValue: ((T) -> Unit)? = null) : ReadWriteProperty<Any?, T> {

    private val atomicReference = AtomicReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return atomicReference.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        atomicReference.set(value)
        // Runs after the store, on the setting thread. It is not atomic with the store, so a
        // reader may see the value first.
        onSetValue?.invoke(value)
    }

}
