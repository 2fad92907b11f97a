/*
 * Passes string input through unchanged and turns any result into a string, leaving null as null.
 */
package com.dorvador.api.opt;

import com.dorvador.api.util.Types;

public class OriginOperate extends AbstractOperate<String, String> {
    public OriginOperate(String name) {
        super(name);
    }

    @Override
    public String serialize(String input) {
        return input;
    }

    @Override
    public String deserialize(Object o) {
        return Types.toString(o);
    }
}
