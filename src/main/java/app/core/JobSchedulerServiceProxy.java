package app.core;

import android.content.Context;

/** Installs JobSchedulerHook on the "jobscheduler" system service. */
public final class JobSchedulerServiceProxy extends ServiceProxy<JobSchedulerHook> {
    public JobSchedulerServiceProxy(Context context) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException on a platform without IJobScheduler$Stub, so
        // construction fails.
        super(context, "jobscheduler", Class.forName("android.app.job.IJobScheduler$Stub"), ServiceManagerProxy.getService("jobscheduler"));
    }

    @Override
    protected ServiceHook createReceiver() {
        return new JobSchedulerHook(context, this);
    }
}
