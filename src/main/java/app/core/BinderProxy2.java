package app.core;

import android.content.Context;
import android.os.IBinder;

/**
 * Supplies the same StatusBarHook construction for both the sender and the receiver.
 */
public final class BinderProxy2
	extends InterfaceResult<StatusBarHook>
{
    @Override
	public final ProxyFactory createSender() {
	  	return buildTransport();
    }
    
    @Override
	protected final HookBase2 createReceiver() {
	  	return buildTransport();
    }

	public BinderProxy2(Context context, String serviceName,
                        Class straitService, IBinder servicemanager) throws ClassNotFoundException {
		super(context, serviceName, straitService, servicemanager);
		
	}
	
	private StatusBarHook buildTransport() {
		return new StatusBarHook(context,this);
	}
    
}
