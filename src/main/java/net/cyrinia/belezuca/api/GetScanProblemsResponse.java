/*
 * Reply holding the deal report issue types read from JSON.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.DealReportIssueType;

public class GetScanProblemsResponse extends Response {
    public DealReportIssueType[] dealReportIssueTypes;
}
