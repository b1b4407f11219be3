/*
 * Draws a circular pause countdown: a full background ring, a gradient arc that grows clockwise
 * from the top as time elapses, and the remaining seconds with a word beneath or, at zero, a check
 * mark. Callers push state through setTime, which stores it, updates the screen-reader description
 * and invalidates, so onDraw rebuilds the picture from secondsLeft and totalSeconds on every pass.
 */
package ru.taldarel.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.view.View
import androidx.compose.ui.graphics.toArgb
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Surfaces

/**
 * Кольцо обратного отсчёта паузы: подложка, дуга прогресса с градиентом, число секунд
 * и слово по центру, а по завершении — галочка.
 */
class PrayerRingView(context: Context) : View(context) {

    private val density = context.resources.displayMetrics.density
    private val strokeWidth = 6f * density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = this@PrayerRingView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        // Подложка полного круга.
        color = Surfaces.raised.toArgb()
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = this@PrayerRingView.strokeWidth
        strokeCap = Paint.Cap.ROUND
    }

    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Content.primary.toArgb()
        textAlign = Paint.Align.CENTER
        textSize = 48f * density
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        // Tabular digits give every numeral the same width, so the centered number does not shift
        // as it counts down.
        fontFeatureSettings = "tnum"
    }
    private val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Content.secondary.toArgb()
        textAlign = Paint.Align.CENTER
        textSize = 14f * density
        typeface = Typeface.DEFAULT
    }
    private val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = 5f * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Candle.bright.toArgb()
    }

    private var secondsLeft = 0
    /**
     * Starts at 1, not 0, so the division in onDraw is defined before setTime is first called.
     */
    private var totalSeconds = 1

    private val arcBounds = RectF()
    private val checkPath = Path()

    fun setTime(secondsLeft: Int, totalSeconds: Int) {
        this.secondsLeft = secondsLeft
        // A zero or negative total is replaced by 1, which keeps the fraction in onDraw finite.
        this.totalSeconds = if (totalSeconds > 0) totalSeconds else 1
        // Описание для экранного диктора.
        contentDescription = if (secondsLeft <= 0) "Пауза завершена"
        else "Осталось ${secondsLeft} ${secondsWord(secondsLeft).lowercase()}"
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a 200dp square; resolveSize keeps it unless the parent's spec demands an exact
        // or smaller size.
        val size = (200f * density).toInt()
        val width = resolveSize(size, widthMeasureSpec)
        val height = resolveSize(size, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2f
        // Insetting by half the stroke keeps the whole stroke inside the view, where bounds at the
        // edges would clip its outer half.
        arcBounds.set(half, half, width - half, height - half)

        canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint)

        // Example: 15 of 60 seconds left gives fraction 0.25 and a 270° sweep, so the arc shows
        // elapsed time; the clamp stops secondsLeft above the total from giving a negative sweep.
        val fraction = (secondsLeft.toFloat() / totalSeconds).coerceIn(0f, 1f)
        val sweep = (1f - fraction) * 360f
        // With a zero sweep the progress arc is skipped, leaving only the track.
        if (sweep > 0f) {
            val shader = SweepGradient(
                width / 2f, height / 2f,
                intArrayOf(
                    Candle.bright.toArgb(), Candle.gold.toArgb(), Candle.deep.toArgb(),
                    Candle.gold.toArgb(), Candle.bright.toArgb(),
                ),
                null,
            )
            // A SweepGradient begins at the 3 o'clock position; rotating it −90° about the center
            // moves its start to the top, where the arc begins, and the symmetric color list makes
            // both ends match.
            val matrix = Matrix().apply { setRotate(-90f, width / 2f, height / 2f) }
            shader.setLocalMatrix(matrix)
            progressPaint.shader = shader
            // Заливка дуги идёт от −90° по часовой стрелке.
            canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint)
        }

        val cx = width / 2f
        val cy = height / 2f
        // На нуле вместо числа рисуется галочка завершения.
        if (secondsLeft <= 0) {
            // The check mark scales with the view width, its three points placed as fractions of r
            // around the center.
            val r = width * 0.17f
            checkPath.reset()
            checkPath.moveTo(cx - r, cy + r * 0.05f)
            checkPath.lineTo(cx - r * 0.25f, cy + r * 0.75f)
            checkPath.lineTo(cx + r, cy - r * 0.65f)
            canvas.drawPath(checkPath, checkPaint)
            return
        }
        // The number and the word are centered on cx, with their baselines 14dp and 40dp below the
        // center.
        canvas.drawText(secondsLeft.toString(), cx, cy + 14f * density, numberPaint)
        canvas.drawText(secondsWord(secondsLeft), cx, cy + 40f * density, wordPaint)
    }
}
