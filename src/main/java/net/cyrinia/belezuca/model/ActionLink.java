package net.cyrinia.belezuca.model;

/**
 * A banner picture and the action a tap on it runs.
 */
public class ActionLink {

    public Action action;
    public String pictureUrl;

    public ActionLink() { }
}
