/*
 * Index management of the stand-in OA server: categories of indicators (stubs/server/data/targets.json),
 * each indicator with its monthly (yyyyMM) or daily (yyyyMMdd) series. /targetApp/queryAppTarget
 * answers every category with its indicator rows, computed from the series: the latest value, the
 * one before it (环比) and the one a year before (同比); /targetApp/getAppTargetDetail?id= answers the
 * indicator's latest 13 values.
 */
package oaserver;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Targets {

    public static class Indicator {
        public String id, idxName, unit;
        /** dayId -> value */
        public TreeMap<String, String> series;
    }

    static class Data {
        LinkedHashMap<String, List<Indicator>> categories;
    }

    /** category code -> its indicators */
    public final Map<String, List<Indicator>> categories;

    Targets(OaServer server) {
        categories = Seed.<Data>load("targets.json", Data.class).categories;
        server.route("/targetApp/queryAppTarget", r -> Response.json(overview()));
        server.route("/targetApp/getAppTargetDetail", r -> Response.json(detail(r.param("id"))));
    }

    private Map<String, List<Map<String, String>>> overview() {
        Map<String, List<Map<String, String>>> answer = new LinkedHashMap<>();
        categories.forEach((code, indicators) -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Indicator i : indicators) rows.add(row(i));
            answer.put(code, rows);
        });
        return answer;
    }

    private static Map<String, String> row(Indicator i) {
        String current = i.series.lastKey(), last = i.series.lowerKey(current);
        String lastYear = (Integer.parseInt(current.substring(0, 4)) - 1) + current.substring(4);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", i.id);
        row.put("idxName", i.idxName);
        row.put("unit", i.unit);
        row.put("currentDay", current);
        row.put("currentData", amount(i.series.get(current)));
        row.put("lastDay", last == null ? "" : last);
        row.put("lastData", amount(last == null ? null : i.series.get(last)));
        row.put("lastYearDay", lastYear);
        row.put("lastYearData", amount(i.series.get(lastYear)));
        return row;
    }

    /** 1234567.8 -> "1,234,567.80"; no value -> "0.00" */
    private static String amount(String value) {
        return new DecimalFormat("#,##0.00").format(value == null ? BigDecimal.ZERO : new BigDecimal(value));
    }

    private List<Map<String, String>> detail(String id) {
        List<Map<String, String>> points = new ArrayList<>();
        for (List<Indicator> indicators : categories.values()) {
            for (Indicator i : indicators) {
                if (!i.id.equals(id)) continue;
                for (Map.Entry<String, String> e : i.series.entrySet()) {
                    Map<String, String> point = new LinkedHashMap<>();
                    point.put("dayId", e.getKey());
                    point.put("value", e.getValue());
                    points.add(point);
                }
            }
        }
        return points.subList(Math.max(0, points.size() - 13), points.size());
    }
}
