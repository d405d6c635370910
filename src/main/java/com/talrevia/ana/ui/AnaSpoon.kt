/*
 * Draws an animated spoon character swinging over a plate, with a bold message centered below.
 * AnaSpoon runs two looping animations, a sweep progress and a blink phase, and hands their
 * current values to the Canvas block on each frame. drawPlate paints first, so drawAna's spoon
 * lands on top of the plate. drawAna turns progress into a down-and-back path, rotates the canvas
 * around the bowl center, draws stem, bowl, eyes and mouth, and then restores the canvas. The
 * gentle flag slows the sweep, moves the start point inward and softens the wobble.
 */
package com.talrevia.ana.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.math.sin

/**
 * Ana, the spoon mascot, animated on a Canvas above a centered message.
 * Ana sweeps down toward a plate on a loop and blinks now and then.
 */
@Composable
fun AnaSpoon(
    modifier: Modifier = Modifier,
    message: String,
    gentle: Boolean = false,
) {
    // Both animations hang on one transition, so they share its clock.
    val infinite = rememberInfiniteTransition(label = "ana")
    // Progress runs 0 to 1 over 1700 ms, or 2600 ms when gentle, and then jumps back to 0;
    // drawAna's zigzag makes the motion return smoothly despite Restart.
    val progress by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = if (gentle) 2600 else 1700, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sweep",
    )
    // The blink cycle lasts 4200 ms; drawAna closes the eyes only while this value is above 0.94,
    // near the end of each cycle.
    val blinkPhase by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 4200),
            repeatMode = RepeatMode.Restart,
        ),
        label = "blink",
    )

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .height(220.dp),
        ) {
            // Drawing order is the layering: plate first, then the spoon painted over it.
            drawPlate(this)
            drawAna(this, progress, blinkPhase, gentle)
        }
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}

private fun drawPlate(scope: DrawScope) {
    val cx = scope.size.width / 2f
    // The plate sits at 82% of the height, below the bowl's lowest point at 66%.
    val cy = scope.size.height * 0.82f
    val plateWidth = scope.size.width * 0.52f
    // For a 400 px wide canvas the plate is 208 px wide and about 54 px tall.
    val plateHeight = plateWidth * 0.26f

    scope.drawOval(
        color = Color(0xFFE9EEF5),
        topLeft = Offset(cx - plateWidth / 2f, cy - plateHeight / 2f),
        size = Size(plateWidth, plateHeight),
    )
    // The inner oval is 68% by 60% of the plate, and its offsets are half those sizes, so it stays
    // centered.
    scope.drawOval(
        color = Color(0xFFC9D6E5),
        topLeft = Offset(cx - plateWidth * 0.34f, cy - plateHeight * 0.30f),
        size = Size(plateWidth * 0.68f, plateHeight * 0.60f),
    )
    val peaGreen = Color(0xFF7FBF6A)
    scope.drawCircle(peaGreen, plateWidth * 0.035f, Offset(cx - plateWidth * 0.10f, cy))
    scope.drawCircle(peaGreen, plateWidth * 0.030f, Offset(cx + plateWidth * 0.08f, cy - plateHeight * 0.06f))
    scope.drawCircle(Color(0xFFF0A04B), plateWidth * 0.032f, Offset(cx + plateWidth * 0.18f, cy + plateHeight * 0.04f))
}

private fun drawAna(
    scope: DrawScope,
    t: Float,
    blinkPhase: Float,
    gentle: Boolean,
) {
    val cx = scope.size.width / 2f
    // Triangle wave from 0 up to 1 and back: t=0.25 gives 0.5, t=0.5 gives 1, t=0.75 gives 0.5.
    val zigzag = if (t < 0.5f) t / 0.5f else 1f - (t - 0.5f) / 0.5f
    // Smoothstep, 3z²−2z³, flattens both ends so the spoon eases in at top and bottom; z=0.25
    // gives 0.15625.
    val eased = zigzag * zigzag * (3f - 2f * zigzag)

    val topY = scope.size.height * 0.18f
    val bottomY = scope.size.height * 0.66f
    val bowlY = topY + (bottomY - topY) * eased

    val startX = cx + scope.size.width * (if (gentle) 0.20f else 0.26f)
    val sweep = scope.size.width * 0.26f
    // The bowl starts 26% of the width right of center (20% when gentle) and moves 26% left,
    // ending at center or 6% left of it.
    val bowlX = startX - sweep * eased

    // Tilt goes from −34° at the top of the path to 0° at the bottom.
    val baseAngle = -34f + 34f * eased
    // Multiplying by eased keeps the wobble at zero at the top; sin(t·12) gives about two swings
    // per cycle, of up to 3.5° or 1.5°.
    val wobble = sin(t * 12f) * (if (gentle) 1.5f else 3.5f) * eased
    val angle = baseAngle + wobble

    val bowlW = scope.size.width * 0.11f
    val bowlH = bowlW * 1.25f

    val pivot = Offset(bowlX, bowlY)
    val drawCanvas = scope.drawContext.canvas
    val drawSize = scope.drawContext.size
    // The canvas is saved before rotating, and finally restores it even if a draw call throws, so
    // the rotation cannot leak into later drawing.
    drawCanvas.save()
    try {
        // Pivoting on the bowl center rotates the whole spoon as one piece.
        scope.drawContext.transform.rotate(angle, pivot)

        val stemW = bowlW * 0.30f
        // The stem starts 0.32 of the bowl height below its center, so its top is hidden under the
        // bowl drawn next.
        scope.drawRoundRect(
            color = Color(0xFFB9C4D0),
            topLeft = Offset(bowlX - stemW / 2f, bowlY + bowlH * 0.32f),
            size = Size(stemW, bowlH * 1.45f),
            cornerRadius = CornerRadius(stemW / 2f),
        )

        scope.drawOval(
            color = Color(0xFFDFE7F0),
            topLeft = Offset(bowlX - bowlW / 2f, bowlY - bowlH / 2f),
            size = Size(bowlW, bowlH),
        )

        scope.drawOval(
            color = Color(0xFFF7FAFF),
            topLeft = Offset(bowlX - bowlW * 0.36f, bowlY - bowlH * 0.36f),
            size = Size(bowlW * 0.72f, bowlH * 0.72f),
        )

        val eyeColor = Color(0xFF2E3A4A)
        val eyeR = bowlW * 0.085f
        val eyeY = bowlY - bowlH * 0.08f
        val eyeDx = bowlW * 0.19f
        val closed = blinkPhase > 0.94f

        if (closed) {
            val lw = eyeR * 2.2f
            val lh = eyeR * 0.5f
            val lcr = CornerRadius(eyeR * 0.25f)
            // Closed eyes are flat bars 2.2 radii wide, centered where the open eyes sit.
            scope.drawRoundRect(eyeColor, Offset(bowlX - eyeDx - lw / 2f, eyeY - lh / 2f), Size(lw, lh), lcr)
            scope.drawRoundRect(eyeColor, Offset(bowlX + eyeDx - lw / 2f, eyeY - lh / 2f), Size(lw, lh), lcr)
        } else {
            scope.drawCircle(eyeColor, eyeR, Offset(bowlX - eyeDx, eyeY))
            scope.drawCircle(eyeColor, eyeR, Offset(bowlX + eyeDx, eyeY))
            val hr = eyeR * 0.35f
            val hOff = eyeR * 0.30f
            // Highlights are shifted up and right within each eye.
            scope.drawCircle(Color.White, hr, Offset(bowlX - eyeDx + hOff, eyeY - hOff))
            scope.drawCircle(Color.White, hr, Offset(bowlX + eyeDx + hOff, eyeY - hOff))
        }

        // With angles measured clockwise from three o'clock, 20° to 160° traces the lower edge of
        // the oval, which draws a smile.
        scope.drawArc(
            color = eyeColor,
            startAngle = 20f,
            sweepAngle = 140f,
            useCenter = false,
            topLeft = Offset(bowlX - bowlW * 0.16f, eyeY + eyeR * 0.9f),
            size = Size(bowlW * 0.32f, bowlH * 0.16f),
            style = Stroke(width = bowlW * 0.045f),
        )
    } finally {
        drawCanvas.restore()
        // The draw size is put back along with the canvas state.
        scope.drawContext.size = drawSize
    }
}

@Preview
@Composable
private fun AnaSpoonPreview() {
    Surface(color = Color(0xFF10151C)) {
        AnaSpoon(
            message = "Hola. Soy tu Ana de polen de comino.",
            gentle = true,
        )
    }
}
