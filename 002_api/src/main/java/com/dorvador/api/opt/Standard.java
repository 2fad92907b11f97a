/*
 * Declares the "standard" group's one operation, Test, which takes Void input and yields a String;
 * its nested Output class offers read-only Success and Info values.
 */
package com.dorvador.api.opt;

import com.dorvador.api.Operate;

import java.util.Map;

public class Standard {
    private static final String ROOT = "standard";

    public static final class Test extends MixNameOperate<Void, String> {
        Test() {
            super(ROOT);
        }

        /**
         * Output has no setters and is not the output type that Test declares.
         */
        public static final class Output {
            private boolean Success;
            private Map<String, Object> Info;

            public boolean isSuccess() {
                return Success;
            }

            public Map<String, Object> getInfo() {
                return Info;
            }
        }
    }

    public static final Operate<Void, String> Test = new Test();
}
