/*
 * A single shared instance holds one pinyin output format, set in the private constructor and not
 * changed afterwards. getSelling walks the string one char at a time, asks pinyin4j for that
 * char's readings and appends either the first reading or the char itself.
 */
package com.example.hxchat.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: each Chinese character becomes its first pinyin reading, lower case and without
 * tone ("张老师" gives "zhanglaoshi"); every other character passes through as it is.
 */
public class CharacterParser {
	/**
	 * Created eagerly, so getInstance always returns this same object.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as "v", so 女 becomes "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 词组解析
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] spell = null;
			try {
				// pinyin4j returns null for a char that is not Chinese; the exception concerns
				// only the format combination, which the constructor fixes.
				spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (spell != null && spell.length > 0) {
				// A char with several readings takes only the first.
				buffer.append(spell[0]);
			} else {
				// Letters, digits and symbols pass through unchanged, so "A张" gives "Azhang".
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
