package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The first commit's R.java is not compiled; res/values/public.xml keeps its numbers in the R that
 * aapt builds, for every resource both name.
 */
public class ResourceNumbersTest {

	@Test
	public void builtResourcesKeepTheFirstCommitsNumbers() throws Exception {
		String original = new String(Files.readAllBytes(Paths.get("src/main/java/com/dortaren/R.java")), "UTF-8");
		// Group 1 matches a nested class header; groups 2 and 3 match a field's name and hex
		// value.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x[0-9a-f]+);").matcher(original);
		String type = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				// Later fields belong to this class until the next header.
				type = m.group(1);
				continue;
			}
			try {
				int built = Class.forName("com.dortaren.R$" + type).getField(m.group(2)).getInt(null);
				// Integer.decode reads the 0x prefix as hex.
				assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(), built);
				checked++;
			} catch (ClassNotFoundException | NoSuchFieldException notInRes) {
				// a resource of the original app that this build does not hold
			}
		}
		// Requires over 400 matches, so a pattern that matches nothing cannot pass.
		assertTrue(checked > 400);
	}
}
