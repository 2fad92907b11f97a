package com.dorvador.api;

import java.lang.reflect.Type;

/**
 * 操作抽象
 **/
public interface Operate<Input, Output> {

    /**
     * The input type of this operate
     */
    Type inputType();

    /**
     * The Output type that deserialize produces.
     */
    Type outputType();
    /**
     * The name of this operate
     */
    String name();

    /**
     * Serialize the input into a string.
     */
    String serialize(Input input);

    /**
     * Converts a raw result object of any type into Output.
     */
    Output deserialize(Object o);
}
