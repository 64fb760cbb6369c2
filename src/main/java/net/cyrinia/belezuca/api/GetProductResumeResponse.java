/*
 * Reply holding one ProductResume in product, null if absent.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.ProductResume;

public class GetProductResumeResponse extends Response {
    public ProductResume product;
}
