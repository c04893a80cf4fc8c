/*
 * Draws a filled tooltip balloon: a rectangle inset by arrowHeight at top and bottom, plus a
 * triangular arrow in one of those insets. onBoundsChange rebuilds the shape into the shared path
 * each time the bounds change, choosing the arrow's side from position and its x from startEdge
 * and endEdge. draw only paints that stored path with the shared paint, whose colour, alpha,
 * filter and corner effect the setters change.
 */
package com.torsalix.bbinstant.tooltip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ArrowDrawable extends Drawable {

    private Path arrowPath;
    private Path path;
    private Paint paint;
    private BalloonPopup.ArrowPosition position;
    /**
     * Half the arrow's base: p1 to p3 spans twice this, so the base is 60 px wide and centred on
     * the arrow's x.
     */
    private int arrowWidth = 30;
    /**
     * Also the inset taken from both the top and bottom of the bounds, so the arrow always fits
     * inside the bounds on either side.
     */
    private int arrowHeight = 30;

    /**
     * startEdge and endEdge are read only by getArrowX, which uses their difference as the arrow's
     * centre x.
     */
    private int startEdge;
    private int endEdge;

    public ArrowDrawable(int color, BalloonPopup.ArrowPosition position, int startEdge, int endEdge) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        arrowPath = new Path();

        this.position = position;

        this.startEdge = startEdge;
        this.endEdge = endEdge;
    }

    /**
     * Ignores rect and returns startEdge minus endEdge. For example, startEdge 200 and endEdge 50
     * put the tip at x 150, with the base running from 120 to 180.
     */
    private int getArrowX(RectF rect) {
        return startEdge - endEdge;
    }

    /**
     * Places the arrow in the lower inset, with its base on rect.bottom and its tip pointing down
     * at bounds.bottom.
     */
    private void drawTopArrow(Rect bounds) {
        path.reset();
        // With bounds top 0 and bottom 100, rect spans 30 to 70, and the arrow tip lands at 100.
        RectF rect = new RectF(bounds.left, bounds.top + arrowHeight, bounds.right, bounds.bottom - arrowHeight);
        path.addRect(rect, Path.Direction.CW);

        PointF p1 = new PointF((getArrowX(new RectF(rect)) - arrowWidth), rect.bottom);
        PointF p2 = new PointF(p1.x + arrowWidth, rect.bottom + arrowHeight);
        PointF p3 = new PointF(p2.x + arrowWidth, rect.bottom);
        arrowPath.reset();
        arrowPath.moveTo(p1.x, p1.y);
        arrowPath.lineTo(p2.x, p2.y);
        arrowPath.lineTo(p3.x, p3.y);
        path.addPath(arrowPath);
    }

    private void drawCenteredArrow(Rect bounds) {
        path.reset();
        RectF rect = new RectF(bounds.left, bounds.top + arrowHeight, bounds.right, bounds.bottom - arrowHeight);
        path.addRect(rect, Path.Direction.CW);

        // Points downward from rect.bottom, centred on the rectangle.
        PointF p1 = new PointF((rect.centerX() - arrowWidth), rect.bottom);
        PointF p2 = new PointF(p1.x + arrowWidth, rect.bottom + arrowHeight);
        PointF p3 = new PointF(p2.x + arrowWidth, rect.bottom);
        arrowPath.reset();
        arrowPath.moveTo(p1.x, p1.y);
        arrowPath.lineTo(p2.x, p2.y);
        arrowPath.lineTo(p3.x, p3.y);
        path.addPath(arrowPath);
    }

    /**
     * Places the arrow in the upper inset, with its base on rect.top and its tip pointing up at
     * bounds.top.
     */
    private void drawBottomArrow(Rect bounds) {
        path.reset();
        RectF rect = new RectF(bounds.left, bounds.top + arrowHeight, bounds.right, bounds.bottom - arrowHeight);
        path.addRect(rect, Path.Direction.CW);

        PointF p1 = new PointF((getArrowX(new RectF(rect))- arrowWidth), rect.top);
        PointF p2 = new PointF(p1.x + arrowWidth, rect.top - arrowHeight);
        PointF p3 = new PointF(p2.x + arrowWidth, rect.top);
        arrowPath.reset();
        arrowPath.moveTo(p1.x, p1.y);
        arrowPath.lineTo(p2.x, p2.y);
        arrowPath.lineTo(p3.x, p3.y);
        path.addPath(arrowPath);
    }

    /**
     * The corner effect rounds the rectangle and the arrow tip alike. Nothing is invalidated here,
     * so the change shows at the next draw.
     */
    public void setCornerRadius(float cornerRadius) {
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
    }

    @Override
    public void draw(Canvas canvas) {
        // Paints whatever path the last onBoundsChange built, so nothing is drawn before bounds
        // are first set.
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The insets around the rectangle and the arrow are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Any position other than TOP or BOTTOM gets the arrow centred on the rectangle.
        switch (position) {
            case TOP:
                drawTopArrow(bounds);
                break;
            case BOTTOM:
                drawBottomArrow(bounds);
                break;
            default:
                drawCenteredArrow(bounds);
                break;
        }

    }
}
