/*
 * Iterates an Iterable in order and stops as soon as the action returns true; the element-only
 * overload wraps the indexed one.
 */
package com.zaldelia.google.util

/**
 * 遍历集合
 * @receiver Iterable<T>
 * @param [action] 返回true会中断遍历
 *
 */
inline fun <T> Iterable<T>.toEach(action: (T) -> Boolean) = toEach { _, it -> action.invoke(it) }

inline fun <T> Iterable<T>.toEach(action: (Int, T) -> Boolean) {
    for ((index, item) in withIndex()) {
        // The element's index is passed alongside the element.
        if (action.invoke(index, item)) break
    }
}
