/*
 * Collects a signature by touch and keeps two copies of it. One is the list of points that the
 * Compose Canvas redraws on every change. The other is a Bitmap rendered off screen and passed up
 * through the callback. The pad's measured size is tracked so the bitmap has the same pixel size
 * as the drawing area, which lets the recorded pointer positions be reused unchanged. The points
 * live only in this composition.
 */
package com.galtenor.ui.onboarding

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.galtenor.ui.components.DrawPoint

/**
 * A signature pad. Each drag is recorded as DrawPoints (the first of a stroke with isMove set);
 * when a stroke ends the whole signature is drawn into a Bitmap and handed to onSignatureChange.
 * Clear drops the strokes and hands on null.
 */
@Composable
fun SignatureContent(
    signatureBitmap: Bitmap?,
    onSignatureChange: (Bitmap?) -> Unit
) {
    // A snapshot state list, so every added point recomposes the placeholder check and redraws the
    // Canvas while the finger moves.
    val points = remember { mutableStateListOf<DrawPoint>() }
    var padSize by remember { mutableStateOf(IntSize.Zero) }
    // pointerInput(Unit) never restarts its gesture block, so the drag callbacks read this state
    // to reach the newest onSignatureChange instead of the one from the first composition.
    val currentOnSignatureChange by rememberUpdatedState(onSignatureChange)
    val inkColor = Color.Black

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Signature", style = MaterialTheme.typography.titleMedium)
            // Enabled while anything is on the pad or the parent still holds a bitmap, so a
            // signature passed in from outside can also be cleared.
            TextButton(
                onClick = {
                    points.clear()
                    currentOnSignatureChange(null)
                },
                enabled = signatureBitmap != null || points.isNotEmpty()
            ) {
                Text("Clear")
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
                .onSizeChanged { padSize = it }
                .semantics { contentDescription = "Signature pad" }
                .pointerInput(Unit) {
                    // Every drag adds to the same list. The start point begins a new subpath and
                    // each move extends it, so several strokes together form one signature. When a
                    // drag ends, the whole list is rendered again, not only the latest stroke.
                    detectDragGestures(
                        onDragStart = { offset -> points.add(DrawPoint(offset.x, offset.y, isMove = true)) },
                        onDrag = { change, _ ->
                            change.consume()
                            points.add(DrawPoint(change.position.x, change.position.y))
                        },
                        onDragEnd = { currentOnSignatureChange(renderSignature(points, padSize)) }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // The hint disappears with the first touch point and comes back only after Clear
            // empties the list.
            if (points.isEmpty()) {
                Text(
                    text = "Sign here",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The path is rebuilt from all points on each draw. The 4dp stroke is converted to
            // pixels here, while the bitmap copy uses a fixed 6px stroke.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val path = Path()
                points.forEach { p ->
                    if (p.isMove) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
                }
                drawPath(path, inkColor, style = Stroke(width = 4.dp.toPx()))
            }
        }
    }
}

/**
 * Draws the strokes black on white into a bitmap the size of the pad.
 */
private fun renderSignature(points: List<DrawPoint>, size: IntSize): Bitmap {
    // Before the pad is measured padSize is zero, and createBitmap rejects a zero width or height,
    // so each side is at least 1 pixel.
    val bitmap = Bitmap.createBitmap(size.width.coerceAtLeast(1), size.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // An ARGB_8888 bitmap starts fully transparent, so it is filled white first to match the pad's
    // background.
    canvas.drawColor(android.graphics.Color.WHITE)
    val paint = android.graphics.Paint().apply {
        color = android.graphics.Color.BLACK
        style = android.graphics.Paint.Style.STROKE
        strokeWidth = 6f
        strokeCap = android.graphics.Paint.Cap.ROUND
        strokeJoin = android.graphics.Paint.Join.ROUND
        isAntiAlias = true
    }
    val path = android.graphics.Path()
    points.forEach { p ->
        if (p.isMove) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    canvas.drawPath(path, paint)
    return bitmap
}
