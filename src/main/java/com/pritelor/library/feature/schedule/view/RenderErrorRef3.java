/*
 * Adapts a bound ScheduleFragment.renderError reference into a Function1 that returns Unit.
 */
package com.pritelor.library.feature.schedule.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class RenderErrorRef3 extends FunctionReferenceImpl implements Function1 {
    @Override
    public Object invoke(Object o) {
        // The generic entry point casts, so a wrong argument type throws ClassCastException.
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Throwable e) {
        ((ScheduleFragment) receiver).renderError(e);
    }

    /**
     * Stores the receiver used by every invoke.
     */
    RenderErrorRef3(Object o) {
        super(1, o, ScheduleFragment.class, "renderError", "renderError(Ljava/lang/Throwable;)V", 0);
    }
}
