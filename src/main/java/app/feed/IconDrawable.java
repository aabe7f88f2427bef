/*
 * Draws one vector glyph, chosen by iconName, onto whatever bounds it is given by mapping a
 * 24-unit design grid onto them. Each draw resets the reused Paint and Path, picks the glyph
 * through a string switch and makes Canvas calls in grid units. Branches that fill change the
 * paint style or the path fill rule themselves. Tint, alpha and a color filter are the only inputs
 * that change after construction, and setAlpha and setColorFilter only store them for the next
 * draw.
 */
package app.feed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

// Outline icon drawn in a 24×24 box with a 1.8 stroke; some icons are filled.
// `name` selects the glyph; unknown names draw nothing.
public final class IconDrawable extends Drawable {
    /**
     * The glyph name is fixed per instance. Only tint and alpha can change, and draw reads them
     * again on every call.
     */
    public final String iconName;
    /**
     * Reported as both intrinsic width and height, so the default size is square; drawing ignores
     * it and scales to the bounds instead.
     */
    public final int size;
    /**
     * ARGB color read on every draw; its own alpha channel is combined with the drawable alpha
     * rather than replaced by it.
     */
    public int tint;
    /**
     * Range 0 to 255, set by setAlpha; it starts at 255 so an untouched drawable shows exactly the
     * tint's own alpha.
     */
    private int alpha = 255;
    /**
     * Paint and path are reused by every draw and every branch, which is why draw resets their
     * style, color and geometry before use.
     */
    public final Paint paint;
    public final Path path;

    public IconDrawable(int size, String name, int tint) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.iconName = name;
        this.size = size;
        this.tint = tint;
        // Anti-aliased, so curves and diagonal strokes are smoothed.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        // Paired with restore at the end, so the translate and scale below never leak into the
        // caller's canvas.
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Maps grid units to pixels: 48×48 bounds give a factor of 2, so a point at 12,12 lands at
        // 24,24 and the 1.8 stroke widens to 3.6 px; bounds that are not square stretch the glyph.
        canvas.scale(getBounds().width() / 24.0f, getBounds().height() / 24.0f);
        Paint paint = this.paint;
        paint.setColor(this.tint);
        // Must come after setColor, which overwrites alpha with the tint's. Integer math
        // truncates: a tint alpha of 128 and a drawable alpha of 128 give 16384 / 255 = 64.
        paint.setAlpha(Color.alpha(this.tint) * this.alpha / 255);
        paint.setStrokeWidth(1.8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Paint starts as FILL by default and filled branches switch to it, so every draw starts
        // again from stroke.
        paint.setStyle(Paint.Style.STROKE);
        // The path is a field, so without this the previous draw's segments would be drawn again;
        // reset keeps the fill type, which branches restore themselves.
        this.path.reset();
        // The hash only narrows to one case, and each case checks equals because different strings
        // can share a hash. With no default case, a name that matches nothing leaves the canvas
        // untouched here.
        switch (this.iconName.hashCode()) {
            case -1884274053:
                if (this.iconName.equals("storage")) {
                    // storage: an 18×18 rounded square split by a full-width line at y 10, with a
                    // short bar from x 7 to 9 above it and a longer bar from 7 to 17 below.
                    canvas.drawRoundRect(3.0f, 3.0f, 21.0f, 21.0f, 3.0f, 3.0f, this.paint);
                    canvas.drawLine(3.0f, 10.0f, 21.0f, 10.0f, this.paint);
                    canvas.drawLine(7.0f, 6.5f, 9.0f, 6.5f, this.paint);
                    canvas.drawLine(7.0f, 15.0f, 17.0f, 15.0f, this.paint);
                    break;
                }
                break;
            case -1424498197:
                if (this.iconName.equals("moreVertical")) {
                    // moreVertical: three filled dots down the centre at y 5, 12 and 19, 7 units
                    // apart, radius 1.5.
                    this.paint.setStyle(Paint.Style.FILL);
                    for (Number number : CollectionsKt.<Number>listOf(new Float[]{Float.valueOf(5.0f), Float.valueOf(12.0f), Float.valueOf(19.0f)})) {
                        canvas.drawCircle(12.0f, number.floatValue(), 1.5f, this.paint);
                    }
                    break;
                }
                break;
            case -1350043631:
                if (this.iconName.equals("theater")) {
                    // theater: an outlined rounded square holding a closed, stroked triangle that
                    // points right.
                    canvas.drawRoundRect(3.0f, 3.0f, 21.0f, 21.0f, 3.0f, 3.0f, this.paint);
                    this.path.moveTo(10.0f, 8.0f);
                    this.path.lineTo(16.0f, 12.0f);
                    this.path.lineTo(10.0f, 16.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case -1335458389:
                if (this.iconName.equals("delete")) {
                    // delete: a lid line across y 6, a body from y 6 to 22 that starts on that
                    // lid, a handle at y 2, and two inner ribs at x 10 and 14.
                    canvas.drawLine(3.0f, 6.0f, 21.0f, 6.0f, this.paint);
                    canvas.drawRoundRect(6.0f, 6.0f, 18.0f, 22.0f, 2.0f, 2.0f, this.paint);
                    canvas.drawLine(9.0f, 2.0f, 15.0f, 2.0f, this.paint);
                    canvas.drawLine(10.0f, 10.0f, 10.0f, 18.0f, this.paint);
                    canvas.drawLine(14.0f, 10.0f, 14.0f, 18.0f, this.paint);
                    break;
                }
                break;
            case -1201307437:
                if (this.iconName.equals("theaterFilled")) {
                    this.paint.setStyle(Paint.Style.FILL);
                    // Even-odd makes the triangle a hole: points inside both the rounded rect and
                    // the triangle are crossed twice and stay unfilled.
                    this.path.setFillType(Path.FillType.EVEN_ODD);
                    this.path.addRoundRect(2.0f, 3.0f, 22.0f, 21.0f, 4.0f, 4.0f, Path.Direction.CW);
                    this.path.moveTo(10.0f, 7.0f);
                    this.path.lineTo(17.0f, 12.0f);
                    this.path.lineTo(10.0f, 17.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    // Puts back the default winding rule, because reset does not clear the fill
                    // type of this reused path.
                    this.path.setFillType(Path.FillType.WINDING);
                    break;
                }
                break;
            case -1033723625:
                if (this.iconName.equals("personFilled")) {
                    // personFilled: a filled head circle, then a body whose base runs along y 22
                    // and whose top is a cubic bulging up to y 11 between x 3 and 21.
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(12.0f, 6.5f, 4.5f, this.paint);
                    this.path.moveTo(3.0f, 22.0f);
                    this.path.lineTo(3.0f, 20.0f);
                    this.path.cubicTo(3.0f, 11.0f, 21.0f, 11.0f, 21.0f, 20.0f);
                    this.path.lineTo(21.0f, 22.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case -991716523:
                if (this.iconName.equals("person")) {
                    canvas.drawCircle(12.0f, 7.0f, 4.0f, this.paint);
                    // The oval spans y 13 to 27, centred at y 20; starting at 180° and sweeping
                    // 180° clockwise passes through the top, so only the upper half, y 13 to 20,
                    // is drawn, as an open curve.
                    canvas.drawArc(4.0f, 13.0f, 20.0f, 27.0f, 180.0f, 180.0f, false, this.paint);
                    break;
                }
                break;
            case -906336856:
                if (this.iconName.equals("search")) {
                    canvas.drawCircle(10.5f, 10.5f, 6.5f, this.paint);
                    // The handle starts about 7.07 units from the ring centre, while the ring's
                    // outer edge is at 6.5 + 0.9 = 7.4 with the half stroke, so the two overlap
                    // and join.
                    canvas.drawLine(15.5f, 15.5f, 21.0f, 21.0f, this.paint);
                    break;
                }
                break;
            case -632946216:
                if (this.iconName.equals("episodes")) {
                    // episodes: a 2×2 grid of 6-unit squares with origins at 4 and 14, so cells
                    // cover 4 to 10 and 14 to 20 with a 4-unit gap between them.
                    for (Number rowTop : CollectionsKt.<Number>listOf(new Float[]{Float.valueOf(4.0f), Float.valueOf(14.0f)})) {
                        float y = rowTop.floatValue();
                        for (Number columnLeft : CollectionsKt.<Number>listOf(new Float[]{Float.valueOf(4.0f), Float.valueOf(14.0f)})) {
                            float x = columnLeft.floatValue();
                            canvas.drawRoundRect(x, y, x + 6, y + 6, 1.3f, 1.3f, this.paint);
                        }
                    }
                    break;
                }
                break;
            case -344309481:
                if (this.iconName.equals("moreFilled")) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.path.setFillType(Path.FillType.EVEN_ODD);
                    this.path.addCircle(12.0f, 12.0f, 10.0f, Path.Direction.CW);
                    for (Number number : CollectionsKt.<Number>listOf(new Float[]{Float.valueOf(7.0f), Float.valueOf(12.0f), Float.valueOf(17.0f)})) {
                        // The three small circles at x 7, 12 and 17 share the path with the
                        // radius-10 disk, so even-odd punches them out as holes.
                        this.path.addCircle(number.floatValue(), 12.0f, 1.25f, Path.Direction.CW);
                    }
                    canvas.drawPath(this.path, this.paint);
                    this.path.setFillType(Path.FillType.WINDING);
                    break;
                }
                break;
            case -318159327:
                if (this.iconName.equals("shareFilled")) {
                    this.paint.setStyle(Paint.Style.FILL);
                    // shareFilled: an arrowhead from 13,2 out to 23,10 and back to 13,18, then a
                    // tail that curves down-left to 2,21 and back up to 13,7 before closing.
                    this.path.moveTo(13.0f, 2.0f);
                    this.path.lineTo(23.0f, 10.0f);
                    this.path.lineTo(13.0f, 18.0f);
                    this.path.lineTo(13.0f, 13.0f);
                    this.path.cubicTo(7.0f, 13.0f, 4.0f, 16.0f, 2.0f, 21.0f);
                    this.path.cubicTo(1.0f, 12.0f, 5.0f, 7.0f, 13.0f, 7.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 3739:
                if (this.iconName.equals("up")) {
                    // up, back, down and chevron are open three-point paths that are never closed,
                    // so each strokes as two arms with round caps and a round join; the arms span
                    // 7 units on both axes, or 8 for back.
                    this.path.moveTo(5.0f, 15.0f);
                    this.path.lineTo(12.0f, 8.0f);
                    this.path.lineTo(19.0f, 15.0f);
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 3015911:
                if (this.iconName.equals("back")) {
                    this.path.moveTo(15.0f, 4.0f);
                    this.path.lineTo(7.0f, 12.0f);
                    this.path.lineTo(15.0f, 20.0f);
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 3089570:
                if (this.iconName.equals("down")) {
                    this.path.moveTo(5.0f, 9.0f);
                    this.path.lineTo(12.0f, 16.0f);
                    this.path.lineTo(19.0f, 9.0f);
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 3208415:
                if (this.iconName.equals("home")) {
                    // home: a closed outline with the roof peak at 12,3, walls down to y 21 and a
                    // door notch from x 9 to 15 rising to y 14.
                    this.path.moveTo(3.0f, 10.0f);
                    this.path.lineTo(12.0f, 3.0f);
                    this.path.lineTo(21.0f, 10.0f);
                    this.path.lineTo(21.0f, 21.0f);
                    this.path.lineTo(15.0f, 21.0f);
                    this.path.lineTo(15.0f, 14.0f);
                    this.path.lineTo(9.0f, 14.0f);
                    this.path.lineTo(9.0f, 21.0f);
                    this.path.lineTo(3.0f, 21.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 3357525:
                if (this.iconName.equals("more")) {
                    this.paint.setStyle(Paint.Style.FILL);
                    for (Number number : CollectionsKt.<Number>listOf(new Float[]{Float.valueOf(5.0f), Float.valueOf(12.0f), Float.valueOf(19.0f)})) {
                        // Horizontal dots at y 12 with radius 1.7, slightly larger than the 1.5
                        // used by moreVertical.
                        canvas.drawCircle(number.floatValue(), 12.0f, 1.7f, this.paint);
                    }
                    break;
                }
                break;
            case 3443508:
                if (this.iconName.equals("play")) {
                    // play: a filled triangle pointing right, from x 7 to 21.
                    this.paint.setStyle(Paint.Style.FILL);
                    this.path.moveTo(7.0f, 3.0f);
                    this.path.lineTo(21.0f, 12.0f);
                    this.path.lineTo(7.0f, 21.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 3522941:
                if (this.iconName.equals("save")) {
                    // save: a closed ten-point star outline, five tips and five inner corners,
                    // stroked.
                    this.path.moveTo(12.0f, 2.5f);
                    this.path.lineTo(15.0f, 8.7f);
                    this.path.lineTo(22.0f, 9.6f);
                    this.path.lineTo(17.0f, 14.5f);
                    this.path.lineTo(18.2f, 21.5f);
                    this.path.lineTo(12.0f, 18.1f);
                    this.path.lineTo(5.8f, 21.5f);
                    this.path.lineTo(7.0f, 14.5f);
                    this.path.lineTo(2.0f, 9.6f);
                    this.path.lineTo(9.0f, 8.7f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 94756344:
                if (this.iconName.equals("close")) {
                    // close: two diagonals of 12 units crossing at 12,12.
                    canvas.drawLine(6.0f, 6.0f, 18.0f, 18.0f, this.paint);
                    canvas.drawLine(18.0f, 6.0f, 6.0f, 18.0f, this.paint);
                    break;
                }
                break;
            case 109211271:
                if (this.iconName.equals("saved")) {
                    // saved: the same star points as save, filled instead of stroked.
                    this.path.moveTo(12.0f, 2.5f);
                    this.path.lineTo(15.0f, 8.7f);
                    this.path.lineTo(22.0f, 9.6f);
                    this.path.lineTo(17.0f, 14.5f);
                    this.path.lineTo(18.2f, 21.5f);
                    this.path.lineTo(12.0f, 18.1f);
                    this.path.lineTo(5.8f, 21.5f);
                    this.path.lineTo(7.0f, 14.5f);
                    this.path.lineTo(2.0f, 9.6f);
                    this.path.lineTo(9.0f, 8.7f);
                    this.path.close();
                    if (Intrinsics.areEqual(this.iconName, "saved")) {
                        this.paint.setStyle(Paint.Style.FILL);
                    }
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 109641799:
                if (this.iconName.equals("speed")) {
                    // The oval is centred at 12,13; starting at -65° and sweeping 310° leaves a
                    // 50° gap centred at the top, under the bar at y 1. The needle runs from the
                    // centre up and to the right.
                    canvas.drawArc(3.0f, 4.0f, 21.0f, 22.0f, -65.0f, 310.0f, false, this.paint);
                    canvas.drawLine(12.0f, 13.0f, 16.0f, 7.0f, this.paint);
                    canvas.drawLine(10.0f, 1.0f, 14.0f, 1.0f, this.paint);
                    break;
                }
                break;
            case 110066619:
                if (this.iconName.equals("fullscreen")) {
                    // fullscreen and restore draw nothing in the switch; the block after it draws
                    // both.
                    break;
                }
                break;
            case 112903375:
                if (this.iconName.equals("watch")) {
                    this.paint.setStyle(Paint.Style.FILL);
                    // watch: the same even-odd cut-out as theaterFilled, with a slightly smaller
                    // triangle from x 10 to 16 and y 8 to 16.
                    this.path.setFillType(Path.FillType.EVEN_ODD);
                    this.path.addRoundRect(2.0f, 3.0f, 22.0f, 21.0f, 4.0f, 4.0f, Path.Direction.CW);
                    this.path.moveTo(10.0f, 8.0f);
                    this.path.lineTo(16.0f, 12.0f);
                    this.path.lineTo(10.0f, 16.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    this.path.setFillType(Path.FillType.WINDING);
                    break;
                }
                break;
            case 506555277:
                if (this.iconName.equals("completedFilled")) {
                    this.paint.setStyle(Paint.Style.FILL);
                    // completedFilled: a radius-10 disk with a six-point check-mark polygon
                    // removed by even-odd.
                    this.path.setFillType(Path.FillType.EVEN_ODD);
                    this.path.addCircle(12.0f, 12.0f, 10.0f, Path.Direction.CW);
                    this.path.moveTo(6.0f, 12.0f);
                    this.path.lineTo(10.0f, 16.0f);
                    this.path.lineTo(18.0f, 8.0f);
                    this.path.lineTo(16.5f, 6.5f);
                    this.path.lineTo(10.0f, 13.0f);
                    this.path.lineTo(7.5f, 10.5f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    this.path.setFillType(Path.FillType.WINDING);
                    break;
                }
                break;
            case 514140961:
                if (this.iconName.equals("homeFilled")) {
                    // homeFilled: a filled house whose roof line runs from x 2 to 22 at y 10 and
                    // steps in to walls at 4 and 20; the door from x 9.5 to 14.5 up to y 14 lies
                    // outside the polygon and stays empty.
                    this.paint.setStyle(Paint.Style.FILL);
                    this.path.moveTo(2.0f, 10.0f);
                    this.path.lineTo(12.0f, 2.0f);
                    this.path.lineTo(22.0f, 10.0f);
                    this.path.lineTo(20.0f, 10.0f);
                    this.path.lineTo(20.0f, 22.0f);
                    this.path.lineTo(14.5f, 22.0f);
                    this.path.lineTo(14.5f, 14.0f);
                    this.path.lineTo(9.5f, 14.0f);
                    this.path.lineTo(9.5f, 22.0f);
                    this.path.lineTo(4.0f, 22.0f);
                    this.path.lineTo(4.0f, 10.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 742886971:
                if (this.iconName.equals("chevron")) {
                    this.path.moveTo(9.0f, 5.0f);
                    this.path.lineTo(16.0f, 12.0f);
                    this.path.lineTo(9.0f, 19.0f);
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 926934164:
                if (this.iconName.equals("history")) {
                    // history: a radius-9 ring with hands from the centre to 12,6 and to 16,14.
                    canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
                    canvas.drawLine(12.0f, 6.0f, 12.0f, 12.0f, this.paint);
                    canvas.drawLine(12.0f, 12.0f, 16.0f, 14.0f, this.paint);
                    break;
                }
                break;
            case 935706343:
                if (this.iconName.equals("trendingFilled")) {
                    // trendingFilled: a closed shape of four cubics and one line, filled.
                    this.paint.setStyle(Paint.Style.FILL);
                    this.path.moveTo(13.0f, 2.0f);
                    this.path.cubicTo(15.0f, 7.0f, 22.0f, 10.0f, 20.0f, 16.0f);
                    this.path.cubicTo(18.0f, 24.0f, 3.0f, 24.0f, 3.0f, 14.0f);
                    this.path.cubicTo(3.0f, 10.0f, 6.0f, 7.0f, 8.0f, 6.0f);
                    this.path.lineTo(8.0f, 12.0f);
                    this.path.cubicTo(12.0f, 10.0f, 13.0f, 6.0f, 13.0f, 2.0f);
                    this.path.close();
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 1085444827:
                if (this.iconName.equals("refresh")) {
                    // Starting at 40° and sweeping 285° ends at 325°, leaving a 75° gap on the
                    // right. The corner path at the top right, from 21,2 down to 21,8 and across
                    // to 15,8, forms the arrowhead.
                    canvas.drawArc(3.0f, 3.0f, 21.0f, 21.0f, 40.0f, 285.0f, false, this.paint);
                    this.path.moveTo(21.0f, 2.0f);
                    this.path.lineTo(21.0f, 8.0f);
                    this.path.lineTo(15.0f, 8.0f);
                    canvas.drawPath(this.path, this.paint);
                    break;
                }
                break;
            case 1097519758:
                if (this.iconName.equals("restore")) {
                    break;
                }
                break;
            case 1434631203:
                if (this.iconName.equals("settings")) {
                    // settings: two concentric rings of radius 4 and 9 around the centre.
                    canvas.drawCircle(12.0f, 12.0f, 4.0f, this.paint);
                    canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
                    break;
                }
                break;
        }
        // Both names share a 20×20 rounded frame. fullscreen draws a bracket with its corner at
        // 7,7 and one with its corner at 17,17. restore draws brackets with their corners at 11,11
        // and 13,13.
        if (Intrinsics.areEqual(this.iconName, "fullscreen") || Intrinsics.areEqual(this.iconName, "restore")) {
            canvas.drawRoundRect(2.0f, 2.0f, 22.0f, 22.0f, 4.0f, 4.0f, this.paint);
            if (Intrinsics.areEqual(this.iconName, "fullscreen")) {
                this.path.moveTo(7.0f, 11.0f);
                this.path.lineTo(7.0f, 7.0f);
                this.path.lineTo(11.0f, 7.0f);
                this.path.moveTo(13.0f, 17.0f);
                this.path.lineTo(17.0f, 17.0f);
            } else {
                this.path.moveTo(7.0f, 11.0f);
                this.path.lineTo(11.0f, 11.0f);
                this.path.lineTo(11.0f, 7.0f);
                this.path.moveTo(13.0f, 17.0f);
                this.path.lineTo(13.0f, 13.0f);
            }
            // This shared step ends the second bracket in both branches: fullscreen goes 13,17 to
            // 17,17 to 17,13, and restore goes 13,17 to 13,13 to 17,13.
            this.path.lineTo(17.0f, 13.0f);
            canvas.drawPath(this.path, this.paint);
        }
        // Undoes the translate and scale from the save above.
        canvas.restore();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // Anti-aliased edges and the uncovered parts of the box are partly or fully transparent,
        // so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        // Only stored; it is multiplied into the tint's alpha on the next draw.
        this.alpha = alpha;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        // Goes straight onto the reused paint and stays there, because draw never clears it, so it
        // applies to every glyph drawn after this.
        this.paint.setColorFilter(colorFilter);
    }
}
