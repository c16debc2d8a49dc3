package com.galtenor.ui.theme

import androidx.compose.material3.Typography

/** The app's material3 type scale (the library's defaults). */
val Typography = Typography()
