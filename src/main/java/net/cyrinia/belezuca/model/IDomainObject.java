package net.cyrinia.belezuca.model;

/**
 * Marks the objects of the app's domain (stores, receipts, share contents and the items shown
 * for them).
 */
public interface IDomainObject {
}
