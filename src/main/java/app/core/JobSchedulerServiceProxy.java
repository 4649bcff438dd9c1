package app.core;

import android.content.Context;

/** Installs JobSchedulerHook on the "jobscheduler" system service. */
public final class JobSchedulerServiceProxy extends InterfaceResult<JobSchedulerHook> {
    public JobSchedulerServiceProxy(Context context) throws ClassNotFoundException {
        super(context, "jobscheduler", Class.forName("android.app.job.IJobScheduler$Stub"), ServiceManagerProxy.getService("jobscheduler"));
    }

    @Override
    protected HookBase2 createReceiver() {
        return new JobSchedulerHook(context, this);
    }
}
