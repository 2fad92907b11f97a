/*
 * Unchecked exception with a fixed message; it keeps the inspection result map for getInfo.
 */
package com.dorvador.api.custom;

import java.util.Map;

public class InspectException extends RuntimeException {
    private Map<?, ?> info;
    public InspectException(Map<?,?> info){
        super("File inspect failed, detail see getInfo");
        this.info = info;
    }
    public Map<?, ?> getInfo(){
        return info;
    }
}
