/*
 * Draws a 3x3 grid of circles and turns a finger drag across them into a string of row and column
 * digits. onTouchEvent stores the current finger position and hit-tests it against the grid with
 * checkPoint. Each newly touched point is marked pressed and appended to pointList. onDraw paints
 * every circle by its state, then the lines joining the chosen points, plus a trailing line to the
 * finger while the gesture is unfinished. On finger lift, patterns shorter than four points are
 * cleared, and validate encodes whatever remains in pointList and hands it to the registered
 * listener.
 */
package com.quanotix.china.zhongjin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案密码
 */
public class GesturePasswordView extends View {

    /**
     * 坐标集
     */
    private Point[][] points = new Point[3][3];

    /**
     * 记录移动过后的坐标
     */
    private List<Point> pointList = new ArrayList<Point>();

    /**
     * 画线用的画笔
     */
    private Paint linePaint;

    /**
     * 画点用的画笔
     */
    private Paint pointPaint;

    /**
     * 画线时的状态
     */
    private int lineState = 0;

    /**
     * 密码
     */
    private String password = "";

    /**
     * 画布的宽度
     */
    private float width;

    /**
     * 画布的高度
     */
    private float height;

    /**
     * x轴上的偏移
     */
    private float offSetsX;

    /**
     * y轴上的偏移
     */
    private float offSetsY;

    /**
     * 坐标半径
     */
    private static int CIRCLE_RADIUS = 90;

    /**
     * 内圆的半径
     */
    private static int INNER_CIRCLE_RADIUS = 88;

    /**
     * 线条的宽度
     */
    private static int LINE_WIDTH = 5;

    /**
     * 封装点的四种颜色
     */
    private static int COLOR_NORMAL = Color.WHITE;
    /**
     * Pressed, error and background colors are opaque ARGB values. The background color also fills
     * the inner circle, so each point is drawn as a ring.
     */
    private static int COLOR_PRESSED = 0xFF2588EB;
    private static int COLOR_ERROR = 0xFFBB3509;
    private static int COLOR_BG = 0xFF0D3359;

    /**
     * 第一次初始化
     */
    private boolean isInit;

    /**
     * 保存移动时的x坐标
     */
    private float movingX;

    /**
     * 保存移动时的y坐标
     */
    private float movingY;

    /**
     * 是否完成
     */
    private boolean isFinish;

    public GesturePasswordView(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from XML. The grid is not built here because the
     * view has no size yet.
     */
    public GesturePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GesturePasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // initPoint runs only once, on the first draw, because getWidth and getHeight are not
        // known before layout. isInit is never reset, so a later resize keeps the first grid.
        if (!isInit) {
            initPoint();
        }

        //画点
        drawPoint2Canvas(canvas);

        // Lines are drawn after the circles so they lie on top. drawLine2Canvas reads
        // pointList.get(0), so it must not run on an empty list.
        if (pointList.size() > 0) {

            //画线
            drawLine2Canvas(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The latest touch position is stored before the switch so that checkPoint and the
        // trailing line in drawLine2Canvas both use it.
        movingX = event.getX();
        movingY = event.getY();
        switch (event.getAction()) {

            // A new touch starts a fresh gesture: previous states and the password string are
            // cleared, and the point under the finger, if any, becomes the first in the pattern.
            case MotionEvent.ACTION_DOWN:
                isFinish = false;
                resetPointState();
                password = "";
                Point point = checkPoint();
                if (point != null) {
                    point.state = Point.STATE_PRESSED;
                    pointList.add(point);
                }
                break;

            // Moving across a point adds it only once, because contains compares by reference.
            // Passing back over a chosen point changes nothing, and points skipped between two
            // touched ones are not filled in.
            case MotionEvent.ACTION_MOVE:
                point = checkPoint();
                if (point != null) {

                    //不能是重复的点
                    if (!pointList.contains(point)) {
                        point.state = Point.STATE_PRESSED;
                        pointList.add(point);
                    }
                }
                break;

            // Setting isFinish stops the trailing line to the finger. A pattern of one to three
            // points is cleared here, so validate sees an empty list and reports an empty
            // password. Four or more points are kept and encoded.
            case MotionEvent.ACTION_UP:
                isFinish = true;
                //如果只滑动了一个小圆点，则重置
                if (pointList.size() == 1) {
                    resetPointState();
                }
                //如果连接的点数小于4，当作连接无效
                if (pointList.size() < 4) {
                    resetPointState();
                }
                //密码校验
                validate();
                break;
        }
        // Requests a redraw after every event. Returning true keeps the following MOVE and UP
        // events coming to this view.
        postInvalidate();
        return true;
    }

    /**
     * 校验密码
     */
    private void validate() {

        //如果pointList包含points中的点，则将对应的坐标存入password中
        for (Point p : pointList) {
            // For each chosen point in order, this searches the grid by reference for its row i
            // and column j and appends both digits. For example, top-left, centre, bottom-right,
            // bottom-centre gives 00112221.
            for (int i = 0; i < points.length; i++) {
                for (int j = 0; j < points[i].length; j++) {
                    Point point = points[i][j];
                    if (point == p) {
                        password += i;
                        password += j;
                    }
                }
            }
        }
        Log.d("tag", "gesture finished");
        // The listener is called without a null check, so setOnDrawFinishedListener must be called
        // before any gesture ends.
        onDrawFinishedListener.onDrawFinished(password);
    }


    /**
     * Single receiver of the finished password. Setting it again replaces the previous one.
     */
    private OnDrawFinishedListener onDrawFinishedListener;

    /**
     * 手势画完后的监听器
     */
    public interface OnDrawFinishedListener {

        /**
         * 事件的返回对象就是画的密码
         *
         * @param psd
         */
        void onDrawFinished(String psd);
    }

    /**
     * 设置手势画完后的监听器
     *
     * @param listener
     */
    public void setOnDrawFinishedListener(OnDrawFinishedListener listener) {
        onDrawFinishedListener = listener;
    }

    /**
     * 重置点的状态
     */
    public void resetPointState() {
        // Returns each chosen point to normal and empties the pattern. Grid points not in
        // pointList keep their current state.
        for (Point p : pointList) {
            p.state = Point.STATE_NORMAL;
        }
        lineState = Point.STATE_NORMAL;
        pointList.clear();
    }

    /**
     * 把点用特殊颜色标记出来
     */
    private void errorPoint() {
        // Marks the chosen points and the line with the error state, so the next draw paints them
        // in COLOR_ERROR. The list is kept, so the pattern stays visible until the next touch
        // clears it.
        for (Point p : pointList) {
            p.state = Point.STATE_ERROR;
            lineState = Point.STATE_ERROR;
        }
    }

    /**
     * 将点画到画布上
     */
    public void drawPoint2Canvas(Canvas canvas) {

        // For every grid point this draws three concentric circles: an outer disc colored by
        // state, a background-colored disc two pixels smaller that leaves a ring, and a centre dot
        // of radius 20.
        for (Point[] ps : points) {
            for (Point p : ps) {
                pointPaint = new Paint();
                if (p.state == Point.STATE_NORMAL) {
                    pointPaint.setColor(COLOR_NORMAL);
                } else if (p.state == Point.STATE_PRESSED) {
                    pointPaint.setColor(COLOR_PRESSED);
                } else if (p.state == Point.STATE_ERROR) {
                    pointPaint.setColor(COLOR_ERROR);
                }
                canvas.drawCircle(p.x, p.y, CIRCLE_RADIUS, pointPaint);

                //绘制内圆
                pointPaint.setColor(COLOR_BG);
                canvas.drawCircle(p.x, p.y, INNER_CIRCLE_RADIUS, pointPaint);

                //绘制中心的小点
                if (p.state == Point.STATE_PRESSED) {
                    pointPaint.setColor(COLOR_PRESSED);
                } else if (p.state == Point.STATE_ERROR) {
                    pointPaint.setColor(COLOR_ERROR);
                }
                canvas.drawCircle(p.x, p.y, 20, pointPaint);
            }
        }

    }

    /**
     * 在Canvas上画线
     */
    public void drawLine2Canvas(Canvas canvas) {
        // Starts at the first chosen point and walks the list, drawing a segment from each point
        // to the next. The path therefore follows the order in which the points were touched.
        Point startPoint = pointList.get(0);

        linePaint = new Paint();
        linePaint.setStrokeWidth(LINE_WIDTH);
        // The whole line takes one color: the error color only once errorPoint has set lineState,
        // otherwise the pressed color.
        if (lineState == Point.STATE_ERROR) {
            linePaint.setColor(COLOR_ERROR);
        } else {
            linePaint.setColor(COLOR_PRESSED);
        }

        //绘制圆点之间的连线
        if (pointList.size() > 1) {
            for (int i = 0; i < pointList.size() - 1; i++) {

                canvas.drawLine(startPoint.x, startPoint.y, pointList.get(i + 1).x, pointList.get(i + 1).y, linePaint);
                startPoint = pointList.get(i + 1);
            }
        }

        //绘制手指移动时的连线
        if (!isFinish) {
            // While the finger is still down, an extra segment runs from the last chosen point to
            // the current touch position.
            canvas.drawLine(startPoint.x, startPoint.y, movingX, movingY, linePaint);
        }
    }

    /**
     * 判断point是否在坐标中
     */
    private Point checkPoint() {
        // Returns the first grid point, in row order, whose centre lies within hit distance of the
        // touch, or null when the touch hits none.
        for (Point[] ps : points) {
            for (Point p : ps) {
                if (Point.with(p.x, p.y, movingX, movingY, CIRCLE_RADIUS)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * 点的坐标
     */
    public static class Point {
        public float x;
        public float y;

        /**
         * Holds one of STATE_NORMAL, STATE_PRESSED or STATE_ERROR, and starts as normal.
         */
        public int state = 0;

        public static int STATE_NORMAL = 0;

        public static int STATE_PRESSED = 1;

        public static int STATE_ERROR = 2;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * True when the distance from the centre to the touch is less than r + 50. With
         * CIRCLE_RADIUS 90, a touch counts as a hit up to 140 pixels from a centre, beyond the
         * drawn circle.
         */
        public static boolean with(float pointX, float pointY, float x, float y, float r) {

            return Math.sqrt((pointX - x) * (pointX - x) + (pointY - y) * (pointY - y)) < r + 50;
        }
    }

    /**
     * 初始化坐标点
     */
    public void initPoint() {
        // Reduces the view to a centred square: the longer side is trimmed to the shorter one, and
        // half the difference becomes the offset. For example, 1080x1920 gives offSetsY 420 and a
        // 1080 square.
        isInit = true;
        width = getWidth();
        height = getHeight();
        //在宽度或高度中取最小值
        if (width > height) {
            offSetsX = (width - height) / 2;
            width = height;
        } else {
            offSetsY = (height - width) / 2;
            height = width;
        }

        // Points sit at 1/6, 1/2 and 5/6 of the square's side, splitting it into three equal
        // cells. In the 1080 example the centres are at 180, 540 and 900, plus the offset.
        points[0][0] = new Point(offSetsX + width / 6, offSetsY + width / 6);
        points[0][1] = new Point(offSetsX + width / 2, offSetsY + width / 6);
        points[0][2] = new Point(offSetsX + width * 5 / 6, offSetsY + width / 6);
        points[1][0] = new Point(offSetsX + width / 6, offSetsY + height / 2);
        points[1][1] = new Point(offSetsX + width / 2, offSetsY + height / 2);
        points[1][2] = new Point(offSetsX + width * 5 / 6, offSetsY + height / 2);
        points[2][0] = new Point(offSetsX + width / 6, offSetsY + height * 5 / 6);
        points[2][1] = new Point(offSetsX + width / 2, offSetsY + height * 5 / 6);
        points[2][2] = new Point(offSetsX + width * 5 / 6, offSetsY + height * 5 / 6);
    }

}
