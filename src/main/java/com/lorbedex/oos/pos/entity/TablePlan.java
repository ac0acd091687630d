package com.lorbedex.oos.pos.entity;

/**
 * One table plan of the device configuration: its id, its name and the items drawn on it. Read
 * and written with Gson (device configuration JSON and stored preferences), not kept in a database.
 */
public class TablePlan {

	private Long id;
	private String name;
	private TablePlanItem[] items;

	public Long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public TablePlanItem[] getItems() {
		return this.items;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setItems(TablePlanItem[] items) {
		this.items = items;
	}

	public TablePlan() {
		// this is the default constructor
	}
}
