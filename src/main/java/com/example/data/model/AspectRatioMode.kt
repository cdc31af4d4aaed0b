/*
 * Lists the video aspect-ratio choices, each paired with a fixed label string.
 */
package com.example.data.model

enum class AspectRatioMode(val label: String) {
    FIT("Original (Fit)"),
    FILL("Tam Ekran (Stretch)"),
    ZOOM("Yaxınlaşdır (Zoom 16:9)"),
    FOUR_THREE("Klassik (4:3)")
}
