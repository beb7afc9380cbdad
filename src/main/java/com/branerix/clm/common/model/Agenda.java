/*
 * Pairs one customer with a list of service assignments, both exposed only through getters; the
 * class itself never assigns either.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class Agenda {

	public List<ServiceAssignment> getAssignment() {
	
		return assignment;
	}

	private List<ServiceAssignment> assignment;
	
	

	public Customer getCustomer() {
		return customer;
	}

	private Customer customer;
}
