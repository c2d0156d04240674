package com.amazon.avod.events.proxy;

import android.os.Handler;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Wrapper around a single invocation that might occur in a proxy callback
 * <p>
 * Includes the {@link Method} that was called and its {@code Object[]} args.
 */
@ThreadSafe
public class EventInvocation {
    private final Method mMethod;
    private final Object[] mArgs;

    /**
     * @param method the {@link Method} that was called
     * @param args arguments passed into the method call in order listed
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "EI_EXPOSE_REP", justification = "We are consciously passing in a mutable array "
            + "because enforcing immutability would require copying the whole array at least once, "
            + "a performance burden we wish to avoid")
    public EventInvocation(final Method method, final Object[] args) {
        mMethod = Preconditions.checkNotNull(method);
        // args is kept by reference, so later changes to the caller's array are seen when the call
        // runs. Proxies pass null for no-argument methods, which Method.invoke accepts.
        mArgs = args;
    }

    /**
     * Invokes this method on the {@code target}, optionally with the Handler responsible for dispatching events if
     * this class should handle its own threading/dispatching
     *
     * @param target object on which to execute the method invocation
     * @param handler the Handler to use for dispatching, if this class does dispatching; will be null if dispatching
     * is performed by another class
     */
    public void invoke(final Object target, final Handler handler) {
        // With a handler, the call runs later on the handler's thread and this returns at once.
        // Any exception is then thrown on that thread, not here.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doInvoke(target);
                }
            });
        } else {
            doInvoke(target);
        }
    }

    private void doInvoke(final Object target) {
        try {
            // Every reflection failure is logged and rethrown unchecked. For
            // InvocationTargetException, the listener's own exception is unwrapped before logging
            // and wrapping.
            mMethod.invoke(target, mArgs);
        } catch (IllegalAccessException e) {
            DLog.exception(e);
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            DLog.exception(e);
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            DLog.exception(e.getCause());
            throw new RuntimeException(e.getCause());
        }
    }

}
