/*
 * The three content choices a pause can show, in declaration order.
 */
package ru.taldarel.app

enum class PauseContent {
    Prayer,
    Scripture,
    Alternate
}
