// Stand-in for the maker's framework class com.ei.utils.acra.LogcrashSenderFactory.
package com.ei.utils.acra;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ei.EIApplication;

import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Gives ACRA a sender that posts each crash report, as JSON with the application's logcrash name
 * and user name, to the application's logcrash URL through its OkHttp client.
 */
public class LogcrashSenderFactory implements ReportSenderFactory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        return new ReportSender() {
            @Override
            public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {
                EIApplication application = EIApplication.getApplication();
                try {
                    JSONObject body = new JSONObject()
                            .put("application", application.getLogcrashAppName())
                            .put("username", application.getLogcrashUsername())
                            .put("report", new JSONObject(report.toJSON()));
                    Request request = new Request.Builder()
                            .url(application.getLogcrashURL())
                            .post(RequestBody.create(body.toString(), JSON))
                            .build();
                    try (Response response = application.getOkHttpClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new ReportSenderException("Logcrash answered HTTP " + response.code());
                        }
                    }
                } catch (IOException | JSONException e) {
                    throw new ReportSenderException("Crash report not sent", e);
                }
            }
        };
    }
}
