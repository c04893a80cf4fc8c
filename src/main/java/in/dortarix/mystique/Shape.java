/*
 * A custom View that draws one primitive, an arc or circle, a rounded rectangle or a set of line
 * segments, selected by shapeType and painted with one Paint. Geometry comes from the
 * type-specific constructors or the setters; style setters store the value, push it into the
 * paint, and invalidate so onDraw runs again. onDraw switches on shapeType and has no branch for
 * PATH, so that type draws nothing. The String setters map exact enum constant names through
 * Enum.valueOf.
 */
package in.dortarix.mystique;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class to create primitive shapes such as arcs, lines and rounded rects.
 * Like Android, default paint style is fill and color is black. Also on instantiating a
 * primitive, it is not invalidated and has to be invalidated to elicit an onDraw call.
 */
public class Shape extends View {
  private enum ShapeType {
    ARC, LINES, PATH, ROUNDEDRECT
  }

  /**
   * <p>Styles that can be applied on the Paint object.
   */
  private String color;
  /**
   * These mirror what was pushed into the paint so the getters can report it.
   */
  private float strokeWidth;
  private Paint.Style style;
  private Paint.Cap strokeCap;

  /**
   * <p>For arc and circle
   */
  private float cx = 0f;
  private float cy = 0f;
  private float radius = 0f;

  /**
   * <p>For arc
   */
  private float startAngle = 0f;
  private float sweepAngle = 360f;

  /**
   * <p>For roundedRect
   */
  private RectF bounds;
  private float radiusX;
  private float radiusY;

  /**
   * Flat coordinates; drawLines takes four values per segment, x0, y0, x1, y1.
   */
  private float[] points;

  private Paint paint;
  /**
   * Null until a geometry constructor or setPrimitive sets it.
   */
  private ShapeType shapeType;

  public Shape(Context context) {
    super(context);
    // Only this constructor creates a paint; the others leave it for setPaint.
    paint = new Paint();
    paint.setAntiAlias(true);
  }

  public Shape(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Shape(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public Shape(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Full circle: a 360 degree sweep starting at 0.
   */
  public Shape(Context context, float cx, float cy, float radius) {
    super(context);
    shapeType = ShapeType.ARC;
    this.cx = cx;
    this.cy = cy;
    this.radius = radius;
    this.startAngle = 0f;
    this.sweepAngle = 360f;
  }

  public Shape(Context context, float cx, float cy, float radius, float startAngle, float sweepAngle) {
    super(context);
    shapeType = ShapeType.ARC;
    this.cx = cx;
    this.cy = cy;
    this.radius = radius;
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
  }

  /**
   * Zero corner radii draw a plain square-cornered rectangle.
   */
  public Shape(Context context, RectF rectF) {
    super(context);
    shapeType = ShapeType.ROUNDEDRECT;
    this.bounds = rectF;
    this.radiusX = 0;
    this.radiusY = 0;
  }

  public Shape(Context context, RectF rect, float rx, float ry) {
    super(context);
    shapeType = ShapeType.ROUNDEDRECT;
    this.bounds = rect;
    this.radiusX = rx;
    this.radiusY = ry;
  }

  public Shape(Context context, float[] points) {
    super(context);
    shapeType = ShapeType.LINES;
    this.points = points;
  }

  /**
   * For ARC the oval is the square around the centre, e.g. cx 50, cy 40, radius 10 gives left 40,
   * top 30, right 60, bottom 50; ROUNDEDRECT returns the stored bounds, others an empty rect.
   */
  private RectF computeBounds() {
    switch (shapeType) {
      case ARC:
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
      case ROUNDEDRECT:
        return bounds;
      case PATH:
        return new RectF();
      case LINES:
        return new RectF();
      default:
        return new RectF();
    }
  }

  public RectF getBounds() {
    return bounds;
  }

  public String getColor() {
    return color;
  }

  public float getCx() {
    return cx;
  }

  public float getCy() {
    return cy;
  }

  public float[] getPoints() {
    return points;
  }

  public float getRadius() {
    return radius;
  }

  public float getRadiusX() {
    return radiusX;
  }

  public float getRadiusY() {
    return radiusY;
  }

  public float getStartAngle() {
    return startAngle;
  }

  public Paint.Cap getStrokeCap() {
    return strokeCap;
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  public Paint.Style getStyle() {
    return style;
  }

  public Paint getStyles() {
    return paint;
  }

  public float getSweepAngle() {
    return sweepAngle;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Without a shape type or a paint nothing is drawn.
    if (shapeType == null || paint == null) {
      return;
    }
    switch (shapeType) {
      case ARC:
        RectF oval = computeBounds();
        // useCenter false draws only the curve with no wedge to the centre; with fill style the
        // area between arc and chord is filled.
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
        break;
      case ROUNDEDRECT:
        canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
        break;
      case LINES:
        // E.g. {0,0,10,10, 20,0,30,10} draws two separate segments.
        canvas.drawLines(points, paint);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setColor(String color) {
    this.color = color;
    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name and throws
    // IllegalArgumentException otherwise, before the paint changes.
    paint.setColor(Color.parseColor(color));
    invalidate();
  }

  public void setCx(float cx) {
    this.cx = cx;
    invalidate();
  }

  public void setCy(float cy) {
    this.cy = cy;
    invalidate();
  }

  public void setPaint(Paint paint) {
    // Replaces the paint wholesale without invalidating; styles set on the previous paint do not
    // carry over, though the stored style fields keep their values.
    this.paint = paint;
  }

  /**
   * <p>To set points if a JSON Array is passed and not a float[]
   */
  public void setPoints(String json) {
    try {
      JSONArray array = new JSONArray(json);
      // Two floats per JSON object, e.g. [{"x":1,"y":2},{"x":3,"y":4}] becomes {1,2,3,4}, one
      // segment. If an element lacks x or y, points is already replaced and its remaining slots
      // stay 0.
      points = new float[array.length() * 2];
      int i, j;
      for (i = 0, j = 0; i < array.length(); i++) {
        JSONObject point = array.getJSONObject(i);
        points[j++] = (float) point.getDouble("x");
        points[j++] = (float) point.getDouble("y");
      }
      invalidate();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void setPoints(float[] points) {
    this.points = points;
    invalidate();
  }

  public void setPrimitive(String primitiveType) {
    // The name must match a constant exactly, e.g. "ARC"; anything else throws
    // IllegalArgumentException. No redraw is requested.
    this.shapeType = Enum.valueOf(ShapeType.class, primitiveType);
  }

  public void setRadius(float radius) {
    this.radius = radius;
    invalidate();
  }

  public void setRadiusX(float radiusX) {
    this.radiusX = radiusX;
    invalidate();
  }

  public void setRadiusY(float radiusY) {
    this.radiusY = radiusY;
    invalidate();
  }

  public void setStartAngle(float startAngle) {
    this.startAngle = startAngle;
    invalidate();
  }

  public void setStrokeCap(String cap) {
    // Expects an exact Paint.Cap name: BUTT, ROUND or SQUARE.
    this.strokeCap = Enum.valueOf(Paint.Cap.class, cap);
    paint.setStrokeCap(this.strokeCap);
    invalidate();
  }

  /**
   * This overload stores the cap and applies it to the paint when a paint has been set.
   */
  public void setStrokeCap(Paint.Cap strokeCap) {
    this.strokeCap = strokeCap;
    if (paint != null) {
      paint.setStrokeCap(this.strokeCap);
    }
    invalidate();
  }

  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
    paint.setStrokeWidth(this.strokeWidth);
    invalidate();
  }

  public void setStyle(String style) {
    // Expects an exact Paint.Style name: FILL, STROKE or FILL_AND_STROKE.
    this.style = Enum.valueOf(Paint.Style.class, style);
    paint.setStyle(this.style);
    invalidate();
  }

  public void setSweepAngle(float sweepAngle) {
    this.sweepAngle = sweepAngle;
    invalidate();
  }
}
