package net.cyrinia.belezuca.model;

/**
 * A kind of problem the user can report about a scan.
 */
public class DealReportIssueType {

    public long typeId;
    public String name;
}
