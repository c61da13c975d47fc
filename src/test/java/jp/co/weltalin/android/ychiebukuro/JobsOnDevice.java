/*
 * Shadows the platform job scheduler so that queued work and job runs happen under the test's
 * control. enqueue stores each work item in a static map by job id before scheduling the job,
 * which then stays pending until a test calls run. run takes the job's work out of the map,
 * cancels the job and builds its service, together with the app service it binds for a
 * job-dispatcher job. It then starts the job through the service's binder with a Host callback,
 * waits until the job reports done and lets the app settle. reset empties the shared work and
 * JobIntentService's per-class enqueuers between tests.
 */
package jp.co.weltalin.android.ychiebukuro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The device's job scheduler. Robolectric's keeps jobs but drops the work queued with enqueue and
 * never runs a job: this one keeps the work with its job (robolectric.properties names this
 * shadow), and run() starts a pending job as the system does when it is due: it creates the job's
 * service, calls startJob over the service's binder, hands it the queued work and waits until the
 * job is done. A job-dispatcher job (JobDispatcherService) gets the app's JobService it binds.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobsOnDevice extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Job id to its queued work in the order enqueued; every access synchronizes on the map
     * itself.
     */
    private static final Map<Integer, Deque<JobWorkItem>> work = new HashMap<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            // A second enqueue for the same id appends, e.g. two items give a deque of two, which
            // run() hands out oldest first.
            work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
        }
        // Robolectric's schedule keeps the job pending; nothing runs it from here.
        return schedule(job);
    }

    /** Forgets the last test's work; Robolectric calls no resetter of a shadow named in robolectric.properties: call it from @Before. */
    @Resetter
    public static void reset() {
        synchronized (work) {
            work.clear();
        }
        // JobIntentService keeps, per service, the scheduler of the first application it saw: each test's is new
        try {
            // sClassWorkEnqueuer is JobIntentService's static map; clearing it makes the next
            // enqueue create an enqueuer for the current application.
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JobScheduler scheduler() {
        return (JobScheduler) AppRun.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The service a job runs: the app's JobService for a job-dispatcher job, else the job's own. */
    public static String serviceOf(JobInfo job) {
        // Jobs scheduled through the job dispatcher name the app's service in this extra;
        // otherwise the job's own component is the service.
        String dispatched = job.getExtras().getString("com.firebase.jobdispatcher.service");
        return dispatched != null ? dispatched : job.getService().getClassName();
    }

    /** The pending jobs that run this service. */
    public static List<JobInfo> pending(Class<? extends Service> service) {
        List<JobInfo> found = new ArrayList<>();
        for (JobInfo job : scheduler().getAllPendingJobs()) {
            // Matched by fully qualified class name.
            if (serviceOf(job).equals(service.getName())) {
                found.add(job);
            }
        }
        return found;
    }

    /** The work queued for the pending jobs of this service, oldest first. */
    public static List<Intent> work(Class<? extends Service> service) {
        List<Intent> found = new ArrayList<>();
        synchronized (work) {
            for (JobInfo job : pending(service)) {
                // A job with no queued work adds nothing; holding the lock keeps an enqueue from
                // changing a deque during the loop.
                for (JobWorkItem item : work.getOrDefault(job.getId(), new ArrayDeque<>())) {
                    found.add(item.getIntent());
                }
            }
        }
        return found;
    }

    /** Runs the pending jobs of this service, each as the system does when it is due. */
    public static void run(Class<? extends Service> service) {
        // The pending list is taken once before the first run, and run cancels each job, so jobs
        // scheduled while these run wait for a later call.
        for (JobInfo job : pending(service)) {
            run(job);
        }
    }

    @SuppressWarnings("unchecked")
    public static void run(JobInfo job) {
        Deque<JobWorkItem> items;
        synchronized (work) {
            // The work is removed before the run, so running the same job id again gets an empty
            // queue unless new work was enqueued.
            items = work.remove(job.getId());
        }
        // a job that is not periodic leaves the queue when it starts
        scheduler().cancel(job.getId());
        // A job with no work still runs, with a Host whose first dequeueWork returns null.
        Host host = new Host(items == null ? new ArrayDeque<>() : items);
        try {
            String dispatched = job.getExtras().getString("com.firebase.jobdispatcher.service");
            if (dispatched != null) {
                // what JobDispatcherService binds: the app's JobService, created by the system
                Intent bind = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setClassName(AppRun.app(), dispatched);
                // The dispatched service is created and its binder registered for the bind intent,
                // so when JobDispatcherService binds that intent it reaches this instance.
                Service target = Robolectric.buildService((Class<? extends Service>) Class.forName(dispatched), bind).create().get();
                shadowOf(AppRun.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName(AppRun.app(), dispatched), target.onBind(bind));
            }
            Intent start = new Intent().setComponent(job.getService());
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName()), start)
                    .create().get();
            // The Host goes in as the callback the service reports through, along with the job's
            // id and both of its extras.
            JobParameters params = new JobParameters(host, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null);
            // startJob goes through the service's binder, so the service's own start path runs as
            // it does when the system starts it.
            IJobService.Stub.asInterface(service.onBind(start)).startJob(params);
            // Done when the Host heard jobFinished, ran out of work or had the start acknowledged
            // as not ongoing, or, for a JobService, when Robolectric saw it finish; after ten
            // seconds the wait gives up, and settle then lets posted results reach the app.
            AppRun.await(() -> host.done || (service instanceof JobService && shadowOf((JobService) service).getIsJobFinished()));
            AppRun.settle();
        } catch (ReflectiveOperationException | RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's side of a running job: it hands out the queued work and hears when the job is done. */
    private static final class Host extends IJobCallback.Stub {
        private final Deque<JobWorkItem> items;
        /**
         * Volatile because the service may set it off the test thread while await polls it.
         */
        volatile boolean done;

        Host(Deque<JobWorkItem> items) {
            this.items = items;
        }

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            synchronized (items) {
                // Each call pops the oldest item, and the first null marks the job done: two items
                // give item, item, then null and done.
                JobWorkItem item = items.poll();
                done = item == null;
                return item;
            }
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            // Always acknowledges; completed work is not tracked.
            return true;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {
            done = true;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
            // A start acknowledged as not ongoing means the service finished inside onStartJob; an
            // ongoing one leaves done as it was.
            done |= !ongoing;
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
        }

        @Override
        public void setNotification(int jobId, int id, Notification notification, int policy) {
        }
    }
}
