package app.core;

import android.app.job.JobInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.PluginServiceRegistry;

import java.util.List;

/**
 * Client of the host's plugin job scheduler ("job_scheduler"), which keeps the jobs of plugin
 * packages. Unavailable while the host serves no such binder.
 */
public final class JobSchedulerNative {
    public static final String DESCRIPTOR = "app.core.JobSchedulerNative";

    public interface Service extends IInterface {
        int schedule(String packageName, JobInfo job) throws RemoteException;

        int schedule(String packageName, JobInfo job, Bundle data) throws RemoteException;

        void cancel(String packageName, int jobId) throws RemoteException;

        void cancelAll(String packageName) throws RemoteException;

        JobInfo getPendingJob(String packageName, int jobId) throws RemoteException;

        List<JobInfo> getAllPendingJobs(String packageName) throws RemoteException;
    }

    public final Service service;

    private JobSchedulerNative(Service service) {
        this.service = service;
    }

    public static JobSchedulerNative from(PackageGuard guard) throws RemoteException {
        PluginManagerService host = PluginServiceRegistry.get(PluginServiceRegistry.PLUGIN_SERVICE);
        // Any missing step leaves service null instead of throwing. Check isAvailable before
        // calling through service.
        IBinder binder = host == null ? null : host.getServiceBinder("job_scheduler");
        // Only a binder in this process resolves to a Service. A remote binder also leaves service
        // null.
        IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return new JobSchedulerNative(local instanceof Service ? (Service) local : null);
    }

    public boolean isAvailable() {
        // isBinderAlive on a local binder always returns true, so in practice this is true
        // whenever service is set.
        return service != null && service.asBinder().isBinderAlive();
    }

    public Object getAllPendingJobs(String packageName) throws RemoteException {
        // Throws NullPointerException when service is null.
        return service.getAllPendingJobs(packageName);
    }
}
