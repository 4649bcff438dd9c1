/*
 * Wraps an IBinder as the platform's IAccountAuthenticator interface through reflection and
 * forwards addAccount, hasFeatures and asBinder calls to it. The constructor resolves the Stub
 * class and calls its static asInterface on the binder. Both results stay in final fields that
 * every method reads. Each forwarding method does nothing when the interface object is null;
 * asBinder returns null in that case. Reflective failures are rethrown as RuntimeException, with
 * InvocationTargetException unwrapped so the cause is what the invoked method threw.
 */
package app.core;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;

public final class AccountAuthenticatorProxy implements IInterface {

    /**
     * Class on which ReflectInvoker resolves each forwarded method name, for both the static
     * asInterface call and the instance calls.
     */
    public final Class authenticatorStubClass;
    /**
     * Result of Stub.asInterface, which can be null; each method checks it before forwarding.
     */
    public final IInterface service;

    /**
     * Reflective lookup errors are declared rather than caught, so a failed lookup aborts
     * construction instead of leaving a proxy with unset fields.
     */
    public AccountAuthenticatorProxy(IBinder iBinder)
            throws
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            ClassNotFoundException {
        authenticatorStubClass = ReflectResolver.findClass("android.accounts.IAccountAuthenticator$Stub");
        service = (IInterface) ReflectInvoker.invokeStatic(authenticatorStubClass, "asInterface", new Object[]{iBinder});
    }

    public final void addAccount(IBinder response, String accountType, String[] requiredFeatures, Bundle options) throws RemoteException {
        if (service == null) {
            return;
        }
        try {
            // accountType is passed for both the account type and the auth token type
            ReflectInvoker.invoke(authenticatorStubClass, service, "addAccount", new Object[]{response, accountType, accountType, requiredFeatures, options});
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the exception raised inside addAccount
            // itself as the cause.
            Throwable originalException = e.getTargetException();
            throw new RuntimeException(originalException);
        } catch (Exception e) {
            // Lookup or access failures have no inner target exception and are wrapped as they
            // are.
            throw new RuntimeException(e);
        }
    }

    public final void hasFeatures(IBinder response, Account account, String[] features)
            throws RemoteException {
        if (service != null) {
            try {
                ReflectInvoker.invoke(authenticatorStubClass, service, "hasFeatures", new Object[]{response, account, features});
            } catch (InvocationTargetException e) {
                Throwable originalException = e.getTargetException();
                throw new RuntimeException(originalException);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public final IBinder asBinder() {
        // Stays null when service is null, so asBinder then returns null instead of throwing.
        IBinder b = null;
        if (service != null) {
            try {
                b = (IBinder) ReflectInvoker.invoke(authenticatorStubClass, service, "asBinder", new Object[0]);
            } catch (InvocationTargetException e) {
                Throwable originalException = e.getTargetException();
                throw new RuntimeException(originalException);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return b;
    }

}
