/*
 * A named counter that Metrics plots, where getValue records the amount it reported so reset
 * subtracts only that.
 */
package com.QuaneVan.firstspawn.Metrics;

public class Tracker extends Metrics.Plotter {
    
	private final String name;
	private int        value;
	private int        last;
	
	public Tracker(String name) {
	    this.name = name;
		this.value = 0;
		this.last = 0;
	}
 
	@Override
	public String getColumnName() {
	    return name;
	}
	
	@Override
	public int getValue() {
	    this.last = this.value;
	    return this.value;
	}
	
	public void increment() {
        this.value += 1;
	}
	   
	@Override
	public void reset() {
	    // Keeps increments made after the last getValue: if 5 was reported and two more increments
	    // follow, reset leaves 2.
	    this.value = this.value - this.last;
	}
    
    public void setValue(int set) {
        this.value = set;
    }
}
