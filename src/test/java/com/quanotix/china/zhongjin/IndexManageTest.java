/*
 * Drives the 指标管理 screens through Robolectric after a login. It covers the overview with its
 * category and indicator pagers, the trend bar chart that tapping an indicator's prisms opens, the
 * value list behind the chart's nav button, and the two ways a load can fail. openFromHome waits
 * until the categories are visible, then lays the window out at 720×1280 so the pagers position
 * their pages; shown, chartView and the chartActivity overloads depend on that layout. Chart
 * labels are read back by drawing the chart onto a bitmap canvas whose legacy shadow records each
 * drawn text in order.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.quanotix.china.zhongjin.activity.Chart2Activity;
import com.quanotix.china.zhongjin.activity.ChartActivity;
import com.quanotix.china.zhongjin.activity.IndexManageActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.view.ChartView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * 指标管理: the overview by category and indicator, an indicator's trend chart and its value list.
 * Legacy graphics: the canvas keeps the texts the chart draws.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class IndexManageTest extends OaTest {

    @Test
    public void homeTileShowsCategoriesIndicatorsAndTheFirstIndicatorsPrisms() {
        IndexManageActivity index = openFromHome();
        // The category pager's tab texts are collected in tree order; the third one, 考核类, is the
        // category that shows the no-data text in emptyCategoryShowsNoDataUntilAnotherIsChosen.
        assertEquals(Arrays.asList("租赁类", "融资类", "考核类"), texts(index.findViewById(R.id.idi_index_manager)));
        assertEquals(Arrays.asList("租赁投放额", "租赁笔数"), texts(index.findViewById(R.id.idi_index_manager_content)));

        // 202412: 20,550,000 元; 环比 202411: 21,800,000; 同比 202312: 16,350,000; shown in 万元
        assertEquals("2,055", ((TextView) index.findViewById(R.id.tv_im_current)).getText().toString());
        // 20,550,000 元 ÷ 10,000 = 2,055 万元, grouped with a comma; the unit label beside it starts
        // with a space.
        assertEquals(" 万元", ((TextView) index.findViewById(R.id.tv_im_currency)).getText().toString());
        // findViewById returns the first matching holder in the tree, which here belongs to the
        // first indicator, 租赁投放额; chartView gives null if that holder has no child yet.
        ChartView prisms = chartView(index.findViewById(R.id.rl_index_manager_chartview));
        // V1, V2 and V3 are this month, last month and the same month last year, each already
        // scaled to 万元.
        assertEquals(Arrays.asList("2,055", "2,180", "1,635"), Arrays.asList(prisms.getV1(), prisms.getV2(), prisms.getV3()));
        // Month on month: (2055 − 2180) / 2180 = −0.0573, shown with two decimals, a space and a
        // percent sign.
        assertEquals("-5.73 %", prisms.getMomChange());
        // Year on year: (2055 − 1635) / 1635 = 0.2569, shown as 25.69 %.
        assertEquals("25.69 %", prisms.getYoyChange());
    }

    @Test
    public void tappingAnIndicatorOpensItsThirteenMonthTrend() {
        // The one-argument chartActivity taps the prisms found first, so this opens the first
        // indicator's trend, whose id travels as the "id" extra.
        ChartActivity screen = chartActivity(openFromHome());
        assertEquals("t101", screen.getIntent().getStringExtra("id"));
        BarChart chart = barChart(screen, "租赁投放额", "人民币 / 万元");
        // Thirteen bars, one per month from 202312 to 202412 inclusive.
        assertEquals(13, chart.getData().getDataSet().getValues().size());
        // the latest 13 months, 202312..202412, in 万元
        assertEquals(1635f, chart.getData().getDataSet().getValues().get(0).getY(), 0.01f);
        assertEquals(2055f, chart.getData().getDataSet().getValues().get(12).getY(), 0.01f);
        // The first 14 drawn texts are the x labels: 13 month names from 12月 round to 12月, then an
        // empty string; texts after those 14 are not checked.
        assertEquals(Arrays.asList("12月", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月", ""),
                drawnTexts(chart).subList(0, 14));
    }

    @Test
    public void chartButtonListsTheTrendsValuesWithTheUnit() {
        IndexManageActivity index = openFromHome();
        ChartActivity chart = chartActivity(index);
        // The right-hand nav button starts the value list; its intent is consumed here and used to
        // build a fresh Chart2Activity.
        chart.findViewById(R.id.nav_tv_right).performClick();
        Intent list = shadowOf(chart).getNextStartedActivity();
        assertEquals(Chart2Activity.class.getName(), list.getComponent().getClassName());

        Chart2Activity values = Robolectric.buildActivity(Chart2Activity.class, list).setup().get();
        assertEquals("租赁投放额", ((TextView) values.findViewById(R.id.nav_title)).getText().toString());
        ListView rows = values.findViewById(R.id.lv_chart2);
        // One row per bar, in the chart's order, so row 0 is the oldest month, 202312.
        assertEquals(13, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("202312", ((TextView) first.findViewById(R.id.tv_item_chart2_date)).getText().toString());
        // The value keeps the chart's 万元 scale and comma grouping, with the unit appended after a
        // space.
        assertEquals("1,635 万元", ((TextView) first.findViewById(R.id.tv_item_chart2_value)).getText().toString());
    }

    @Test
    public void failedRequestShowsRequestFailedAndCloses() {
        MainActivity home = loginToHome("zhangsan", "123456");
        // Stopping the server before the tile is tapped makes the screen's first request fail,
        // which shows the toast and finishes the activity.
        server.stop();
        IndexManageActivity index = open(home);
        waitFor("the failure", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(index.isFinishing());
    }

    @Test
    public void expiredSessionAnswerIsAFailedRequestToo() {
        MainActivity home = loginToHome("zhangsan", "123456");
        App.cookieStore.clear(); // the server answers its "服务器端异常" page, which is no index data
        IndexManageActivity index = open(home);
        waitFor("the answer", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(index.isFinishing());
    }

    @Test
    public void emptyCategoryShowsNoDataUntilAnotherIsChosen() {
        IndexManageActivity index = openFromHome();
        View noData = index.findViewById(R.id.tv_index_manager_nodata);
        ViewPager categories = index.findViewById(R.id.vp_index_manager);
        // Index 2 is 考核类, which has nothing to show, so the no-data view appears; going back to
        // index 1, 融资类, hides it again.
        categories.setCurrentItem(2);
        assertEquals(View.VISIBLE, noData.getVisibility());
        categories.setCurrentItem(1);
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void secondIndicatorWithoutLastYearsValueHasNoYearOnYearChange() {
        IndexManageActivity index = openFromHome();
        ViewPager indicators = index.findViewById(R.id.vp_index_manager_content);
        // Moves the indicator pager to 租赁笔数; the layout pass that follows places the pages the
        // pager now holds.
        indicators.setCurrentItem(1);
        layout(index);
        ChartView prisms = null;
        // ViewPager keeps neighbouring pages as children, so the loop scans them all and keeps the
        // one whose current value is 44, the second indicator's.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            ChartView c = chartView(indicators.getChildAt(i).findViewById(R.id.rl_index_manager_chartview));
            if (c != null && c.getV1().equals("44")) prisms = c;
        }
        // 202412: 44 元, 环比 202411: 39, no 202312
        assertEquals("12.82 %", prisms.getMomChange());
        assertEquals("0", prisms.getV3());
        assertEquals("", prisms.getYoyChange());
    }

    @Test
    public void shortSeriesIsPaddedInFrontAndDailySeriesAreLabelledByDay() {
        IndexManageActivity index = openFromHome();
        // Category 0, indicator 1 is 租赁笔数, whose trend unit is 元 rather than 万元.
        BarChart months = barChart(chartActivity(index, 0, 1), "租赁笔数", "人民币 / 元");
        List<String> labels = drawnTexts(months).subList(0, 14);
        // Only four months, 9月 to 12月, have data, so they fill the last four of the 13 slots and
        // the nine in front get empty labels; the 14th text is the trailing empty label.
        assertEquals(Arrays.asList("", "", "", "", "", "", "", "", "", "9月", "10月", "11月", "12月", ""), labels);
        // Slot 12 is the latest month, whose 44 元 is charted without scaling.
        assertEquals(44f, months.getData().getDataSet().getValues().get(12).getY(), 0f);

        // Category 1, indicator 0 is 融资余额, a daily series in 亿元 whose labels are days of the
        // month.
        BarChart days = barChart(chartActivity(index, 1, 0), "融资余额", "人民币 / 亿元");
        assertEquals(Arrays.asList("3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日", "14日", "15日", ""),
                drawnTexts(days).subList(0, 14));
        // Slot 12 is the 15日 bar, a fractional 亿元 value, hence the tolerance of 0.001.
        assertEquals(9.38f, days.getData().getDataSet().getValues().get(12).getY(), 0.001f);
    }

    /** Logs in, taps the 指标管理 tile and waits for the overview. */
    private IndexManageActivity openFromHome() {
        IndexManageActivity index = open(loginToHome("zhangsan", "123456"));
        // The category strip turning visible is the sign this test uses that the overview data has
        // been applied.
        waitFor("the categories", () -> index.findViewById(R.id.idi_index_manager).getVisibility() == View.VISIBLE);
        // Measures and lays out the window so the pagers' pages get real positions before anything
        // looks them up.
        layout(index);
        return index;
    }

    private static IndexManageActivity open(MainActivity home) {
        Intent intent = tapTile(home, "指标管理");
        // tapTile hands back the intent the home tile started; checking its target class makes a
        // tile that opens another screen fail here.
        assertEquals(IndexManageActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // first request goes out at once.
        return Robolectric.buildActivity(IndexManageActivity.class, intent).setup().get();
    }

    /** Taps the shown indicator's prisms and opens the chart screen it asks for. */
    private static ChartActivity chartActivity(IndexManageActivity index) {
        chartView(index.findViewById(R.id.rl_index_manager_chartview)).performClick();
        // getNextStartedActivity removes the recorded intent, so each tap's intent is read exactly
        // once.
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        return chartActivity(intent);
    }

    /** Opens the chart screen and waits for the trend. */
    private static ChartActivity chartActivity(Intent intent) {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        // The chart has data only after the trend answer is applied, so a non-null getData marks
        // the trend as loaded.
        waitFor("the trend", () -> ((BarChart) chart.findViewById(R.id.barChart)).getData() != null);
        return chart;
    }

    /** Swipes to a category's page and to an indicator in it, then taps that indicator's prisms. */
    private static ChartActivity chartActivity(IndexManageActivity index, int category, int indicator) {
        ViewPager categories = index.findViewById(R.id.vp_index_manager);
        // Passing false jumps without smooth scrolling, so after layout the chosen page sits
        // exactly at the pager's scroll offset, which shown relies on.
        categories.setCurrentItem(category, false);
        layout(index);
        // Looked up inside the shown category page because every category page the pager keeps has
        // its own indicator pager with this id.
        ViewPager indicators = shown(categories).findViewById(R.id.vp_index_manager_content);
        indicators.setCurrentItem(indicator, false);
        layout(index);
        chartView(shown(indicators).findViewById(R.id.rl_index_manager_chartview)).performClick();
        return chartActivity(shadowOf(index).getNextStartedActivity());
    }

    /** The page a pager shows. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page counts as shown when its left edge equals the pager's horizontal scroll; at
            // scrollX 720, the page laid out from left 720 is the one returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /** The chart screen's bar chart, once its title and unit line are checked. */
    private static BarChart barChart(ChartActivity chart, String title, String unitText) {
        // The title and unit line are checked first, so a tap that opened the wrong indicator
        // fails before any chart assertion.
        assertEquals(title, ((TextView) chart.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(unitText, ((TextView) chart.findViewById(R.id.tv_chart_unit)).getText().toString());
        return chart.findViewById(R.id.barChart);
    }

    /** The texts the chart draws, x labels first. */
    private static List<String> drawnTexts(BarChart chart) {
        // Advances the main looper by a simulated second so work the chart has queued runs before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The chart is measured and laid out by hand at 720×600, giving it a fixed size to draw
        // its labels into regardless of the activity's window.
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // In legacy graphics mode the canvas shadow records every drawText call, and the texts are
        // read back in drawing order.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.add(drawn.getDrawnTextEvent(i).text);
        return texts;
    }

    private static void layout(IndexManageActivity index) {
        View root = index.getWindow().getDecorView();
        // Exact 720×1280 specs give each view a fixed size, so pages get left edges that shown can
        // compare with the scroll offset.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static ChartView chartView(RelativeLayout holder) {
        // Returns null when the holder is absent or has no child yet, which the scan for the 44
        // page skips.
        return holder != null && holder.getChildCount() > 0 ? (ChartView) holder.getChildAt(0) : null;
    }

    /** The texts of the tabs of an indicator, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth first: a view's own text, then each child's in child order, so tabs come out in
        // the order they sit in the tree.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
