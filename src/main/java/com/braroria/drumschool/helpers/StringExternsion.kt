/*
 * Formatting helpers for groove names and tempo labels.
 */
package com.braroria.drumschool.helpers

/**
 * "Rock=Slow" becomes "Rock (Slow)". "Rock=" drops its empty tail and comes back unchanged.
 */
fun String.formatGrooveName(): String {
    val elements = this.split("=".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

    return if(elements.size>1) {
        "${elements[0]} (${elements[1]})"
    } else {
        this
    }
}

/**
 * Only two-digit values are padded, so 95 becomes "095" while 7 and 120 stay as they are.
 */
fun Int.threeDigitTempoString(): String {
    var tempoString = this.toString()
    if(tempoString.length == 2) {
        tempoString = "0$tempoString"
    }
    return tempoString
}
