// Stand-in for the Ionicons font of com.mikepenz:ionicons-typeface, which no registry serves; the
// original can't be had. iconics-core 2.8.2 instantiates it because the string resource
// define_font_ionicons (stubs/res/values/ionicons.xml) names it, and asks it for every key that
// starts with "ion". Each key is drawn with a glyph of DejaVu Sans (copied from the machine to
// stubs/assets/fonts/ionicons-dejavu.ttf) that suggests the icon.
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Ionicons implements ITypeface {

    private static final String FONT_FILE = "fonts/ionicons-dejavu.ttf";

    private static final Ionicons FONT = new Ionicons();

    private static Typeface sTypeface = null;

    /**
     * Every ion_ key the app uses, one a line, with its DejaVu Sans glyph. Add a line for a new
     * key; a key that is not here makes getIcon throw, as iconics' own fonts do.
     */
    public enum Icon implements IIcon {
        ion_android_arrow_back('\u2190'),       // ←
        ion_android_arrow_dropdown('\u25BC'),   // ▼
        ion_android_arrow_dropup('\u25B2'),     // ▲
        ion_android_call('\u260E'),             // ☎
        ion_android_favorite('\u2665'),         // ♥
        ion_android_favorite_outline('\u2661'), // ♡
        ion_android_refresh('\u21BB'),          // ↻
        ion_android_share_alt('\u2197'),        // ↗
        ion_android_star('\u2605'),             // ★
        ion_android_star_half('\u272C'),        // ✬
        ion_android_star_outline('\u2606'),     // ☆
        ion_android_time('\u25F7'),             // ◷
        ion_close_circled('\u2297'),            // ⊗
        ion_eye('\u25C9'),                      // ◉
        ion_eye_disabled('\u2298');             // ⊘

        private final char mCharacter;

        Icon(char character) {
            mCharacter = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return mCharacter;
        }

        @Override
        public ITypeface getTypeface() {
            return FONT;
        }
    }

    /**
     * @throws IllegalArgumentException for a key that is not in Icon
     */
    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.mCharacter);
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts";
    }

    @Override
    public String getUrl() {
        return "https://dejavu-fonts.github.io/";
    }

    @Override
    public String getDescription() {
        return "Ionicons keys drawn with DejaVu Sans glyphs";
    }

    @Override
    public String getLicense() {
        return "DejaVu Fonts License";
    }

    @Override
    public String getLicenseUrl() {
        return "https://dejavu-fonts.github.io/License.html";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_FILE);
        }
        return sTypeface;
    }
}
