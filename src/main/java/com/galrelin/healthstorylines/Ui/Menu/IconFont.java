/*
 * Resolves an icon name to a font asset path and the character for that glyph, using two mapping
 * text files loaded into static maps on first use. Names are looked up with an "ion-" prefix,
 * first in the ionicons map and then in the hsicons map. A null or unmatched name returns an
 * IconFont whose fields are both null.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class IconFont {

    /**
     * Static and shared across all calls; filled lazily by init on the first getIcon.
     */
    private static HashMap<String, String> ionicons = new HashMap<>();
    private static HashMap<String, String> hsicons = new HashMap<>();

    public String fontFile;
    public String iconCharacter;


    private static void init(Context context) {
        // Only the ionicons map is checked, so if that file yields no entries, both files are read
        // again on every call.
        if (ionicons.isEmpty()) {
            loadIconMap(context, ionicons, "fonts/ionicons.txt");
            loadIconMap(context, hsicons, "fonts/hsicons.txt");
        }
    }

    private static void loadIconMap(Context context, Map<String,String> map, String mapFileName) {
        try {
            BufferedReader rdr = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(mapFileName)));


            String line;
            // Each non-blank line is read as a name and a code separated by a single space; for
            // example, the line "abc 0x41" maps abc to "A".
            while((line = rdr.readLine()) != null) {
                if (line.trim().equals("")) {
                    continue;
                }

                String[] parts = line.split(" ");

                // parts[1] is a hex code point with a two-character prefix
                int code = Integer.parseInt(parts[1].substring(2), 16);
                // The cast keeps only the low 16 bits, so a code above 0xFFFF does not map to its
                // own character.
                char c = (char) code;

                String str = "" + c;
                // parts[0] is the icon name
                map.put(parts[0], str);
            }

        } catch (Exception e) {
            //TODO: catch exception
        }

    }


    public static IconFont getIcon(Context context, String iconName) {
        init(context);

        IconFont ret = new IconFont();


        if (iconName == null) {
            return ret;
        }

        // Because the prefix is always added, keys in both map files must start with "ion-" to
        // match.
        if (!iconName.startsWith("ion-")) {
            iconName = "ion-" + iconName;
        }

        String ionIcon = ionicons.get(iconName);
        if (ionIcon != null) {
            ret.fontFile = "fonts/ionicons.ttf";
            ret.iconCharacter = ionIcon;
            return ret;
        }

        // Reached only when the name is absent from ionicons, which takes precedence on duplicate
        // names.
        String hsIcon = hsicons.get(iconName);
        if (hsIcon != null) {
            ret.fontFile = "fonts/hsicons.ttf";
            ret.iconCharacter = hsIcon;
        }


        return ret;
    }

}
