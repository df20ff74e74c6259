/*
 * Answers whether a Unicode block is one of seven fixed Chinese-text blocks, using a set that is
 * built once when the class loads.
 */
package baseapp.gphone.main.util;

import java.lang.Character.UnicodeBlock;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Unicode blocks of Chinese text, allowed in names.
 */
public class ChineseUnicodeBlocks {
	private static final Set<UnicodeBlock>	blocks	= new HashSet<UnicodeBlock>(Arrays.asList(
			UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
			UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
			UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS,
			UnicodeBlock.BOPOMOFO));

	/**
	 * Matching is by block constant, so a caller first finds a character's block, for example with
	 * UnicodeBlock.of.
	 */
	public static boolean contains(UnicodeBlock block) {
		return blocks.contains(block);
	}
}
