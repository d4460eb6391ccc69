/*
 * Exams of the stand-in OA server (seeded from exams.json): the papers sent to users, their single,
 * multiple and true/false questions, and each user's answer sheet. startExamination records one
 * question's options at a time; status "02" ends the exam and scores it against the right answers.
 */
package oaserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Exams {

    public static class Option {
        public String id, optionName;
    }

    public static class Question {
        /** rightSelectId: the right options' ids, comma-joined */
        public String id, questionName, questionType, rightSelectId;
        public int score;
        public List<Option> optionList;
    }

    public static class Paper {
        /** start, end: "yyyy-MM-dd HH:mm"; testTime in minutes */
        public String id, testName, testType, testMemo, testTime, testScore, all, start, end;
        public boolean cancelled;
        public List<String> receivers;
        public List<Question> questions;
    }

    /** One user's answers to one paper: status 00 not started, 01 answering, 02 handed in. */
    public static class Sheet {
        public String userId, paperId, status = "00";
        public Map<String, String> answers = new LinkedHashMap<>();
        public Integer score;
    }

    static class Data {
        List<Paper> papers;
        List<Sheet> sheets;
    }

    public final Map<String, Paper> papers = new LinkedHashMap<>();
    private final Map<String, Sheet> sheets = new ConcurrentHashMap<>();

    Exams(OaServer server) {
        Data data = Seed.load("exams.json", Data.class);
        for (Paper p : data.papers) papers.put(p.id, p);
        for (Sheet s : data.sheets) {
            sheets.put(s.userId + "/" + s.paperId, s);
            if ("02".equals(s.status)) s.score = score(papers.get(s.paperId), s);
        }
        server.route("/examination/getTestPaperList", this::list);
        server.route("/examination/getTestPaperInfo", this::info);
        server.route("/examination/startExamination", this::answer);
        server.route("/examination/startExaminationAgain", this::again);
    }

    public Sheet sheet(String userId, String paperId) {
        return sheets.computeIfAbsent(userId + "/" + paperId, k -> {
            Sheet s = new Sheet();
            s.userId = userId;
            s.paperId = paperId;
            return s;
        });
    }

    /** The state the user sees: past the paper's end one never started is 03, one not handed in 04. */
    String status(Paper p, Sheet s) {
        if ("02".equals(s.status) || System.currentTimeMillis() <= millis(p.end)) return s.status;
        return "00".equals(s.status) ? "03" : "04";
    }

    private Response list(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Paper p : papers.values()) {
            if (!p.receivers.contains(r.userId)) continue;
            Sheet s = sheet(r.userId, p.id);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", p.id);
            item.put("testName", p.testName);
            item.put("testType", p.testType);
            item.put("testMemo", p.testMemo);
            item.put("testNumber", String.valueOf(p.questions.size()));
            item.put("receiverId", r.userId);
            item.put("testTime", p.testTime);
            item.put("testScore", p.testScore);
            item.put("testStartTime", String.valueOf(millis(p.start)));
            item.put("testEndTime", millis(p.end));
            item.put("status", status(p, s));
            item.put("all", p.all);
            item.put("personStore", s.score == null ? null : String.valueOf(s.score));
            list.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("list", list);
        return Response.json(answer);
    }

    /** The paper with the user's answers; the right answers only once the user's exam is over. */
    private Response info(Request r) {
        Paper p = papers.get(r.param("paperId"));
        if (p == null) return null;
        Sheet s = sheet(r.userId, p.id);
        boolean over = !status(p, s).matches("0[01]");
        List<Map<String, Object>> questions = new ArrayList<>();
        for (Question q : p.questions) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", q.id);
            item.put("questionNo", String.format("%03d", questions.size() + 1));
            item.put("questionName", q.questionName);
            item.put("questionType", q.questionType);
            item.put("selectedId", s.answers.get(q.id));
            item.put("rightSelectId", over ? q.rightSelectId : null);
            item.put("optionList", q.optionList);
            questions.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("questionList", questions);
        answer.put("time", p.testTime);
        answer.put("systime", System.currentTimeMillis());
        return Response.json(answer);
    }

    private Response answer(Request r) {
        Paper p = papers.get(r.param("paperId"));
        if (p == null) return null;
        if (p.cancelled) return result("testPaperHascancel");
        Sheet s = sheet(r.userId, p.id);
        String question = r.param("questionId", "");
        if (!question.isEmpty()) s.answers.put(question, r.param("optionIds", ""));
        if ("02".equals(r.param("status"))) {
            s.status = "02";
            s.score = score(p, s);
        } else {
            s.status = "01";
        }
        return result("提交成功");
    }

    /** Answering again: the sheet is emptied and the exam is under way. */
    private Response again(Request r) {
        Paper p = papers.get(r.param("paperId"));
        if (p == null) return null;
        Sheet s = sheet(r.userId, p.id);
        s.answers.clear();
        s.score = null;
        s.status = "01";
        return result("提交成功");
    }

    /** A question scores when the options given are exactly its right ones. */
    static int score(Paper p, Sheet s) {
        int score = 0;
        for (Question q : p.questions) {
            String given = s.answers.get(q.id);
            if (given != null && new HashSet<>(Arrays.asList(given.split(",")))
                    .equals(new HashSet<>(Arrays.asList(q.rightSelectId.split(","))))) score += q.score;
        }
        return score;
    }

    private static Response result(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("msg", msg);
        return Response.json(answer);
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("exam time " + time, e);
        }
    }
}
