package app.core;

import android.content.Context;
import android.os.IBinder;

/**
 * Supplies the same StatusBarHook construction for both the sender and the receiver.
 */
public final class StatusBarServiceProxy
	extends ServiceProxy<StatusBarHook>
{
    @Override
	public final ProxyFactory createSender() {
	  	// Each call returns a new StatusBarHook, so the proxy factory and the handler table are
	  	// separate instances of the same class.
	  	return newHook();
    }
    
    @Override
	protected final ServiceHook createReceiver() {
	  	return newHook();
    }

	/**
	 * The caller supplies the stub class and binder; installAll passes the "statusbar" binder.
	 */
	public StatusBarServiceProxy(Context context, String serviceName,
                        Class straitService, IBinder servicemanager) throws ClassNotFoundException {
		super(context, serviceName, straitService, servicemanager);
		
	}
	
	private StatusBarHook newHook() {
		return new StatusBarHook(context,this);
	}
    
}
