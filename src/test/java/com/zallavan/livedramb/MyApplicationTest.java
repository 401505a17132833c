package com.zallavan.livedramb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.activities.StartActivity;

import java.io.File;
import java.nio.file.Files;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ACRA is set up as the app starts, and a crash leaves a JSON report and a scheduled send, which, run as the
 * system runs it, delivers the report to the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void aCrashReportReachesTheCollector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceRun.launch(StartActivity.class);
        assertTrue(ACRA.isInitialised());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash in a job"));
        File reports = context.getDir("ACRA-approved", 0);
        assertTrue(DeviceRun.idleUntil(() -> reports.listFiles().length == 1, 5_000));
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports.listFiles()[0].toPath())));
        assertTrue(report.getString("STACK_TRACE").contains("crash in a job"));
        assertEquals(BuildConfig.VERSION_NAME, report.getString("APP_VERSION_NAME"));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(JobSenderService.class.getName(), job.getService().getClassName());
        int held = BackendServer.records("collector").size();
        Robolectric.buildService(JobSenderService.class).create().get().onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        assertTrue(DeviceRun.idleUntil(() -> BackendServer.records("collector").size() > held, 15_000));
        JSONObject delivered = new JSONObject(BackendServer.records("collector").get(held));
        assertEquals(report.getString("REPORT_ID"), delivered.getString("REPORT_ID"));
        assertTrue(delivered.getString("STACK_TRACE").contains("crash in a job"));
    }
}
