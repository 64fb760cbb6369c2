package net.cyrinia.belezuca.model;

/**
 * One row of the feed: a book, or a strip of action links, as type says.
 */
public class FeedItem {

    public String type;
    public Book book;
    public ActionLink[] actionLinks;
}
