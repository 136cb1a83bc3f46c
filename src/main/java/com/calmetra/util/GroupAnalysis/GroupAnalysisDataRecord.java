/*
 * Holds one row of group analysis output in public, mutable fields: a group name, a chemical name,
 * two retention values, a quantifier and a response, all set by the constructor.
 */
package com.calmetra.util.GroupAnalysis;

public class GroupAnalysisDataRecord {
    public String groupName;
    public String chemicalName;
    public double ret1;
    public double ret2;
    public double quantifier;
    public double response;

    public GroupAnalysisDataRecord(String groupName, String chemicalName, double ret1, double ret2,
                                   double quantifier, double response) {
        this.groupName = groupName;
        this.chemicalName = chemicalName;
        this.ret1 = ret1;
        this.ret2 = ret2;
        this.quantifier = quantifier;
        this.response = response;
    }
}
