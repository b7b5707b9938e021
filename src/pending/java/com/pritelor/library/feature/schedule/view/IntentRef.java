/*
 * Adapts a bound reference to MviScheduleFragment.onIntent into a one-argument Kotlin function
 * that takes an MviScheduleIntent and returns Unit.
 */
package com.pritelor.library.feature.schedule.view;

import intent.MviScheduleIntent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class IntentRef extends FunctionReferenceImpl implements Function1 {
    @Override
    public Object invoke(Object o) {
        // The untyped entry point casts its argument, so any other type throws ClassCastException.
        invoke((MviScheduleIntent) o);
        return Unit.INSTANCE;
    }

    public final void invoke(MviScheduleIntent p0) {
        ((MviScheduleFragment) receiver).onIntent(p0);
    }

    /**
     * The given object is the fragment each call goes to.
     */
    IntentRef(Object o) {
        super(1, o, MviScheduleFragment.class, "onIntent",
                "onIntent(Lcom/pritelor/library/feature/schedule/view/intent/MviScheduleIntent;)V", 0);
    }
}
