/*
 * Immutable value holding float x and y coordinates plus an isMove flag, which is false unless
 * set.
 */
package com.galtenor.ui.components

data class DrawPoint(val x: Float, val y: Float, val isMove: Boolean = false)
