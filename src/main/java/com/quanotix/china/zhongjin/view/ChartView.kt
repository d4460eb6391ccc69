/*
 * Draws a three-bar isometric chart that compares a current value with a previous-period value and
 * a year-earlier value, each bar labelled with its amount, a caption and an up or down arrow.
 * setData turns the three numbers into formatted strings and pixel heights against a rounded-up
 * full scale, then calls invalidate, so onDraw runs init. init builds each bar from three filled
 * parallelograms placed around basePoint, then draws the leader lines and texts, and finally the
 * currency unit. All helpers share one mPaint, so each sets its own color, alpha and size before
 * drawing. drawUnit reads unitValue, which drawLineAndTex sets, so drawUnit must run after the
 * labels.
 */
package com.quanotix.china.zhongjin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.util.Utils
import java.text.DecimalFormat
import kotlin.math.abs

class ChartView : View {
    private var ctx: Context? = null
    private var width = 0f
    private var height = 0f
    /**
     * Horizontal and vertical offsets from a bar's center to the corners of its diamond top; a bar
     * is 2*rectX wide and 2*rectY deep.
     */
    private val rectX = 120
    private val rectY = 90


    private var mPaint: Paint
    private var basePoint: Point? = null
    private var unitP: Point? = null
    /**
     * Bar heights in pixels as set by setData; zero for values that are not positive.
     */
    var mv1 = 0f
    var mv2 = 0f
    var mv3 = 0f
    /**
     * Raw values, used only to pick the arrow direction of the second and third labels.
     */
    var m1=0.0
    var m2=0.0
    var m3=0.0
    /**
     * One-shot flag: the next drawPlg call uses alphaValue and then clears it, so it affects
     * exactly one face.
     */
    private var setAlpha=false
    private var alphaValue=255
    private val topCircleR=12f
    private val mTextSize=45f
    private val mTextSize2=40f
    private val mTextSize3=35f
    private var unitValue=""

    private var baseHeight = 0f
    var init = false
    private var decimal: DecimalFormat
    var v1 = "0"
    var v2 = "0"
    var v3 = "0"
    var currentDay = ""
    var momChange = ""
    var yoyChange = ""
    var unit = ""
    var p2 = ""
    var p3 = ""


    /**
     * Layout is fixed from the screen size: bars stand 750 px above the bottom, centered, and the
     * tallest bar may reach 40% of the screen height.
     */
    constructor(context: Context?) : super(context) {
        ctx = context
        var display = Utils.getScreenDispaly(ctx)
        width = display.get(0)
        height = display.get(1)
        println("height: $height -- width: $width")

        mPaint = Paint()

        basePoint = Point(width / 2, (height - 750).toFloat())

        baseHeight = height * 0.4f
        decimal = DecimalFormat("#,###.##")
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        init(canvas)
    }

    /**
     * Draws the back bar (r1) first, then the left-front bar (r2) and the right-front bar (r3), so
     * the front bars paint over the back one.
     */
    fun init(canvas: Canvas?) {
        //region r1
        val r1Left4 = Point(basePoint!!.x - rectX, basePoint!!.y - rectY)
        val r1Left1 = Point(r1Left4.x, r1Left4.y - mv1)
        val r1Left2 = Point(basePoint!!.x, basePoint!!.y - mv1)
        val r1Left3 = basePoint
        drawPlg(canvas, r1Left1, r1Left2, r1Left3!!, r1Left4, R.color.m2)

        val r1Right1 = r1Left2
        val r1Right3 = Point(r1Left4.x + rectX * 2, r1Left4.y)
        val r1Right2 = Point(r1Right3.x, r1Right3.y - mv1)
        val r1Right4 = basePoint
        drawPlg(canvas, r1Right1, r1Right2, r1Right3, r1Right4!!, R.color.m3)

        val r1Top2 = r1Right2
        val r1Top3 = r1Right1
        val r1Top4 = r1Left1
        val r1Top1 = Point(basePoint!!.x, r1Top3.y - rectY * 2)
        drawPlg(canvas, r1Top1, r1Top2, r1Top3, r1Top4, R.color.m1)

        // Center of r1's diamond top, where its leader line starts.
        val r1p = Point(r1Top4.x + rectX, r1Top4.y)

        //endregion

        //region r2
        val r2Left4 = Point(basePoint!!.x - rectX * 2, basePoint!!.y)
        val r2Left3 = Point(basePoint!!.x - rectX, basePoint!!.y + rectY)
        val r2Left1 = Point(r2Left4.x, r2Left4.y - mv2)
        val r2Left2 = Point(r2Left3.x, r2Left3.y - mv2)
        drawPlg(canvas, r2Left1, r2Left2, r2Left3, r2Left4, R.color.l2)

        val r2Right1 = r2Left2
        val r2Right2 = Point(basePoint!!.x, basePoint!!.y - mv2)
        val r2Right3 = basePoint
        val r2Right4 = r2Left3
        // When r2 is at least as tall as r1, its inner face is drawn with alpha 210 so the back
        // bar stays partly visible through it.
        if (mv2>=mv1){
            setAlpha=true
            alphaValue=210

        }
        drawPlg(canvas, r2Right1, r2Right2, r2Right3!!, r2Right4, R.color.l3)

        val r2Top2 = r2Right2
        val r2Top1 = Point(r2Top2.x - rectX, r2Top2.y - rectY)
        val r2Top3 = r2Right1
        val r2Top4 = r2Left1
        drawPlg(canvas, r2Top1, r2Top2, r2Top3, r2Top4, R.color.l1)
        val r2p = Point(r2Top4.x + rectX, r2Top4.y)
        val r2LineRight = Point(r2Top4.x, r2Top4.y-rectY*1.5f)
        val r2LineLeft = Point(r2LineRight.x-rectX*2, r2LineRight.y)


        //endregion

        //region r3

        val r3Left1 = Point(basePoint!!.x, basePoint!!.y - mv3)
        val r3Left3 = Point(basePoint!!.x + rectX, basePoint!!.y + rectY)
        val r3Left2 = Point(r3Left3.x, r3Left3.y - mv3)
        val r3Left4 = basePoint
        // Each r3 face needs its own check, because drawPlg clears setAlpha after every face.
        if (mv3>=mv1){
            setAlpha=true
            alphaValue=210

        }
        drawPlg(canvas, r3Left1, r3Left2, r3Left3, r3Left4!!, R.color.r2)

        val r3Right1 = r3Left2
        val r3Right3 = Point(basePoint!!.x + rectX * 2, basePoint!!.y)
        val r3Right4 = r3Left3
        val r3Right2 = Point(r3Right3.x, r3Right3.y - mv3)
        // Position of the unit caption, below and to the right of r3; drawUnit needs it.
        unitP= Point(r3Right3.x+80, r3Right3.y+90)
        if (mv3>=mv1){
            setAlpha=true
            alphaValue=210
        }
        drawPlg(canvas, r3Right1, r3Right2, r3Right3, r3Right4!!, R.color.r3)

        val r3Top2 = r3Right2
        val r3Top3 = r3Right1
        val r3Top4 = r3Left1
        val r3Top1 = Point(r3Top4.x + rectX, r3Top4.y - rectY)
        if (mv3>=mv1){
            setAlpha=true
            alphaValue=210
        }
        drawPlg(canvas, r3Top1, r3Top2, r3Top3, r3Top4, R.color.r1)
        val r3p = Point(r3Top4.x + rectX, r3Top4.y)
        // Example of label spacing below: with mv1 = 100 and mv3 = 150, dis = mv1 - mv3 + rectY =
        // 40, so the first label rises by rectY.
        drawTopCircle(canvas,r3p)
        val r3LineLeft = Point(r3Top2.x, r3Top2.y-rectY*1.5f)
        val r3LineRight = Point(r3LineLeft.x+rectX*2, r3LineLeft.y)

        //endregion

        //region 画前面的点点
        var r1LineLeftX = r1Top2.x
        // The first label starts 1.5*rectY above r1's right corner.
        var r1LineLeftY = r1Top2.y - rectY*1.5f
        if (mv3>mv1){
            var dis=r3LineLeft.y- r1LineLeftY

            // keep the first label clear of the third one
            if (dis>0&&dis<60){
                r1LineLeftY-=rectY
            }
            if (dis<0&&dis>-30){
                r1LineLeftX=r1Top2.x+rectX+20
            }

        }
        // When both heights are zero, the first label is lifted by another rectY.
        if (mv3==0f&&mv1==0f){
            r1LineLeftY-=rectY

        }
        val r1LineLeft=Point(r1LineLeftX,r1LineLeftY)
        // The first line normally runs 2.5*rectX; it is shortened to 2*rectX when r3 is taller and
        // its label sits above the first one.
        var r1LineRightX = r1LineLeft.x + rectX *2.5f
        if (mv3>mv1&&r1LineLeft.y>r3LineLeft.y){
            r1LineRightX = r1LineLeft.x + rectX *2.0f
        }
        val r1LineRightY = r1LineLeft.y
        val r1LineRight=Point(r1LineRightX,r1LineRightY)


        //endregion

        drawLineAndTex(canvas, r1p, r1LineLeft, r1LineRight, r1LineLeft, v1, R.color.m1, 1)
        drawLineAndTex(canvas, r2p, r2LineRight, r2LineLeft, r2LineLeft, v2, R.color.l1, 2)
      drawLineAndTex(canvas, r3p, r3LineLeft, r3LineRight, r3LineLeft, v3, R.color.r1, 3)


        drawUnit(canvas)

    }


    /**
     * d1 must be non-null because of the !! below.
     */
    fun setData(f1: Double, f2: Double, f3: Double, d1: String?, d2: String?, d3: String?, t: String) {

        unit = t
        m1 = f1
        m2 = f2
        m3 = f3
        v1 = decimal!!.format(f1)
        v2 = decimal!!.format(f2)
        v3 = decimal!!.format(f3)

        // Percent change of f1 relative to f2, e.g. f1 = 120 and f2 = 100 give "20 %"; an empty
        // string when f2 is zero hides the arrow.
        if (f2 != 0.0) {
            p2 = "${decimal!!.format((f1 - f2) / abs(f2) * 100).toString()} %"
        } else {
            p2 = ""
        }
        if (f3 != 0.0) {
            p3 = "${decimal!!.format(((f1 - f3) / abs(f3)) * 100)} %"

        } else {
            p3 = ""
        }

        currentDay = d1!!
        momChange = p2
        yoyChange = p3

        var f = f1
        if (f2 > f) {
            f = f2
        }
        if (f3 > f) {
            f = f3
        }
        // round the largest value up to get the chart's full scale
        var realBase: Float = 0.0f
        if (f > 0 && f < 1) {
            var count: Float = 1f
            while (f < 1) {
                f *= 10
                count /= 10
            }
            realBase = f.toString().split(".")[0].toFloat() * count + count
        } else if (f < 10) {
            realBase = 10f
        } else {
            var count: Float = 1f
            while (f > 10) {
                f /= 10
                count *= 10
            }
            realBase = f.toString().split(".")[0].toFloat() * count + count
        }
        // Because realBase is above the largest value, each bar stays below baseHeight; e.g.
        // 2345/3000 of an 800 px baseHeight is about 625 px.
        if (f1 > 0) {
            mv1 = (f1 / realBase * baseHeight).toFloat()
        } else {
            mv1 = 0f
        }


        if (f2 > 0) {
            mv2 = ((f2 / realBase) * baseHeight).toFloat()
        } else {
            mv2 = 0f
        }
        if (f3 > 0) {
            mv3 = (f3 / realBase * baseHeight).toFloat()
        } else {
            mv3 = 0f
        }


        println("=======================" + mv1 + "-----" + mv2 + "-----" + mv3)

        init = true
        invalidate()

    }


    /**
     * Fills a closed polygon with whatever color and alpha mPaint already has; nothing is drawn
     * for fewer than two points.
     */
    private fun drawPlg(canvas: Canvas?, list: List<Point>) {
        var mPath = Path()
        if (list.size >= 2) {
            mPath.moveTo(list.get(0).x, list.get(0).y)
            for (i in 1 until list.size) {
                mPath.lineTo(list.get(i).x, list.get(i).y)
            }
            mPath.close()
            canvas!!.drawPath(mPath, mPaint)
        }
    }

    private fun drawPlg(canvas: Canvas?, p1: Point, p2: Point, p3: Point, p4: Point, c: Int) {
        var mPath = Path()
        mPath.moveTo(p1.x, p1.y)
        mPath.lineTo(p2.x, p2.y)
        mPath.lineTo(p3.x, p3.y)
        mPath.lineTo(p4.x, p4.y)
        mPath.close()
        // setColor also sets the alpha from the color, so the alpha is set again on the next line.
        mPaint.setColor(resources.getColor(c))
        if (setAlpha){
            setAlpha=false
            mPaint.setAlpha(alphaValue)}
        else{
            mPaint.setAlpha(255)
        }
        canvas!!.drawPath(mPath, mPaint)
    }

    private fun drawCircleByPoint(canvas: Canvas?, p: Point) {
        mPaint.setColor(Color.BLACK)
        canvas!!.drawCircle(p.x, p.y, 30f, mPaint)
    }

    private fun drawTopCircle(canvas: Canvas?, p: Point) {
        mPaint.setColor(Color.WHITE)
        canvas!!.drawCircle(p.x, p.y, topCircleR, mPaint)
    }

    /**
     * Draws the leader line p1→p2→p3 with a white dot at p1, then the value v above tp with its
     * unit, the caption for t (1 current, 2 period-on-period, 3 year-on-year) higher up, and for t
     * = 2 or 3 an arrow in color c after the caption.
     */
    private fun drawLineAndTex(canvas: Canvas?, p1: Point, p2: Point, p3: Point, tp: Point, v: String, c: Int, t: Int) {
        mPaint.setColor(resources.getColor(R.color.chartLine))
        mPaint.strokeWidth = 5f
        canvas!!.drawLine(p1.x, p1.y, p2.x, p2.y, mPaint)
        canvas.drawLine(p2.x, p2.y, p3.x, p3.y, mPaint)

        drawTopCircle(canvas,p1)


        mPaint.setTextSize(mTextSize)
        mPaint.setColor(context.resources.getColor(c))
        mPaint.setFakeBoldText(true)
        var str = ""
        var xp = 0f
        val measureText = mPaint.measureText(v)

        var isUp=false
        var isDown=false
        when (t) {
            1 -> {
                str = "当期  $currentDay"

                // Centers the value on the horizontal line, minus a per-label offset; for t = 2
                // the line runs leftward, so p3 and p2 swap roles.
                xp = (p3.x - p2.x) / 2 + p2.x - measureText / 2-15
            }
            2 -> {
                str = "环比  $momChange"

                xp = (p2.x - p3.x) / 2 + p3.x - measureText / 2

                if (m1>m2){
                    isUp=true
                }
                if (m1<m2){
                    isDown=true
                }

            }
            3 -> {
                str = "同比  $yoyChange"
                xp = (p3.x - p2.x) / 2 + p2.x - measureText / 2-75
                if (m1>m3){
                    isUp=true
                }
                if (m1<m3){
                    isDown=true
                }

            }
            else -> {
            }
        }

        canvas.drawText(v, xp, tp.y-15, mPaint)
        // Sets unitValue from the unit code; any code other than "02" or "03" keeps " 元". drawUnit
        // reuses the result.
        unitValue=" 元"
        when(unit){
            "01"->{}
            "02"->unitValue=" 万元"
            "03"->unitValue=" 亿元"
        }
        var unitX=xp+measureText+5
        var unitY=tp.y-17
        mPaint.setTextSize(mTextSize3)
        mPaint.setFakeBoldText(false)

        canvas.drawText(unitValue, unitX, unitY, mPaint)

        mPaint.setTextSize(mTextSize2)
        mPaint.setColor(context.getResources().getColor(R.color.chartText))
        mPaint.setFakeBoldText(false)
        canvas.drawText(str, tp.x-15, tp.y - 80, mPaint)


        //region 写百分比
        val pStart = mPaint.measureText(str) + tp.x+10
        var c1:Point?=null
        var c2:Point?=null
        var c3:Point?=null

        mPaint.setColor(Color.RED)
        var base: Point = Point(pStart, tp.y - 105)
        // The first label never gets an arrow, and the others get none when their change string is
        // empty.
        if (!(t == 1 || (t == 2 && momChange!!.length == 0) || (t == 3 && yoyChange!!.length == 0))) {
            // With m1 equal to the compared value, neither flag is set and no arrow is drawn.
            if (isUp) {
                c1=Point(base.x-12.5f, base.y + 18f)
                c2=base
                c3=Point(base.x+12.5f, base.y + 18f)



            }
            if (isDown ) {
                c1=Point(base.x-12.5f, base.y)
                c2=Point(base.x+12.5f, base.y )
                c3=Point(base.x, base.y+18f)

            }
            if (isUp||isDown){
                drawTg(canvas, c1!!,c2!!,c3!!,c)
            }
        }

        //endregion
    }

    private fun drawTg(canvas: Canvas?, p1: Point, p2: Point, p3: Point,color:Int) {
        val path=Path()
        path.moveTo(p1.x,p1.y)
        path.lineTo(p2.x,p2.y)
        path.lineTo(p3.x,p3.y)
        path.close()
        mPaint.setColor(resources.getColor(color))
        canvas!!.drawPath(path,mPaint)


    }

    /**
     * Draws the currency caption at unitP with the unitValue from the last drawLineAndTex call.
     */
    private fun drawUnit(canvas: Canvas?) {
        //绘制单位
        mPaint.setColor(resources.getColor(R.color.black))
        mPaint.setTextSize(30f)
        canvas!!.drawText("人民币/$unitValue", unitP!!.x, unitP!!.y, mPaint)
    }


    /**
     * Immutable pixel coordinate used for all corners and anchors.
     */
    class Point(mX: Float, mY: Float) {
        val x = mX
        val y = mY
    }

}
