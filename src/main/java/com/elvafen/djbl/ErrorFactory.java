/*
 * Builds the Retrofit implementation of ErrorService from the retrofit instance inherited from
 * BasicFactory.
 */
package com.elvafen.djbl;

public class ErrorFactory extends BasicFactory {
    public ErrorService create() {
        return retrofit.create(ErrorService.class);
    }
}
