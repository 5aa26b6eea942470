package com.fentenix.trace.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 崩溃报告
 * </pre>
 */
public final class CrashReport {
    private final String summary;
    private final String time;
    private final String stackTrace;

    public CrashReport(String summary, String time, String stackTrace) {
        this.summary = summary;
        this.time = time;
        this.stackTrace = stackTrace;
    }

    /**
     * One JSON object a line, so reports appended to one file can be read back one by one.
     */
    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("summary", summary);
            json.put("time", time);
            // A null value would drop the key from a JSONObject, so JSONObject.NULL keeps "stack"
            // present as null.
            json.put("stack", stackTrace == null ? JSONObject.NULL : stackTrace);
        } catch (JSONException e) {
            return null;
        }
        // toString escapes newlines inside the stack trace, so the record stays on one line.
        return json.toString() + "\n";
    }
}
