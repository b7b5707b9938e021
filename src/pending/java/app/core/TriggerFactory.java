/*
 * Static factory for two builders that construct o_2 instances. The count builder passes its
 * count, fixed at 1 by createCountBuilder, plus value 1; the other passes 9 and a settable value
 * defaulting to 1. Both pass null last.
 */
package app.core;

import com.urbanairship.automation.o_2;

public class TriggerFactory {

    public static CountTriggerBuilder createCountBuilder() {
        return new CountTriggerBuilder(1);
    }

    public static TriggerBuilder createBuilder() {
        return new TriggerBuilder();
    }

    public static class CountTriggerBuilder {
        private final int count;
        private double value = 1;


        private CountTriggerBuilder(int count) {
            this.count = count;
        }


        public o_2 build() {
            return new o_2(count, value, null);
        }

    }

    public static class TriggerBuilder {
        private double value = 1;


        public o_2 build() {
            return new o_2(9, value, null);
        }

        /**
         * Returns this so calls chain: createBuilder().setValue(3).build() yields new o_2(9, 3.0,
         * null).
         */
        public TriggerBuilder setValue(double value) {
            this.value = value;
            return this;
        }

        /**
         * Private, so instances come only from createBuilder.
         */
        private TriggerBuilder() {
        }

    }

}
