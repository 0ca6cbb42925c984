package com.ralverex.fakecallsms;

/**
 * One stored fake caller, a row of table "call": type 1 items name a drawable in image, type 0
 * (custom) items hold an image file path, empty when no picture was chosen.
 */
public class CallItem {

	private int id;
	private String name;
	private String number;
	private String image;
	private int type;

	public CallItem() {
	}

	public CallItem(String name, String number, String image, int type) {
		this.name = name;
		this.number = number;
		this.image = image;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
