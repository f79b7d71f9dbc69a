/*
 * Loops that stop at the first element for which the action returns true.
 */
package com.zaldelia.utils

inline fun<T> Iterable<T>.toEach(action: (T) -> Boolean){
    for (element in this) {
        if (action(element)) break
    }
}

inline fun<T> Iterable<T>.toEach(action: (index: Int,T) -> Boolean){
    this.forEachIndexed { index, i -> if (action(index,i)) return }
}
