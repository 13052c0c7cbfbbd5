// Stand-in for the ad SDK's event report: logged, not sent.
package com.fyber.b.a;

import com.fyber.utils.FyberLogger;

import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    private final String report;

    private b(String report) {
        this.report = report;
    }

    // sends the report: here it is logged
    public void b() {
        FyberLogger.d("Report", report);
    }

    public static class a {
        private final com.fyber.ads.a.a kind;
        private final Map<String, String> fields = new LinkedHashMap<>();

        public a(com.fyber.ads.a.a kind) {
            this.kind = kind;
        }

        public a a(Map<String, String> fields) {
            this.fields.putAll(fields);
            return this;
        }

        public b a(com.fyber.ads.banners.a.b config) {
            return new b(kind + " " + fields + " for " + config);
        }
    }
}
