/*
 * Public-field holder for a discount whose type and params are free-form strings.
 */
package com.lorbedex.oos.comm.facades;

public class DiscountFacade {
	public Long id;
	public String name;
	public String description;
	public String type;
	public String params;
}
