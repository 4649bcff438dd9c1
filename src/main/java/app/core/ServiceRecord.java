/*
 * Holds the runtime state of one service instance in a host record: its info, its bindings keyed
 * by intent, and its start state. bindIntent reuses the binding whose intent filter-equals the new
 * one or creates one, while removeClient detaches a callback from all bindings and prunes bindings
 * left empty. The client queries flatten the callback lists of all bindings.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务记录类
 * 作用：记录服务运行时，所有与之交互的client实体信息
 */
final class ServiceRecord extends ComponentRecord {
    final ComponentName componentName;
    final IBinder serviceBinder;
    final IBinder processBinder;
    final ServiceInfo serviceInfo;
    final ProcessRecord process;
    final List<ServiceBinding> connections = new ArrayList<ServiceBinding>();
    /**
     * getRunningServices reports the service as started when this is zero or more.
     */
    int startId;
    long activeSince = 0L;
    long lastActivity;

    ServiceRecord(ServiceInfo info, ProcessRecord host) {
      this.serviceInfo = info;
      this.componentName = new ComponentName(info.packageName, info.name);
      this.process = host;
      // The record itself acts as the service's binder, and findServiceByToken matches it by
      // reference; processBinder is taken from the host record.
      this.serviceBinder = this;
      this.processBinder = host.binder;
    }

    final boolean hasConnections() {
      return getConnectedClients().size() > 0;
    }

    final List<ServiceCallback> getConnectedClients() {
		List<ServiceCallback> results = new ArrayList<ServiceCallback>();
		synchronized(connections) {
			for(ServiceBinding binding: connections) {
				if (binding.clients.size() > 0) {
					results.addAll(binding.clients);
				}
			}
			return results;
		}
    }

    /**
     * Returns the intent of the last binding that held the callback, or null if none did; any
     * binding with no clients is dropped, including one that was already empty.
     */
    final Intent removeClient(ServiceCallback callback) {
    	synchronized(connections) {
			Intent lastIntent = null;
			List<ServiceBinding> emptyConnections = new ArrayList<ServiceBinding>();
			for(ServiceBinding binding : connections) {
				if(binding.containsClient(callback)) {
					binding.removeClient(callback);
					lastIntent = binding.intent;
				}
				if(binding.clients.size() <= 0) {
					emptyConnections.add(binding);
				}
			}
			connections.removeAll(emptyConnections);
			return lastIntent;
    	}
    }

    final ServiceBinding findConnection(Intent intent) {
		if(intent == null) {
			return null;
		}
		synchronized(connections) {
			for(ServiceBinding binding : connections) {
				// filterEquals compares action, data, type, component and categories but not
				// extras, so intents that differ only in extras share one binding.
				if((binding.intent != null) && binding.intent.filterEquals(intent)) {
					return binding;
				}
			}
			return null;
    	}
    }

    /**
     * 采用intent形式绑定服务
     */
    final synchronized ServiceBinding bindIntent(Intent intent, ServiceCallback callback) {
    	// Binds run one at a time, so two concurrent binds with equal intents share one binding.
    	ServiceBinding binding = findConnection(intent);
		if(binding == null) {
			binding = new ServiceBinding();
			binding.intent = intent;
			// A new binding is stored even when the callback is null or its binder is dead; it
			// stays empty until a client is added or removeClient prunes it.
			if(callback != null && callback.asBinder().isBinderAlive()) {
				binding.addClient(callback);
			}

			/* 将Intent对应的bindding信息作为一个全新的绑定信息进行管理 */
			synchronized (connections) {
				connections.add(binding);
			}
		} else {
			if(callback != null && callback.asBinder().isBinderAlive()) {
				binding.addClient(callback);
			}
		}
		return binding;
    }
}
