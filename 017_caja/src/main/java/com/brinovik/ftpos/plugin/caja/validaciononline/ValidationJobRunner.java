/*
 * Shows a wait dialog while a validation runs as a background job, then closes it and runs
 * onSuccess on the UI thread if the validation returned true. The method returns at once because
 * setup is posted with asyncExec. The job counts down a latch when its executor finishes or
 * throws. A separate waiter thread blocks on that latch and then posts the close back to the UI
 * thread.
 */
package com.brinovik.ftpos.plugin.caja.validaciononline;

import com.brinovik.ftpos.commons.dialog.WaitDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ValidationJobRunner {

    public static void runWithWaitDialog(String title, String message, SimpleValidationExecutor executor,
            Runnable onSuccess, Shell parentShell, Object jobFamily) {
        // Shared between the job thread and the UI callback; it stays false if the executor
        // throws.
        AtomicBoolean success = new AtomicBoolean(false);
        CountDownLatch latch = new CountDownLatch(1);

        Display.getDefault().asyncExec(() -> {
            WaitDialog waitDialog = WaitDialog.show(title, message);

            Job job = CashbackJobFactory.createJob("Validaci\u00f3n", jobFamily,
                    () -> {},
                    monitor -> {
                        try {
                            boolean result = executor.execute(monitor);
                            success.set(result);
                            return result;
                        } finally {
                            // Counting down in finally releases the waiter even when the executor
                            // throws, so the wait dialog is still closed.
                            latch.countDown();
                        }
                    });

            job.schedule();

            // Background waiter
            new Thread(() -> {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Display.getDefault().asyncExec(() -> {
                    waitDialog.close();
                    if (success.get()) {
                        onSuccess.run();
                    }
                });
            }).start();
        });
    }
}
