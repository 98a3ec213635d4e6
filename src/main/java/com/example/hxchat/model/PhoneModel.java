package com.example.hxchat.model;

/**
 * One row of a contact list sorted by pinyin: a name, its phone number, where it came from ("1" the
 * phone's address book, "2" the server) and the letter of its group.
 */
public class PhoneModel {
	private String name;
	private String phones;
	private String type;
	private String pname;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
