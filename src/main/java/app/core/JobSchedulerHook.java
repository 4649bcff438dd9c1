/*
 * Sends job-scheduler calls to JobSchedulerNative instead of the original service when
 * PatchLoader.isEnabled holds for the hook's packageName. Each handler checks that gate, pulls the
 * argument it needs, asks ActivityThreadHelper for the package to act under, and calls the
 * matching method on jobsn.service. If the gate is off or the argument is missing, it falls back
 * to super.invoke. Handlers are registered only on Lollipop and later, and scheduleAsPackage keeps
 * the plain MethodHook behaviour.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;

public final class JobSchedulerHook extends ServiceHook<JobSchedulerServiceProxy> {
    public JobSchedulerHook(Context context, JobSchedulerServiceProxy serviceProxy) {
        super(context, serviceProxy);
    }

    @Override
    public final void registerHooks() {
        // Below Lollipop no job-scheduler handler is added, and only the base registration runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hooks.put("schedule", new ScheduleHook(context));
            hooks.put("scheduleAsPackage", new ScheduleAsPackageHook(context));
            hooks.put("cancel", new CancelHook(context));
            hooks.put("cancelAll", new CancelAllHook(context));
            hooks.put("getPendingJob", new GetPendingJobHook(context));
            hooks.put("enqueue", new EnqueueHook(context));
            // Q and later use a hook that converts the pending-jobs result through
            // ParceledListHelper. P and earlier hand the raw result back.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                hooks.put("getAllPendingJobs", new GetAllPendingJobsHook(context));
            } else {
                hooks.put("getAllPendingJobs", new GetAllPendingJobsLegacyHook(context));
            }
        }
        super.registerHooks();
    }

    /**
     * Overrides nothing, so scheduleAsPackage runs through MethodHook's own invoke unchanged.
     */
    static final class ScheduleAsPackageHook extends MethodHook {
        public ScheduleAsPackageHook(Context context) {
            super(context);
        }
    }

    static final class ScheduleHook extends MethodHook {
        public ScheduleHook(Context context) {
            super(context);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The gate reads the hook's packageName field. The local packageName declared inside
            // the block shadows it, so the gate and the scheduled package can differ.
            if (PatchLoader.isEnabled(packageName)) {
                JobInfo job = getArg(method, args, JobInfo.class);
                if (job != null) {
                    // The job is scheduled under the package reported by ActivityThreadHelper,
                    // not the hook's own packageName.
                    String packageName = ActivityThreadHelper.getPackageName();
                    JobSchedulerNative jobsn = JobSchedulerNative.from(PackageGuard.getInstance());
                    // An unavailable native service throws instead of falling back, so a call that
                    // passed the gate is never forwarded to the original service.
                    if (!jobsn.isAvailable()) {
                        throw new RuntimeException("IJobSchedulerNative.schedule");
                    }
                    // The value returned by the native schedule becomes the call's result, and
                    // true is returned without calling super.invoke.
                    setResult(jobsn.service.schedule(packageName, job));
                    return true;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    static final class CancelHook extends MethodHook {
        public CancelHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (PatchLoader.isEnabled(packageName)) {
                // The job id is fetched as an int argument. A null from getArg means no such
                // argument was found, and the call is forwarded.
                Integer jobId = getArg(method, args, Integer.TYPE);
                if (jobId != null) {
                    String packageName = ActivityThreadHelper.getPackageName();
                    JobSchedulerNative jobsn = JobSchedulerNative.from(PackageGuard.getInstance());
                    if (!jobsn.isAvailable()) {
                        throw new RuntimeException("IJobSchedulerNative.cancel");
                    }
                    // cancel sets no result before returning true; only the native cancel is
                    // performed.
                    jobsn.service.cancel(packageName, jobId);
                    return true;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    static final class CancelAllHook extends MethodHook {
        public CancelAllHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // cancelAll needs no argument, so once the gate passes, the call always goes to the
            // native service.
            if (PatchLoader.isEnabled(packageName)) {
                String packageName = ActivityThreadHelper.getPackageName();
                JobSchedulerNative jobsn = JobSchedulerNative.from(PackageGuard.getInstance());
                if (!jobsn.isAvailable()) {
                    throw new RuntimeException("IJobSchedulerNative.cancelAll");
                }
                jobsn.service.cancelAll(packageName);
                return true;
            }
            return super.invoke(proxy, method, args);
        }
    }

    static final class GetPendingJobHook extends MethodHook {
        public GetPendingJobHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (PatchLoader.isEnabled(packageName)) {
                Integer jobId = getArg(method, args, Integer.TYPE);
                if (jobId != null) {
                    String packageName = ActivityThreadHelper.getPackageName();
                    JobSchedulerNative jobsn = JobSchedulerNative.from(PackageGuard.getInstance());
                    // The boxed id is unboxed into jobId0 before the availability check, so the
                    // native call receives a primitive int.
                    int jobId0 = jobId;
                    if (!jobsn.isAvailable()) {
                        throw new RuntimeException("IJobSchedulerNative.getPendingJob");
                    }
                    setResult(jobsn.service.getPendingJob(packageName, jobId0));
                    return true;
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class EnqueueHook extends MethodHook {
        private EnqueueHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Below Oreo, enqueue is always forwarded unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (PatchLoader.isEnabled(packageName)) {
                    JobInfo job = getArg(method, args, JobInfo.class);
                    // The Bundle is built even when job turns out to be null; it is used only on
                    // the schedule path below.
                    Bundle pendingJobData = new Bundle();
                    JobWorkItem work = getArg(method, args, JobWorkItem.class);
                    if (work != null) {
                        // The JobWorkItem, when present, travels inside the Bundle under this key.
                        // Without one, the Bundle stays empty but is still passed.
                        pendingJobData.putParcelable("com.game.trmoney.EXTRA_DATA", work);
                    }
                    // A missing JobInfo sends the call to super.invoke even if a work item was
                    // found.
                    if (job != null) {
                        String packageName = ActivityThreadHelper.getPackageName();
                        JobSchedulerNative jobsn = JobSchedulerNative.from(PackageGuard.getInstance());
                        if (!jobsn.isAvailable()) {
                            throw new RuntimeException("IJobSchedulerNative.schedule");
                        }
                        // Uses the three-argument schedule that takes the extra Bundle, unlike
                        // ScheduleHook's two-argument call.
                        setResult(jobsn.service.schedule(packageName, job, pendingJobData));
                        return true;
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    static final class GetAllPendingJobsHook extends MethodHook {
        public GetAllPendingJobsHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (PatchLoader.isEnabled(packageName)) {
                String packageName = ActivityThreadHelper.getPackageName();
                JobSchedulerNative jobsn = JobSchedulerNative.from(PackageGuard.getInstance());
                // Calls getAllPendingJobs on the JobSchedulerNative object itself, without the
                // isAvailable check the other handlers make.
                Object localResult = jobsn.getAllPendingJobs(packageName);
                // The native result is passed through ParceledListHelper.convert before it is
                // returned.
                setResult(ParceledListHelper.convert(localResult));
                return true;
            }
            return super.invoke(proxy, method, args);
        }
    }

    final static class GetAllPendingJobsLegacyHook extends MethodHook {
        public GetAllPendingJobsLegacyHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (PatchLoader.isEnabled(packageName)) {
                String packageName = ActivityThreadHelper.getPackageName();
                JobSchedulerNative nativeJobSchedulerService = JobSchedulerNative.from(PackageGuard.getInstance());
                // Same lookup as the Q handler, but the native result is set as the result
                // unconverted.
                Object result = nativeJobSchedulerService.getAllPendingJobs(packageName);
                setResult(result);
                return true;
            }
            return super.invoke(proxy, method, args);
        }
    }
}
