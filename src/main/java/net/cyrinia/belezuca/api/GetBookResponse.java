/*
 * Book detail reply holding the book, its products, action links and interactivity, plus a count,
 * all filled by Gson from the body.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Book;
import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.model.Product;

public class GetBookResponse extends Response {

    public Book book;
    public Product[] products;
    public ActionLink[] actionLinks;
    public Interactivity interactivity;
    public int count;
}
