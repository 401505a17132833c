package com.zallavan.livedramb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.zallavan.livedramb.activities.StartActivity;

import java.io.File;
import java.nio.file.Files;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: ACRA is set up as the app starts, and a crash leaves a JSON report and a scheduled send to the collector
 * (the collector is HTTPS, which the back-end stand-in does not serve, so the delivery itself is not shown).
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void aCrashLeavesAReportToSend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceRun.launch(StartActivity.class);
        assertTrue(ACRA.isInitialised());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash in a job"));
        File reports = context.getDir("ACRA-approved", 0);
        assertTrue(DeviceRun.idleUntil(() -> reports.listFiles().length == 1, 5_000));
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports.listFiles()[0].toPath())));
        assertTrue(report.getString("STACK_TRACE").contains("crash in a job"));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(JobSenderService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }
}
