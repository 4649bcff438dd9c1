/*
 * Tracks one binding of a service: its intent, binder, bound and started flags, and the callbacks
 * of the clients attached to it. Clients are compared by binder identity; addClient skips a client
 * already listed and links a death recipient that removes the client when its process dies.
 */
package app.core;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 服务交互记录类
 * 作用：记录服务运行时，所有与之交互的client实体信息
 */
final class ServiceBinding {
	/**
	 * Every method here locks this list's own monitor; containsClient is reentered from addClient
	 * under that same lock.
	 */
	final List<ServiceCallback> clients = new ArrayList<ServiceCallback>();
	boolean bound = false;
    Intent intent;
    IBinder binder;
    boolean started = false;

    final boolean containsClient(ServiceCallback callback) {
	    synchronized (clients) {
	    	for (ServiceCallback client : clients) {
	    		if (client != null && callback != null 
	    				&& client.asBinder() == callback.asBinder()) {
	    			return true;
	    		}
	    	}
	    }
	    return false;
    }
    
    /**
     * Returns a copy so callers can iterate without holding the lock.
     */
    public final List<ServiceCallback> getClients() {
    	synchronized (clients) {
    		return new ArrayList<ServiceCallback>(clients);
    	}
    }

    final void addClient(ServiceCallback client) {
		synchronized (clients) {
			if (!containsClient(client)) {
				clients.add(client);
				try {
					client.asBinder().linkToDeath(new ClientDeathRecipient(this, client), 0);
				} catch (RemoteException ignored) { }
			}
		}
    }
    
    final void removeClient(ServiceCallback client) {
    	synchronized (clients) {
    		for (Iterator<ServiceCallback> it = clients.iterator(); it.hasNext();) {
	    		ServiceCallback value = it.next();
	    		// Removes every entry whose binder matches, not only the first.
	    		if (value != null && client != null && value.asBinder() == client.asBinder()) {
	    			it.remove();
	    		}
    		}
    	}
    }
    
    static final class ClientDeathRecipient implements IBinder.DeathRecipient {
    	private final ServiceBinding owner;
        private final ServiceCallback client;

        private ClientDeathRecipient(ServiceBinding owner, ServiceCallback client) {
			this.owner = owner;
			this.client = client;
		}
        
		@Override
		public final void binderDied() {
			// Runs when the client's process dies: drops the client from its binding, then unlinks
			// this recipient, which has no further use.
			owner.removeClient(this.client);
			this.client.asBinder().unlinkToDeath(this, 0);
		} 
    }
}
