/*
 * Chart marker that shows a month/day date and two whole-number values for the touched point,
 * inside a white box outlined with the color_F9671E colour, with an arrow toward the point.
 * refreshContent finds the touched entry's index and reads the date and both values at that index.
 * getOffsetForDrawingAtPoint places the box below the point when there is no room above, and
 * shifts it left near the right edge. draw repeats those same tests to trace the box and arrow,
 * then draws the inflated layout inside it. The three lists must be index-aligned.
 */
package com.solrotra.glhtcs.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.commonlibrary.domain.Table;
import com.solrotra.commonlibrary.util.LogUtils;
import com.solrotra.commonlibrary.util.RxTimerUtil;
import com.solrotra.glhtcs.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class XYMarkerView extends MarkerView {

    /**
     * Arrow length in pixels; also the distance from the point to the box when the box sits below
     * it.
     */
    public static final int arrowWidth = 30;
    /**
     * The arrow tip reaches arrowWidth - arrowInset = 20 beyond the box edge.
     */
    public static final float arrowInset = 10;
    /**
     * Extra space added only when the box sits above the point.
     */
    public static final float gap = 5;

    public final TextView dateText;
    public final TextView enterpriseText;
    public final TextView productText;

    /**
     * Row i supplies the date for entry i of both entry lists.
     */
    public final List<Table> tables;

    public final List<Entry> enterpriseEntries;

    public final List<Entry> productEntries;

    public XYMarkerView(Context context, List<Table> tables,
                        List<Entry> enterpriseEntries,
                        List<Entry> productEntries
    ) {
        super(context, R.layout.statistices_custom_marker_view);

        this.tables = tables;

        this.enterpriseEntries = enterpriseEntries;

        this.productEntries = productEntries;

        dateText = findViewById(R.id.tvDate);
        enterpriseText = findViewById(R.id.tvEnterprise);
        productText = findViewById(R.id.tvProduct);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);

        int index = 0;
        // Matches by reference, not by value; if e is in neither list, index stays 0 and the first
        // row is shown. productEntries needs at least as many items as enterpriseEntries.
        for (int i = 0; i < enterpriseEntries.size(); i++) {
            if (enterpriseEntries.get(i) == e || productEntries.get(i) == e) {
                index = i;
                break;
            }
        }

        String date = tables.get(index).getDate();
        float enterprise = enterpriseEntries.get(index).getY();
        float product = productEntries.get(index).getY();

        //截取月-日
        String dateDate = date.substring(date.indexOf("-") + 1).replace("-", "/");
        // A year-month-day string becomes month/day; a string with no dash comes through
        // unchanged, since indexOf returns -1 and substring(0) keeps it all.
        dateText.setText(dateDate);

        // Casting truncates toward zero, so 12.9 shows as 12.
        enterpriseText.setText("" + (int) enterprise);
        productText.setText("" + (int) product);

        // Schedules a chart invalidate through RxTimerUtil with a delay of 300.
        RxTimerUtil.timer(300, it -> getChartView().invalidate());

        LogUtils.Companion.d("LineData", "refreshContent-date:" + dateDate);
        LogUtils.Companion.d("LineData", "refreshContent-enterprise:" + enterprise);
        LogUtils.Companion.d("LineData", "refreshContent-product:" + product);

    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {

        MPPointF offset = getOffset();
        ViewGroup chartView = getChartView();
        float width = getWidth();
        float height = getHeight();
        // With height 100 the threshold is 130: a point at y 120 gets offset.y 30, putting the box
        // below it, while a point at y 200 gets -135, putting it above.
        if (ypos <= height + arrowWidth) {
            offset.y = arrowWidth;
        } else {
            offset.y = -(height) - arrowWidth - gap;
        }
        // With a chart 1000 wide and a box 200 wide: xpos 900 gives -200, so the box's right edge
        // meets the point; xpos 500 gives -100, centring it; xpos 80 gives 0, so its left edge
        // starts at the point.
        if (xpos > chartView.getWidth() - width) {
            offset.x = -(width);
        } else {
            offset.x = 0;
            float halfWidth = width / 2;
            if (xpos > halfWidth) {
                offset.x = -halfWidth;
            }
        }

        return offset;
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {

        //画线条和箭头

        Paint strokePaint = new Paint();
        strokePaint.setStrokeWidth(5);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(getResources().getColor(R.color.color_F9671E));

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        ViewGroup chartView = getChartView();

        float width = getWidth();
        float height = getHeight();
        // The branch tests below match the ones used here, so the arrow lands on the side and
        // corner where the box was placed.
        MPPointF offset = getOffsetForDrawingAtPoint(posx, posy);

        // Restoring to this count undoes the translate made before draw(canvas).
        int saveId = canvas.save();
        Path arrowPath = new Path();

        // Box below the point: the arrow sits on the top edge and points up. Its x position (right
        // corner, middle or left corner) matches the horizontal offset chosen, so the tip lines up
        // with the point. The path is traced from the box's own origin, then moved by offset plus
        // position.
        if (posy <= height + arrowWidth) {
            //上
            arrowPath = new Path();
            arrowPath.moveTo(0 + arrowInset * 0, 0);//顶点

            if (posx > chartView.getWidth() - width) {  //右
                arrowPath.lineTo(width - arrowWidth, 0);//紧贴点
                arrowPath.lineTo(width, 0 - arrowWidth + arrowInset);//上点
                arrowPath.lineTo(width, 0);//紧贴点
            } else {
                float halfWidth = width / 2;
                if (posx > halfWidth) {//中
                    arrowPath.lineTo(halfWidth - arrowWidth / 2, 0);//紧贴点
                    arrowPath.lineTo(halfWidth, 0 - arrowWidth + arrowInset);//上点
                    arrowPath.lineTo(halfWidth + arrowWidth / 2, 0);//紧贴点
                } else {//左
                    arrowPath.lineTo(0, 0 - arrowWidth + arrowInset);//上点
                    arrowPath.lineTo(arrowWidth, 0);//紧贴点
                }
            }

            arrowPath.lineTo(0 + width, 0);
            arrowPath.lineTo(0 + width, 0 + height);
            arrowPath.lineTo(0, 0 + height);
            arrowPath.lineTo(0, 0);

            arrowPath.offset(offset.x + posx, offset.y + posy);

        } else {
            //下
            arrowPath = new Path();
            // Box above the point: the top and right sides come first, then the arrow hangs from
            // the bottom edge as the path runs right to left.
            arrowPath.moveTo(0, 0);//顶点
            arrowPath.lineTo(0 + width, 0);
            arrowPath.lineTo(0 + width, 0 + height);

            if (posx > chartView.getWidth() - width) {//右
                arrowPath.lineTo(width, 0 + height + arrowWidth - arrowInset);//下点
                arrowPath.lineTo(width - arrowWidth, 0 + height);//紧贴点

                arrowPath.lineTo(0, 0 + height);
            } else {
                float halfWidth = width / 2;
                if (posx > halfWidth) {//中
                    arrowPath.lineTo(halfWidth + arrowWidth / 2, 0 + height);//紧贴点
                    arrowPath.lineTo(halfWidth, 0 + height + arrowWidth - arrowInset);//下点
                    arrowPath.lineTo(halfWidth - arrowWidth / 2, 0 + height);//紧贴点

                    arrowPath.lineTo(0, 0 + height);
                } else {//左
                    arrowPath.lineTo(0 + arrowWidth, 0 + height);//紧贴点
                    arrowPath.lineTo(0, 0 + height + arrowWidth - arrowInset);//下点

                    arrowPath.lineTo(0, 0 + height);
                }
            }
            arrowPath.lineTo(0, 0);

            arrowPath.offset(offset.x + posx, offset.y + posy);
        }


        // Filling before stroking keeps the full outline visible over the white fill.
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawPath(arrowPath, strokePaint);

        canvas.translate(posx + offset.x, posy + offset.y);
        // Draws the layout's views inside the box, with the canvas translated to the box's
        // top-left corner.
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
