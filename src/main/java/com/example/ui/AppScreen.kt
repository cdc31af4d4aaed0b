/*
 * Lists the three screens the UI can switch between.
 */
package com.example.ui

enum class AppScreen {
    ACTIVATION,
    PLAYER,
    SETTINGS
}
