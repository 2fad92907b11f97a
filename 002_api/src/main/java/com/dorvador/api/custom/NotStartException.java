/*
 * Checked exception with a fixed message asking for start to be called first.
 */
package com.dorvador.api.custom;

public class NotStartException extends Exception {
    public NotStartException() {
        super("Need call start once");
    }
}
