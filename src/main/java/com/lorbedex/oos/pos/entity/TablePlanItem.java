/*
 * Describes one item of a table plan. It holds a shape with position and size as ints, an optional
 * table number, and a label with its own size and rotation. It also holds an item rotation and
 * colours for the item and its text. It is a plain bean with getters and setters and no
 * persistence annotations, and only id is public.
 */
package com.lorbedex.oos.pos.entity;

public class TablePlanItem {
	public enum Shape {
		Angular, Rounded, Round, Line, None
	};

	private Shape shape;
	private int posX;
	private int posY;
	private int posW;
	private int posH;
	private String labelText;
	/**
	 * Boxed so that null can mean unset; the shorter constructor leaves it null.
	 */
	private Integer itemRotate;
	private Integer labelSize;
	private Integer labelRotate;
	private String colorItem;
	private String colorText;
	private Integer tableNumber;
	public Long id;

	public String getColorItem() {
		return this.colorItem;
	}

	public String getColorText() {
		return this.colorText;
	}

	public Integer getItemRotate() {
		return this.itemRotate;
	}

	public Integer getLabelRotate() {
		return this.labelRotate;
	}

	public Integer getLabelSize() {
		return this.labelSize;
	}

	public String getLabelText() {
		return this.labelText;
	}

	public int getPosH() {
		return this.posH;
	}

	public int getPosW() {
		return this.posW;
	}

	public int getPosX() {
		return this.posX;
	}

	public int getPosY() {
		return this.posY;
	}

	public Shape getShape() {
		return this.shape;
	}

	public Integer getTableNumber() {
		return this.tableNumber;
	}

	public void setColorItem(String color) {
		this.colorItem = color;
	}

	public void setColorText(String color) {
		this.colorText = color;
	}

	public void setItemRotate(Integer rotate) {
		this.itemRotate = rotate;
	}

	public void setLabelRotate(Integer rotate) {
		this.labelRotate = rotate;
	}

	public void setLabelSize(Integer size) {
		this.labelSize = size;
	}

	public void setLabelText(String text) {
		this.labelText = text;
	}

	public void setPosH(int h) {
		this.posH = h;
	}

	public void setPosW(int w) {
		this.posW = w;
	}

	public void setPosX(int x) {
		this.posX = x;
	}

	public void setPosY(int y) {
		this.posY = y;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public void setTableNumber(Integer num) {
		this.tableNumber = num;
	}

	/**
	 * Leaves itemRotate null and passes every other argument through; the parameter labelRotatem
	 * fills labelRotate.
	 */
	public TablePlanItem(Shape shape, int posX, int posY, int posW, int posH, Integer tableNumber, String labelText,
			Integer labelSize, Integer labelRotatem, String colorItem, String colorText) {
		this(shape, posX, posY, posW, posH, tableNumber, labelText, null, labelSize, labelRotatem, colorItem, colorText);
	}

	/**
	 * Stores the arguments as given, without range or null checks.
	 */
	public TablePlanItem(Shape shape, int posX, int posY, int posW, int posH, Integer tableNumber, String labelText,
			Integer itemRotate, Integer labelSize, Integer labelRotatem, String colorItem, String colorText) {
		this.shape = shape;
		this.posX = posX;
		this.posY = posY;
		this.posW = posW;
		this.posH = posH;
		this.tableNumber = tableNumber;
		this.labelText = labelText;
		this.itemRotate = itemRotate;
		this.labelSize = labelSize;
		this.labelRotate = labelRotatem;
		this.colorItem = colorItem;
		this.colorText = colorText;
	}

	/**
	 * Leaves every field at its default: null for the boxed and reference fields, 0 for position
	 * and size.
	 */
	public TablePlanItem() {
		// this is the default constructor
	}



}
