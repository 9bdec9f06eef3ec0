/*
 * Checks that every int resource id in the hand-written R matches the id aapt generated, and that
 * each such resource is pinned. The test first reads aapt's R.txt into a map from "type/name" to
 * id. It then walks the int fields of R's nested classes, skipping any key aapt did not emit. For
 * each remaining key it requires an equal id and a matching entry in public.xml.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Every resource that ships and that the hand-written R names has R's id in aapt's table. */
public class RIdsMatchAaptTest {
    @Test
    public void shippedIdsMatchR() throws Exception {
        Map<String, Integer> aapt = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
            String[] p = line.split(" ");
            // Only four-token "int type name value" lines count, so int[] lines and styleable
            // index entries never enter the map.
            if (p.length == 4 && p[0].equals("int") && !p[1].equals("styleable")) {
                // Integer.decode reads the 0x-prefixed hex values aapt writes.
                aapt.put(p[1] + "/" + p[2], Integer.decode(p[3]));
            }
        }
        String pinned = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                String key = type.getSimpleName() + "/" + f.getName();
                if (f.getType() != int.class || !aapt.containsKey(key)) continue;
                // Both ids are compared as eight-digit hex strings, so a failure shows them
                // readably under the key.
                assertEquals(key, String.format("0x%08x", f.getInt(null)), String.format("0x%08x", aapt.get(key)));
                assertTrue(key + " ships but is not pinned",
                        pinned.contains("type=\"" + type.getSimpleName() + "\" name=\"" + f.getName() + "\""));
                checked++;
            }
        }
        // Stops a vacuous pass when R.txt is empty or no key matched.
        assertTrue(checked > 0);
    }
}
