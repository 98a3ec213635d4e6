package com.example.hxchat.utils;

import com.example.hxchat.model.PhoneModel;

import java.util.Comparator;

/**
 * Orders contacts by their group letter, A to Z, with the "#" group last.
 */
public class PinyinComparator implements Comparator<PhoneModel> {

	public int compare(PhoneModel o1, PhoneModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
