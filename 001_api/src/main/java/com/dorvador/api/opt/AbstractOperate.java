/*
 * Records an operation's name and its input and output types, read from the concrete class's
 * generic arguments at construction.
 */
package com.dorvador.api.opt;

import com.dorvador.api.Operate;
import com.dorvador.api.util.Types;

import java.lang.reflect.Type;

public abstract class AbstractOperate<I, O> implements Operate<I, O> {
    private Type ic;
    private Type oc;
    private final String name;

    protected AbstractOperate(String name) {
        find();
        this.name = name;
    }

    /**
     * Example: OriginOperate extends AbstractOperate<String, String>, giving String and String. A
     * subclass of OriginOperate sees a non-generic superclass, so both types stay null, as they do
     * whenever the count is not two.
     */
    private void find() {
        Type[] ts = Types.findPzdType(getClass());
        if (ts != null && ts.length == 2) {
            ic = ts[0];
            oc = ts[1];
        }
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Type inputType() {
        return ic;
    }

    @Override
    public Type outputType() {
        return oc;
    }
}
